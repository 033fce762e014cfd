// Stand-in for Minecraft 1.20.1: holds only what maidreform calls.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type = 0;

    /** The type of the elements, 0 while the list is empty. */
    public int m_7264_() { return type; }

    public String m_128778_(int i) {
        if (i >= 0 && i < list.size() && list.get(i) instanceof StringTag s) return s.m_7916_();
        return "";
    }

    /**
     * set is not overridden, so replacing an element throws AbstractList's
     * UnsupportedOperationException, unlike the game's list, which replaces it when the type fits.
     */
    @Override public Tag get(int i) { return list.get(i); }

    @Override public int size() { return list.size(); }

    @Override public void add(int i, Tag tag) {
        if (type != 0 && tag.m_7060_() != type) {
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.m_7060_() + " to list of " + type);
        }
        type = tag.m_7060_();
        list.add(i, tag);
    }

    @Override public Tag remove(int i) {
        Tag removed = list.remove(i);
        if (list.isEmpty()) type = 0;
        return removed;
    }

    @Override public byte m_7060_() { return TAG_LIST; }

    @Override public Tag m_6426_() {
        ListTag copy = new ListTag();
        for (Tag t : list) copy.add(t.m_6426_());
        return copy;
    }
}

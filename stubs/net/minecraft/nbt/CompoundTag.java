// Stand-in for Minecraft 1.20.1: holds only what maidreform calls.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class CompoundTag implements Tag {
    /**
     * A LinkedHashMap keeps keys in insertion order, whereas the game's compound keeps them in a
     * plain HashMap with no set order.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public Tag m_128365_(String key, Tag tag) { return tags.put(key, tag); }

    public void m_128379_(String key, boolean v) { tags.put(key, new NumericTag(TAG_BYTE, (byte) (v ? 1 : 0))); }

    public void m_128405_(String key, int v) { tags.put(key, new NumericTag(TAG_INT, v)); }

    public void m_128356_(String key, long v) { tags.put(key, new NumericTag(TAG_LONG, v)); }

    public void m_128350_(String key, float v) { tags.put(key, new NumericTag(TAG_FLOAT, v)); }

    public void m_128347_(String key, double v) { tags.put(key, new NumericTag(TAG_DOUBLE, v)); }

    public void m_128359_(String key, String v) { tags.put(key, StringTag.m_129297_(v)); }

    public void m_128362_(String key, UUID uuid) {
        long most = uuid.getMostSignificantBits(), least = uuid.getLeastSignificantBits();
        tags.put(key, new IntArrayTag(new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least}));
    }

    public boolean m_128403_(String key) {
        return tags.get(key) instanceof IntArrayTag a && a.m_128648_().length == 4;
    }

    public UUID m_128342_(String key) {
        if (!m_128403_(key)) throw new IllegalArgumentException("Expected UUID-Tag to be of type 11, but found missing or other at " + key);
        int[] a = ((IntArrayTag) tags.get(key)).m_128648_();
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }

    public boolean m_128441_(String key) { return tags.containsKey(key); }

    public boolean m_128425_(String key, int type) {
        Tag tag = tags.get(key);
        if (tag == null) return false;
        if (tag.m_7060_() == type) return true;
        return type == TAG_ANY_NUMERIC && tag instanceof NumericTag;
    }

    private Number number(String key) {
        return tags.get(key) instanceof NumericTag n ? n.number() : 0;
    }

    public boolean m_128471_(String key) { return number(key).byteValue() != 0; }

    public int m_128451_(String key) { return number(key).intValue(); }

    public long m_128454_(String key) { return number(key).longValue(); }

    public float m_128457_(String key) { return number(key).floatValue(); }

    public double m_128459_(String key) { return number(key).doubleValue(); }

    public String m_128461_(String key) {
        return tags.get(key) instanceof StringTag s ? s.m_7916_() : "";
    }

    public CompoundTag m_128469_(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public ListTag m_128437_(String key, int elementType) {
        if (tags.get(key) instanceof ListTag list && (list.isEmpty() || list.m_7264_() == elementType)) return list;
        return new ListTag();
    }

    public void m_128473_(String key) { tags.remove(key); }

    public boolean m_128456_() { return tags.isEmpty(); }

    @Override public byte m_7060_() { return TAG_COMPOUND; }

    @Override public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v.m_6426_()));
        return copy;
    }

    /**
     * This prints Java's map form, key=value, not the SNBT text that the game's compound prints.
     */
    @Override public String toString() { return tags.toString(); }
}

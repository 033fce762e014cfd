// Stand-in for Minecraft 1.20.1: holds only what maidreform calls (UUIDs are stored as four ints).
package net.minecraft.nbt;

public class IntArrayTag implements Tag {
    private final int[] data;

    public IntArrayTag(int[] data) { this.data = data.clone(); }

    public int[] m_128648_() { return data.clone(); }

    @Override public byte m_7060_() { return TAG_INT_ARRAY; }

    @Override public Tag m_6426_() { return new IntArrayTag(data); }
}

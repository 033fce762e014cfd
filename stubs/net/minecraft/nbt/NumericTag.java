// Stand-in for Minecraft 1.20.1: one class for the game's byte, int, long, float and double tags.
package net.minecraft.nbt;

public class NumericTag implements Tag {
    private final byte id;
    private final Number value;

    NumericTag(byte id, Number value) {
        this.id = id;
        this.value = value;
    }

    Number number() { return value; }

    @Override public byte m_7060_() { return id; }

    @Override public Tag m_6426_() { return this; }

    @Override public String toString() { return String.valueOf(value); }
}

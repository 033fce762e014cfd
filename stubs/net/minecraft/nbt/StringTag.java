// Stand-in for Minecraft 1.20.1: holds only what maidreform calls.
package net.minecraft.nbt;

public class StringTag implements Tag {
    private final String data;

    private StringTag(String data) { this.data = data; }

    public static StringTag m_129297_(String data) { return new StringTag(data); }

    public String m_7916_() { return data; }

    @Override public byte m_7060_() { return TAG_STRING; }

    @Override public Tag m_6426_() { return this; }

    /**
     * Never escapes backslashes, unlike the game's string tag.
     */
    @Override public String toString() { return '"' + data + '"'; }
}

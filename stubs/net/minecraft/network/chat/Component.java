// Stand-in for Minecraft 1.20.1: holds only what maidreform calls.
package net.minecraft.network.chat;

public interface Component {
    /** The plain text, formatting codes (section sign) included as they were given. */
    String getString();

    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text);
    }
}

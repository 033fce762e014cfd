// Stand-in for Minecraft 1.20.1: only the type; nothing narrates here.
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
}

// Stand-in for Minecraft 1.20.1: holds only what maidreform calls.
package net.minecraft.core;

/** Only the type, to key damage types by registry. */
public interface Registry<T> {
}

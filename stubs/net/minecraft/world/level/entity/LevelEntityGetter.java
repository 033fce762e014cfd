// Stand-in for Minecraft 1.20.1: holds only what maidreform calls.
package net.minecraft.world.level.entity;

public interface LevelEntityGetter<T> {
    Iterable<T> m_142273_();
}

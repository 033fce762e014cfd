// Stand-in for Minecraft 1.20.1: holds only what maidreform calls.
package net.minecraft.world.entity.ai.behavior;

import net.minecraft.world.phys.Vec3;

public interface PositionTracker {
    Vec3 m_7024_();
}

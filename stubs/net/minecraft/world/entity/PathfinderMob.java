// Stand-in for Minecraft 1.20.1: holds only what maidreform calls.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public abstract class PathfinderMob extends Mob {
    private BlockPos restrictCenter = new BlockPos(0, 0, 0);
    private float restrictRadius = -1.0F;

    protected PathfinderMob(Level level) { super(level); }

    public void m_21446_(BlockPos center, int radius) {
        this.restrictCenter = center;
        this.restrictRadius = radius;
    }

    public BlockPos m_21534_() { return restrictCenter; }

    public float m_21535_() { return restrictRadius; }
}

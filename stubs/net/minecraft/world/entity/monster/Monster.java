// Stand-in for Minecraft 1.20.1: a plain hostile mob.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.Level;

public class Monster extends PathfinderMob {
    public Monster(Level level) { super(level); }

    @Override protected String typeName() { return "Zombie"; }

    @Override public EntityDimensions m_6972_(Pose pose) {
        // Minecraft sizes a monster by its entity type, not fixed values.
        return pose == Pose.SLEEPING ? super.m_6972_(pose) : EntityDimensions.m_20395_(0.6F, 1.95F);
    }
}

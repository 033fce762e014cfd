// Stand-in for Minecraft 1.20.1: the first-person camera at the entity's eyes.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Camera {
    private final Vec3 position;
    private final float yRot;

    /**
     * Fixed when made; the game's camera is set up again each frame.
     */
    public Camera(Entity entity) {
        this.position = entity.m_146892_();
        this.yRot = entity.m_146908_();
    }

    public Vec3 m_90583_() { return position; }

    public float m_90590_() { return yRot; }
}

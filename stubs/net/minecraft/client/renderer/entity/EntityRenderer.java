// Stand-in for Minecraft 1.20.1: holds only what maidreform's render offset mixin hooks.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public abstract class EntityRenderer<T extends Entity> {
    /** getRenderOffset: how far from its position the entity is drawn. */
    public Vec3 m_7860_(T entity, float partialTicks) { return Vec3.f_82478_; }
}

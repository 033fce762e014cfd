// Stand-in for Minecraft 1.20.1: holds only what maidreform calls.
package net.minecraft.world.entity;

public class EntityDimensions {
    public final float f_20377_;
    public final float f_20378_;

    public EntityDimensions(float width, float height) {
        this.f_20377_ = width;
        this.f_20378_ = height;
    }

    /**
     * This keeps no scalable flag, unlike Minecraft's scalable dimensions.
     */
    public static EntityDimensions m_20395_(float width, float height) { return new EntityDimensions(width, height); }

    @Override public String toString() { return "EntityDimensions w=" + f_20377_ + ", h=" + f_20378_; }
}

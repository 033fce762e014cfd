// Stand-in for Minecraft 1.20.1: holds only what maidreform calls.
package net.minecraft.world.effect;

/**
 * These are plain objects in no registry, unlike Minecraft's registered effects.
 */
public class MobEffects {
    public static final MobEffect f_19597_ = new MobEffect("slowness");
    public static final MobEffect f_19605_ = new MobEffect("regeneration");
    public static final MobEffect f_19607_ = new MobEffect("fire_resistance");
    public static final MobEffect f_19612_ = new MobEffect("hunger");
    public static final MobEffect f_19613_ = new MobEffect("weakness");
    public static final MobEffect f_19617_ = new MobEffect("absorption");
    public static final MobEffect f_216964_ = new MobEffect("darkness");
}

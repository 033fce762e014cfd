// Stand-in for Minecraft 1.20.1: holds only what maidreform calls.
package net.minecraft.world.damagesource;

public class DamageSources {
    private final DamageSource generic = new DamageSource(DamageTypes.f_268433_);
    private final DamageSource outOfWorld = new DamageSource(DamageTypes.f_268724_);

    public DamageSource m_269264_() { return generic; }

    public DamageSource m_269341_() { return outOfWorld; }
}

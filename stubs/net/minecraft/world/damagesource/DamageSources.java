// Stand-in for Minecraft 1.20.1: holds only what maidreform calls.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.LivingEntity;

public class DamageSources {
    private final DamageSource generic = new DamageSource(DamageTypes.f_268433_, null);
    private final DamageSource outOfWorld = new DamageSource(DamageTypes.f_268724_, null);

    public DamageSource m_269264_() { return generic; }

    public DamageSource m_269341_() { return outOfWorld; }

    public DamageSource m_269333_(LivingEntity mob) { return new DamageSource(DamageTypes.f_268566_, mob); }
}

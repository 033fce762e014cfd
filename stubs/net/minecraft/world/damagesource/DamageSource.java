// Stand-in for Minecraft 1.20.1: holds only what maidreform calls.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;

public class DamageSource {
    private final ResourceKey<DamageType> type;

    public DamageSource(ResourceKey<DamageType> type) { this.type = type; }

    public boolean m_276093_(ResourceKey<DamageType> key) { return type == key; }

    @Override public String toString() { return "DamageSource(" + type.m_135782_() + ")"; }
}

// Stand-in for Minecraft 1.20.1: holds only what maidreform calls.
package net.minecraft.world.damagesource;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface DamageTypes {
    /**
     * Minecraft keeps this key in Registries, not in DamageTypes.
     */
    ResourceKey<Registry<DamageType>> REGISTRY = ResourceKey.m_135788_(new ResourceLocation("damage_type"));

    ResourceKey<DamageType> f_268724_ = ResourceKey.m_135785_(REGISTRY, new ResourceLocation("out_of_world"));
    ResourceKey<DamageType> f_268433_ = ResourceKey.m_135785_(REGISTRY, new ResourceLocation("generic"));
}

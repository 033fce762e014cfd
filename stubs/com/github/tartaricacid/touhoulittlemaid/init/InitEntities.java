// Stand-in for Touhou Little Maid (1.20.1): holds only what maidreform calls.
package com.github.tartaricacid.touhoulittlemaid.init;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.behavior.PositionTracker;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraftforge.registries.RegistryObject;

public class InitEntities {
    public static final RegistryObject<MemoryModuleType<PositionTracker>> TARGET_POS = RegistryObject.of(
            new ResourceLocation("touhou_little_maid", "target_pos"), new MemoryModuleType<>("target_pos"));
}

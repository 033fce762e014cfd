// Stand-in for Touhou Little Maid (1.20.1): holds only what maidreform calls.
package com.github.tartaricacid.touhoulittlemaid.api.task;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import net.minecraft.resources.ResourceLocation;

public interface IMaidTask {
    ResourceLocation getUid();

    /** Whether the task works at a point of its own (and so keeps the maid busy). */
    default boolean workPointTask(EntityMaid maid) { return false; }
}

// Stand-in for Touhou Little Maid (1.20.1): holds only what maidreform calls.
package com.github.tartaricacid.touhoulittlemaid.api.bauble;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;

public interface IMaidBauble {
    /** Offered when the maid is about to die: true when the bauble saves her. */
    default boolean onDeath(EntityMaid maid, ItemStack baubleItem, DamageSource source) { return false; }
}

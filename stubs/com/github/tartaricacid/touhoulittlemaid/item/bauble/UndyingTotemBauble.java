// Stand-in for Touhou Little Maid (1.20.1): holds only what maidreform calls.
package com.github.tartaricacid.touhoulittlemaid.item.bauble;

import com.github.tartaricacid.touhoulittlemaid.api.bauble.IMaidBauble;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;

/** Uses up its item as a totem of undying does: one health, regeneration and absorption. */
public class UndyingTotemBauble implements IMaidBauble {
    @Override
    public boolean onDeath(EntityMaid maid, ItemStack baubleItem, DamageSource source) {
        baubleItem.m_41774_(1);
        maid.m_21153_(1.0F);
        maid.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 900, 1));
        maid.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 100, 1));
        return true;
    }
}

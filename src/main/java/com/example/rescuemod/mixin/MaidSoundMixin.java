/*
 * Cancels EntityMaid sound playback at the method's head while the maid's persistent data has
 * isKnockDown set. Only sounds whose registry path contains "hurt" or "death" are let through.
 */
package com.example.rescuemod.mixin;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 女仆击倒期间，静音全部非 hurt / death 音效
 */
@Mixin(value = EntityMaid.class, remap = false)
public class MaidSoundMixin {

    @Inject(method = "m_5496_", at = @At("HEAD"), cancellable = true, remap = false)
    private void onPlaySound(SoundEvent sound, float volume, float pitch, CallbackInfo ci) {
        EntityMaid maid = (EntityMaid)(Object)this;
        if (!maid.getPersistentData().m_128471_("isKnockDown")) return;

        ResourceLocation loc = sound.m_11660_();
        String path = loc.m_135815_();
        // This is a plain substring test on the path only; the namespace is ignored, so any path
        // containing either word still plays.
        if (path.contains("hurt") || path.contains("death")) return;

        ci.cancel();
    }
}

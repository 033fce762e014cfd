/*
 * Hooks two static methods of a YSM class: one returns a boolean for a player, the other returns
 * an animation string. While ClientRescueState.isPlayerDownClient() is true, the first returns
 * false and the second returns null, whichever player is passed in. The boolean hook also flags
 * YSM as active on every call and writes throttled log lines. Priority 1200, above the default
 * 1000, sets the order against other mixins on the same class.
 */
package com.example.rescuemod.mixin;

import com.example.rescuemod.client.ClientRescueState;
import com.mojang.logging.LogUtils;

import net.minecraft.world.entity.player.Player;

import org.slf4j.Logger;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * 挂在 YSM 的两个点上（玩家是否有动画的判定 + 动画字符串获取）。
 * 玩家被击倒时两处都被拦截。
 */
@Mixin(targets = "com.elfmcys.yesstevemodel.oo0oO00OO0oo000oOOOOoO0o", remap = false, priority = 1200)
public class YsmPlayerAnimationHook {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Static, so it counts calls from all players together and is never reset.
     */
    @Unique private static int gateCallCount = 0;
    @Unique private static boolean lastLoggedDown = false;

    @Inject(method = "Oo0Oo0o00O00Oo0OOoOOoooo(Lnet/minecraft/world/entity/player/Player;)Z", at = @At("HEAD"), cancellable = true, remap = false)
    private static void hookHasAnimation(Player player, CallbackInfoReturnable<Boolean> cir) {
        // This runs before the down check, so the active flag is recorded on every call, even when
        // the original result is kept.
        ClientRescueState.markYsmPlayerActive();
        boolean down = ClientRescueState.isPlayerDownClient();
        gateCallCount++;
        // Logs on every call while down; otherwise it logs only on calls 1, 41, 81 and so on, the
        // counts where calls % 40 == 1.
        if (down || gateCallCount % 40 == 1) {
            lastLoggedDown = down;
            LOGGER.info("[MaidReform] hasAnimGate player={} down={} calls={}",
                    player.m_7755_().getString(), down, gateCallCount);
        }
        if (down) cir.setReturnValue(false);
    }

    @Inject(method = "o0OOooo0o0OO00OoOOOo0o0O(Lnet/minecraft/world/entity/player/Player;)Ljava/lang/String;", at = @At("HEAD"), cancellable = true, remap = false)
    private static void hookGetAnimation(Player player, CallbackInfoReturnable<String> cir) {
        if (ClientRescueState.isPlayerDownClient()) {
            // The null replaces the animation string. The log line after it fires on every call
            // while down, with no throttling.
            cir.setReturnValue(null);
            LOGGER.info("[MaidReform] animGate down player={}", player.m_7755_().getString());
        }
    }
}

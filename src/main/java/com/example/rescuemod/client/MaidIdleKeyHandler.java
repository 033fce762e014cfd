/*
 * Watches client ticks for the moment the maid idle key goes from released to pressed, then takes
 * the maid in the current crosshair hit result and asks ClientMaidIdleData to open its idle
 * screen. The wasDown field carries the key state between ticks, so one press fires once however
 * long the key is held.
 */
package com.example.rescuemod.client;

import com.example.rescuemod.keybind.KeyBindings;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * 女仆待命按键处理 / Handles the maid idle key.
 * 按下时为准星所指的女仆请求打开待命界面。
 * On key press, requests the idle GUI for the maid under the crosshair.
 */
@OnlyIn(Dist.CLIENT)
public class MaidIdleKeyHandler {

    /**
     * Key state from the previous tick; comparing it with the current state makes the handler act
     * only on the rising edge.
     */
    private boolean wasDown = false;

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        // Acts only in the END phase, so the check runs once per tick.
        if (event.phase != TickEvent.Phase.END) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;

        boolean isDown = KeyBindings.MAID_IDLE_KEY.m_90857_();

        if (isDown && !wasDown) {
            // While f_91080_ is non-null the press is dropped, but wasDown is still recorded so
            // holding the key does not fire once it clears.
            if (mc.f_91080_ != null) {
                wasDown = isDown;
                return;
            }
            // 使用准星命中的实体 / use the entity under the crosshair
            EntityMaid target = findAimedMaid(mc);
            if (target != null) {
                ClientMaidIdleData.requestOpenGui(target);
            }
        }

        wasDown = isDown;
    }

    private EntityMaid findAimedMaid(Minecraft mc) {
        Player player = mc.f_91074_;
        HitResult hit = mc.f_91077_;
        // A maid qualifies only if it was hit directly, passes m_6084_, fails m_213877_ and has an
        // m_20270_ distance below 4.0; anything else gives null.
        if (hit instanceof EntityHitResult eHit
                && eHit.m_82443_() instanceof EntityMaid maid
                && maid.m_6084_() && !maid.m_213877_()
                && player.m_20270_(maid) < 4.0) {
            return maid;
        }
        return null;
    }
}

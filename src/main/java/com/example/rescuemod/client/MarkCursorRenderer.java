/*
 * Draws a small icon for each cursor held by MarkCursorManager and advances those cursors once per
 * client tick. Rendering reads each cursor's position, face, icon, scale and vertical offset at
 * the current level game time. That same time value is passed to MarkCursorManager.tick, so the
 * drawing and the state updates run on one clock.
 */
package com.example.rescuemod.client;

import com.mojang.math.Axis;

import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * 標記アイテムで地面を殴ったときに出る平面アイコン。
 * - 通常は MARK_ICON、敵に追従中は HOSTILE_MARKER を表示
 * - カメラの向きに合わせて Y 軸回転する
 * - MarkCursorManager の状態で移動・フェード・消滅
 * - レンダリングは AFTER_PARTICLES ステージ
 */
@OnlyIn(Dist.CLIENT)
public class MarkCursorRenderer {

    /**
     * Base scale of each icon, multiplied per cursor; a multiplier of 2 gives 0.6.
     */
    private static final float SIZE = 0.3f;

    @SubscribeEvent
    public void onRenderLevelStage(RenderLevelStageEvent event) {
        // The event fires once for every stage, so this check keeps the cursors from being drawn
        // several times per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;

        Minecraft mc = Minecraft.m_91087_();
        // No level is loaded outside a world, and the game time below needs one.
        if (mc.f_91073_ == null) return;

        List<MarkCursorManager.MarkCursor> cursors = MarkCursorManager.getCursors();
        if (cursors.isEmpty()) return;

        ItemRenderer itemRenderer = mc.m_91291_();
        Camera cam = event.getCamera();
        Vec3 camPos = cam.m_90583_();
        var pose = event.getPoseStack();
        var buffer = mc.m_91269_().m_110104_();

        long now = mc.f_91073_.m_46467_();

        for (MarkCursorManager.MarkCursor c : cursors) {
            float scale = SIZE * c.scaleMultiplier(now);

            // Each cursor's transform is pushed here and popped at the end of the loop, so
            // translations and rotations never carry over to the next cursor.
            pose.m_85836_();
            // The offset is taken from the camera position because this stage draws relative to
            // the camera.
            pose.m_85837_(
                c.x - camPos.f_82479_,
                c.y - camPos.f_82480_ + c.spawnOffsetY(now),
                c.z - camPos.f_82481_
            );

            // カメラ向きに回転
            if (c.face == Direction.DOWN) {
                // 天井マーク: 上下反転する
                pose.m_252781_(Axis.f_252436_.m_252977_(180.0f - cam.m_90590_()));
                // The extra 180 degree turn about the X axis flips ceiling marks upside down.
                pose.m_252781_(Axis.f_252529_.m_252977_(180.0f));
            } else {
                // それ以外の面
                pose.m_252781_(Axis.f_252436_.m_252977_(180.0f - cam.m_90590_()));
            }

            pose.m_85841_(scale, scale, scale);

            // フルブライトで描画
            itemRenderer.m_269128_(
                c.iconItem(),
                ItemDisplayContext.NONE,
                15728880, // FULL_BRIGHT
                OverlayTexture.f_118083_,
                pose,
                buffer,
                mc.f_91073_,
                0
            );

            pose.m_85849_();
        }

        // Flushes all the buffered icons in one batch after the loop.
        buffer.m_109911_();
    }

    /** クライアント側tick: マーク位置の更新 + フェード・消滅判定 */
    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase passes, so the update runs once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        var mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        MarkCursorManager.tick(mc.f_91073_, mc.f_91073_.m_46467_());
    }
}

/*
 * Injects at the head of an EntityRenderer method that returns a Vec3 and, on the client only,
 * replaces its result for knocked-down maids that use a YSM model. A maid counts as knocked down
 * if either its pose test passes or ClientRescueState holds a positive timer for its id, so either
 * signal alone lifts it. All other entities, and maids standing normally, keep the original
 * result.
 */
package com.example.rescuemod.mixin;

import com.example.rescuemod.client.ClientRescueState;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * 渲染 offset 位移（仅客户端、仅 YSM 模型女仆）：
 * 1. 击倒（Pose.SLEEPING 且无床位 / 客户端同步的击倒 timer）→ 返回 (0,0.3,0)
 * 2. 非击倒：不注入，保留原版值
 */
@Mixin(EntityRenderer.class)
public class MaidRenderOffsetMixin {

    /**
     * The vertical lift in the replacement vector; X and Z are always 0, so only height changes.
     */
    private static final double KNOCKDOWN_LIFT = 0.3;

    @Inject(method = "m_7860_", at = @At("HEAD"), cancellable = true, remap = false)
    private void onGetRenderOffset(Entity entity, float partialTicks, CallbackInfoReturnable<Vec3> cir) {
        // 服务端不修改，只改客户端渲染
        if (!entity.m_9236_().f_46443_) return;
        if (entity instanceof EntityMaid maid) {
            // 非 YSM 模型女仆不做任何修改
            if (!maid.isYsmModel()) return;

            // 击倒信号：
            // 1. SLEEPING pose 且不在床上
            // 2. 客户端 packet 同步的击倒 timer
            boolean knocked = (maid.m_20089_() == Pose.SLEEPING
                    && !maid.m_21257_().isPresent())
                    || ClientRescueState.getMaidTimer(maid.m_19879_()) > 0;
            // setReturnValue cancels the original method, so the original offset is discarded
            // outright rather than added to.
            if (knocked) {
                cir.setReturnValue(new Vec3(0, KNOCKDOWN_LIFT, 0));
            }
            return;
        }
        // 非女仆实体不改
    }
}

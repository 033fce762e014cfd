/*
 * Gives a maid a flat hitbox and low eye height whenever its pose is SLEEPING and the Optional
 * from m_21257_ is empty. The NBT knockdown flag is not read, so only the pose decides.
 */
package com.example.rescuemod.event;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Pose;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * 女仆倒地状态碰撞箱/视线高度管理器
 */
public class MaidHitboxHandler {

    /**
     * 0.6 wide by 0.2 tall, with the eye height of 0.1 set halfway up that box.
     */
    private static final EntityDimensions DOWN_SIZE = EntityDimensions.m_20395_(0.6F, 0.2F);

    private static final float DOWN_EYE_HEIGHT = 0.1F;

    /**
     * 实体尺寸变更事件
     *
     * 当且仅当女仆处于 SLEEPING 姿势
     * 且没有卧床位置时，视为主动倒地状态（而非游戏自带睡觉）。
     * 此时将 EntityEvent.Size 的新尺寸设为宽 0.6f、高 0.2f，视线高度设为 0.1f。
     */
    @SubscribeEvent
    public void onEntitySize(EntityEvent.Size event) {
        if (!(event.getEntity() instanceof EntityMaid maid)) return;
        // 真正的睡觉（躺在床上）：保持原版尺寸
        if (maid.m_20089_() != Pose.SLEEPING || maid.m_21257_().isPresent()) return;
        event.setNewSize(DOWN_SIZE);
        event.setNewEyeHeight(DOWN_EYE_HEIGHT);
    }
}

/*
 * A client-to-server message with one int that marks a hostile mob, or clears the sender's mark
 * when the int is negative. On the server thread, the handler checks the sender, the global config
 * switch and the sender's own knockdown flag. A negative id goes to HostileMarkHandler.unmark.
 * Otherwise the id is resolved in the sender's level, and only a live Monster is passed to
 * HostileMarkHandler.markOrToggle.
 */
package com.example.rescuemod.network;

import com.example.rescuemod.config.RescueConfig;
import com.example.rescuemod.event.HostileMarkHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkEvent;

/**
 * 客户端 → 服务端：标记/取消标记敌对生物
 * entityId < 0 表示取消标记
 */
public class HostileMarkPacket {

    /**
     * The network entity id in the sender's level; any negative value, not just -1, means clear.
     */
    private final int entityId;

    public HostileMarkPacket(int entityId) {
        this.entityId = entityId;
    }

    public static void encode(HostileMarkPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.entityId);
    }

    public static HostileMarkPacket decode(FriendlyByteBuf buf) {
        return new HostileMarkPacket(buf.readInt());
    }

    public static void handle(HostileMarkPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;

            // 全局配置开关
            if (!RescueConfig.MARK_COMMAND_ENABLED.get()) return;

            // 玩家击倒中不能标记
            if (player.getPersistentData().m_128471_("isPlayerKnockDown")) return;

            Level level = player.m_9236_();
            if (level.f_46443_) return;

            int id = msg.entityId;

            // entityId < 0 → 取消标记
            if (id < 0) {
                HostileMarkHandler.unmark(player);
                return;
            }

            // 按 ID 查找实体
            Entity entity = level.m_6815_(id);
            // The lookup uses only the sender's level. An unknown id, a non-living entity, or one
            // whose m_6084_() is false ends the request.
            if (entity == null || !(entity instanceof LivingEntity living) || !living.m_6084_()) return;
            // 仅允许标记敌对生物
            if (!(entity instanceof Monster)) return;

            // 标记或切换
            HostileMarkHandler.markOrToggle(player, living);
        });
        ctx.get().setPacketHandled(true);
    }
}

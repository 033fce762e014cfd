/*
 * A server-to-client message with one entity id. It records or clears the client's hostile mark in
 * MarkCursorManager, stamped with the client level's current time. A negative id means removal.
 */
package com.example.rescuemod.network;

import com.example.rescuemod.client.MarkCursorManager;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * 服务端 → 客户端：同步生物的标记状态
 * entityId < 0 表示移除标记
 */
public class HostileMarkSyncPacket {

    private final int entityId;

    public HostileMarkSyncPacket(int entityId) {
        this.entityId = entityId;
    }

    public static void encode(HostileMarkSyncPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.entityId);
    }

    public static HostileMarkSyncPacket decode(FriendlyByteBuf buf) {
        return new HostileMarkSyncPacket(buf.readInt());
    }

    public static void handle(HostileMarkSyncPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            Minecraft mc = Minecraft.m_91087_();
            // With no client level loaded, the update is dropped and never retried.
            if (mc.f_91073_ == null) return;

            if (msg.entityId < 0) {
                // 移除标记
                MarkCursorManager.removeHostileMark(mc.f_91073_.m_46467_());
            } else {
                // 添加标记（记录当前 gameTime）
                MarkCursorManager.addHostileMark(msg.entityId, mc.f_91073_.m_46467_());
            }
        });
        ctx.get().setPacketHandled(true);
    }
}

/*
 * Carries no payload: encode writes nothing and decode builds a fresh instance, so the packet's
 * arrival is the whole message. On the server thread it checks that it travelled client to server
 * and has a sender, then hands that player to TickEventHandler.togglePlayerRescueMode.
 */
package com.example.rescuemod.network;

import com.example.rescuemod.event.TickEventHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;

/**
 * 倒地玩家点按 G：呼唤最近的有主女仆前来救援，再次点按则取消（让女仆先清理怪物）
 */
public class PlayerCallRescuePacket {

    public static void encode(PlayerCallRescuePacket msg, FriendlyByteBuf buf) {}

    public static PlayerCallRescuePacket decode(FriendlyByteBuf buf) {
        return new PlayerCallRescuePacket();
    }

    public static void handle(PlayerCallRescuePacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            if (ctx.get().getDirection() != NetworkDirection.PLAY_TO_SERVER) return;

            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;

            TickEventHandler.togglePlayerRescueMode(player);
        });
        ctx.get().setPacketHandled(true);
    }
}

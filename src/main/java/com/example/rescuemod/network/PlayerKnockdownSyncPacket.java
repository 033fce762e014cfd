/*
 * Tells the client whether its own player is knocked down, as a single boolean. On the client main
 * thread, handle logs the received value and passes it to ClientRescueState.setPlayerDownClient
 * through DistExecutor, which runs only on the client dist.
 */
package com.example.rescuemod.network;

import com.example.rescuemod.client.ClientRescueState;
import com.mojang.logging.LogUtils;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;

import org.slf4j.Logger;

public class PlayerKnockdownSyncPacket {

  private static final Logger LOGGER = LogUtils.getLogger();

  private final boolean down;

  public PlayerKnockdownSyncPacket(boolean down) {
    this.down = down;
  }

  public static void encode(PlayerKnockdownSyncPacket msg, FriendlyByteBuf buf) {
    buf.writeBoolean(msg.down);
  }

  public static PlayerKnockdownSyncPacket decode(FriendlyByteBuf buf) {
    return new PlayerKnockdownSyncPacket(buf.readBoolean());
  }

  public static void handle(PlayerKnockdownSyncPacket msg, Supplier<NetworkEvent.Context> ctx) {
    ctx.get()
        .enqueueWork(
            () -> {
              if (ctx.get().getDirection() == NetworkDirection.PLAY_TO_CLIENT) {
                // Logged at info level on each receipt, so every sync adds a line to the client
                // log.
                LOGGER.info("[MaidReform] RECV playerDownSync down={}", msg.down);
                DistExecutor.unsafeRunWhenOn(
                    Dist.CLIENT,
                    () ->
                        () -> ClientRescueState.setPlayerDownClient(msg.down));
              }
            });
    ctx.get().setPacketHandled(true);
  }
}

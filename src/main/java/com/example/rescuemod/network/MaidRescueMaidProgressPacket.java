/*
 * Sends a rescue-progress pair, the current tick and the maximum ticks, keyed by a maid entity id
 * from server to client, where ClientRescueState.setMaidRescueMaidProgress stores it. Unlike
 * MaidRescueProgressPacket there is no zero-tick branch, so every received value is passed through
 * unchanged.
 */
package com.example.rescuemod.network;

import com.example.rescuemod.client.ClientRescueState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;

public class MaidRescueMaidProgressPacket {

  private final int maidId;
  private final int rescueTick;
  private final int rescueMaxTicks;

  public MaidRescueMaidProgressPacket(int maidId, int rescueTick, int rescueMaxTicks) {
    this.maidId = maidId;
    this.rescueTick = rescueTick;
    this.rescueMaxTicks = rescueMaxTicks;
  }

  public static void encode(MaidRescueMaidProgressPacket msg, FriendlyByteBuf buf) {
    buf.m_130130_(msg.maidId);
    buf.m_130130_(msg.rescueTick);
    buf.m_130130_(msg.rescueMaxTicks);
  }

  public static MaidRescueMaidProgressPacket decode(FriendlyByteBuf buf) {
    // Arguments are evaluated left to right, so the three reads match the write order maidId,
    // rescueTick, rescueMaxTicks; changing only one side would shift the fields.
    return new MaidRescueMaidProgressPacket(buf.m_130242_(), buf.m_130242_(), buf.m_130242_());
  }

  public static void handle(MaidRescueMaidProgressPacket msg, Supplier<NetworkEvent.Context> ctx) {
    ctx.get()
        .enqueueWork(
            () -> {
              if (ctx.get().getDirection() == NetworkDirection.PLAY_TO_CLIENT) {
                // DistExecutor runs the nested supplier only on the client dist, so the
                // ClientRescueState call is skipped on a dedicated server.
                DistExecutor.unsafeRunWhenOn(
                    Dist.CLIENT,
                    () ->
                        () ->
                            ClientRescueState.setMaidRescueMaidProgress(
                                msg.maidId, msg.rescueTick, msg.rescueMaxTicks));
              }
            });
    ctx.get().setPacketHandled(true);
  }
}

/*
 * Syncs a single rescue progress value to the client with no entity id, so the client keeps only
 * one current tick and maximum in ClientRescueState. A positive rescueTick sets both; zero or a
 * negative tick calls clearMaidRescue instead, so a packet of (0, 100) clears the state and the
 * 100 is ignored.
 */
package com.example.rescuemod.network;

import com.example.rescuemod.client.ClientRescueState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;

public class MaidRescueProgressPacket {

  private final int rescueTick;
  private final int rescueMaxTicks;

  public MaidRescueProgressPacket(int rescueTick, int rescueMaxTicks) {
    this.rescueTick = rescueTick;
    this.rescueMaxTicks = rescueMaxTicks;
  }

  public static void encode(MaidRescueProgressPacket msg, FriendlyByteBuf buf) {
    buf.m_130130_(msg.rescueTick);
    buf.m_130130_(msg.rescueMaxTicks);
  }

  public static MaidRescueProgressPacket decode(FriendlyByteBuf buf) {
    return new MaidRescueProgressPacket(buf.m_130242_(), buf.m_130242_());
  }

  public static void handle(MaidRescueProgressPacket msg, Supplier<NetworkEvent.Context> ctx) {
    ctx.get()
        .enqueueWork(
            () -> {
              if (ctx.get().getDirection() == NetworkDirection.PLAY_TO_CLIENT) {
                if (msg.rescueTick > 0) {
                  // ClientRescueState is called directly here, without the DistExecutor guard that
                  // MaidRescueMaidProgressPacket uses.
                  ClientRescueState.setMaidRescueTick(msg.rescueTick);
                  ClientRescueState.setMaidRescueMaxTicks(msg.rescueMaxTicks);
                } else {
                  ClientRescueState.clearMaidRescue();
                }
              }
            });
    ctx.get().setPacketHandled(true);
  }
}

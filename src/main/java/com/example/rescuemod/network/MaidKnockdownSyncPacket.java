/*
 * Carries a maid's knockdown state from server to client as an entity id, a remaining timer and a
 * knockdown count. encode and decode must keep the same field order. handle runs on the main
 * thread through enqueueWork, where a positive timer updates the maid's entry in ClientRescueState
 * and any other timer removes it.
 */
package com.example.rescuemod.network;

import com.example.rescuemod.client.ClientRescueState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;

public class MaidKnockdownSyncPacket {

  private final int maidId;
  private final int knockDownTimer;
  private final int knockdownCount;

  /** knockDownTimer > 0 → knockdown started/ongoing; <= 0 → end sync (timer = -1). */
  public MaidKnockdownSyncPacket(int maidId, int knockDownTimer, int knockdownCount) {
    this.maidId = maidId;
    this.knockDownTimer = knockDownTimer;
    this.knockdownCount = knockdownCount;
  }

  /**
   * Sets knockdownCount to 0. RescuePacket uses this form with timer -1, which the handler treats
   * as an end sync, so the count is never read in that case.
   */
  public MaidKnockdownSyncPacket(int maidId, int knockDownTimer) {
    this(maidId, knockDownTimer, 0);
  }

  // --- Encode / Decode / Handle ---

  public static void encode(MaidKnockdownSyncPacket msg, FriendlyByteBuf buf) {
    buf.m_130130_(msg.maidId);
    buf.m_130130_(msg.knockDownTimer);
    buf.m_130130_(msg.knockdownCount);
  }

  public static MaidKnockdownSyncPacket decode(FriendlyByteBuf buf) {
    return new MaidKnockdownSyncPacket(buf.m_130242_(), buf.m_130242_(), buf.m_130242_());
  }

  public static void handle(MaidKnockdownSyncPacket msg, Supplier<NetworkEvent.Context> ctx) {
    ctx.get().enqueueWork(
        () -> {
          // Packets arriving in any other direction are ignored but are still marked handled
          // below.
          if (ctx.get().getDirection() == NetworkDirection.PLAY_TO_CLIENT) {
            if (msg.knockDownTimer > 0) {
              // Knockdown started or ongoing
              ClientRescueState.setMaidTimer(msg.maidId, msg.knockDownTimer);
              ClientRescueState.setKnockdownCount(msg.maidId, msg.knockdownCount);
            } else {
              // End sync: timer ≤ 0
              ClientRescueState.removeMaid(msg.maidId);
            }
          }
        });
    ctx.get().setPacketHandled(true);
  }
}

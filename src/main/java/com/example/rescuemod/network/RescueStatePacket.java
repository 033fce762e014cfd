/*
 * Client-to-server signal that the sender has started or stopped rescuing a knocked-down maid. The
 * server sets or removes isPlayerRescuing and playerRescuerUuid in the maid's persistent data but
 * does not revive the maid; RescuePacket does that. Requests for maids not flagged isKnockDown, or
 * from a knocked-down sender, are ignored.
 */
package com.example.rescuemod.network;

import com.example.rescuemod.config.RescueConfig;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkEvent;

public class RescueStatePacket {

  private final int maidId;
  private final boolean rescuing;

  public RescueStatePacket(int maidId, boolean rescuing) {
    this.maidId = maidId;
    this.rescuing = rescuing;
  }

  public static void encode(RescueStatePacket msg, FriendlyByteBuf buf) {
    buf.m_130130_(msg.maidId);
    buf.writeBoolean(msg.rescuing);
  }

  public static RescueStatePacket decode(FriendlyByteBuf buf) {
    return new RescueStatePacket(buf.m_130242_(), buf.readBoolean());
  }

  public static void handle(RescueStatePacket msg, Supplier<NetworkEvent.Context> ctx) {
    ctx.get()
        .enqueueWork(
            () -> {
              Player player = ctx.get().getSender();
              if (player == null) return;
              Level level = player.m_9236_();
              if (level.f_46443_) return;
              if (player.getPersistentData().m_128471_("isPlayerKnockDown")) return;
              Entity entity = level.m_6815_(msg.maidId);
              if (entity instanceof EntityMaid maid) {
                if (!maid.getPersistentData().m_128471_("isKnockDown")) return;

                // Starting uses the same strict distance check as RescuePacket. Stopping has no
                // distance check, so a player who has walked away can still clear the flag.
                if (msg.rescuing) {
                  double rescueDist = RescueConfig.PLAYER_RESCUE_DISTANCE.get();
                  if (player.m_20270_(maid) < rescueDist) {
                    CompoundTag data = maid.getPersistentData();
                    data.m_128379_("isPlayerRescuing", true);
                    // The rescuer's UUID is stored beside the flag, and a later in-range start
                    // from another player overwrites both.
                    data.m_128362_("playerRescuerUuid", player.m_20148_());
                  }
                } else {
                  CompoundTag data = maid.getPersistentData();
                  data.m_128379_("isPlayerRescuing", false);
                  data.m_128473_("playerRescuerUuid");
                }
              }
            });
    ctx.get().setPacketHandled(true);
  }
}

/*
 * Client request to revive a knocked-down maid by entity id. After the sender, distance and
 * knockdown checks, the server swaps the bubble, may grant favourability, and clears the knockdown
 * through MaidStateHelper. It then restores health from config, records the game time, messages
 * the player and broadcasts a timer of -1 so that clients drop the maid's entry.
 */
package com.example.rescuemod.network;

import com.example.rescuemod.config.RescueConfig;
import com.example.rescuemod.util.MaidKnockdownBubbleHandler;
import com.example.rescuemod.util.MaidStateHelper;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.mojang.logging.LogUtils;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

import org.slf4j.Logger;

public class RescuePacket {

  private static final Logger LOGGER = LogUtils.getLogger();

  private final int maidId;

  public RescuePacket(int maidId) {
    this.maidId = maidId;
  }

  public static void encode(RescuePacket msg, FriendlyByteBuf buf) {
    // Written with writeInt, unlike the id fields of the other packets, so decode must stay
    // readInt to match.
    buf.writeInt(msg.maidId);
  }

  public static RescuePacket decode(FriendlyByteBuf buf) {
    return new RescuePacket(buf.readInt());
  }

  public static void handle(RescuePacket msg, Supplier<NetworkEvent.Context> ctx) {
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
                double rescueDist = RescueConfig.PLAYER_RESCUE_DISTANCE.get();
                // The distance must be strictly below the limit: with a limit of 3, a player
                // exactly 3 away does not rescue. A maid not flagged isKnockDown gets no effect
                // and the player gets no reply.
                if (player.m_20270_(maid) < rescueDist && maid.getPersistentData().m_128471_("isKnockDown")) {
                  MaidKnockdownBubbleHandler.clearCurrentBubble(maid);
                  MaidKnockdownBubbleHandler.showMaidRescuedBubble(maid);

                  maid.spawnHeartParticle();

                  // Player rescue: +1 favorability if no previous knockdown, no penalty
                  int consecutive = maid.getPersistentData().m_128451_("consecutiveKnockdowns");
                  // A maid whose consecutiveKnockdowns is 1 or more gets neither the bonus nor any
                  // penalty on this path.
                  if (consecutive == 0) {
                    // A failure inside the favourability call is caught and logged, so the rest of
                    // the rescue still runs.
                    try {
                      maid.getFavorabilityManager().add(1);
                      LOGGER.info("[Rescue] maid {} favorability +1 (rescued by player, no penalty)",
                          maid.m_7755_().getString());
                    } catch (Throwable t) {
                      LOGGER.warn("Failed to add favorability: {}", t.getMessage());
                    }
                  }

                  MaidStateHelper.setMaidKnockDown(maid, false);

                  maid.m_21153_(RescueConfig.MAID_REVIVE_HEALTH.get());
                  maid.m_21557_(false);
                  maid.getPersistentData().m_128356_("lastRescueGameTime", level.m_46467_());
                  player.m_5661_(Component.m_237113_("§a女仆救援成功！"), false);
                  // PacketDistributor.ALL reaches every connected player, so all clients receive
                  // timer -1 and remove this maid from ClientRescueState.
                  NetworkHandler.INSTANCE.send(
                      PacketDistributor.ALL.noArg(), new MaidKnockdownSyncPacket(maid.m_19879_(), -1));
                }
              }
            });
    ctx.get().setPacketHandled(true);
  }
}

/*
 * Client-to-server command that points the sender's idle maids at a target position. handle checks
 * the sender, the config switch, the sender's knockdown flag and both ranges. It then walks every
 * loaded entity in the sender's level once. Each owned maid that qualifies has its attack target
 * cleared and gets markX/markY/markZ written into its persistent data. Each owned maid that does
 * not qualify has any old mark removed.
 */
package com.example.rescuemod.network;

import com.example.rescuemod.config.RescueConfig;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.mojang.logging.LogUtils;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraftforge.network.NetworkEvent;

public class MarkCommandPacket {

  /**
   * Only the target point is written into maids; the mark point is used solely in the range check.
   */
  private final double targetX, targetY, targetZ;
  private final double markX, markY, markZ;

  public MarkCommandPacket(double targetX, double targetY, double targetZ,
      double markX, double markY, double markZ) {
    this.targetX = targetX;
    this.targetY = targetY;
    this.targetZ = targetZ;
    this.markX = markX;
    this.markY = markY;
    this.markZ = markZ;
  }

  public static void encode(MarkCommandPacket msg, FriendlyByteBuf buf) {
    buf.writeDouble(msg.targetX);
    buf.writeDouble(msg.targetY);
    buf.writeDouble(msg.targetZ);
    buf.writeDouble(msg.markX);
    buf.writeDouble(msg.markY);
    buf.writeDouble(msg.markZ);
  }

  public static MarkCommandPacket decode(FriendlyByteBuf buf) {
    return new MarkCommandPacket(
        buf.readDouble(), buf.readDouble(), buf.readDouble(),
        buf.readDouble(), buf.readDouble(), buf.readDouble());
  }

  public static void handle(MarkCommandPacket msg, Supplier<NetworkEvent.Context> ctx) {
    ctx.get().enqueueWork(() -> {
      ServerPlayer player = ctx.get().getSender();
      if (player == null) return;
      if (!RescueConfig.MARK_COMMAND_ENABLED.get()) return;
      // A knocked-down sender cannot issue marks, and the command is dropped without any reply.
      if (player.getPersistentData().m_128471_("isPlayerKnockDown")) return;

      ServerLevel level = (ServerLevel) player.m_9236_();

      // Range validation
      double range = RescueConfig.MARK_RANGE.get();
      // Both points are compared with range squared: with MARK_RANGE 32, a point is rejected once
      // the value exceeds 1024. Either point out of range drops the whole command.
      if (player.m_20275_(msg.targetX, msg.targetY, msg.targetZ) > range * range) return;
      if (player.m_20275_(msg.markX, msg.markY, msg.markZ) > range * range) return;

      LogUtils.getLogger()
          .info("[MaidMark] command from={} target=({},{},{})",
              player.m_7755_().getString(),
              String.format("%.1f", msg.targetX),
              String.format("%.1f", msg.targetY),
              String.format("%.1f", msg.targetZ));

      // Iterate all loaded entities once, handle the player's own EntityMaid instances
      for (Entity e : level.m_142646_().m_142273_()) {
        if (e instanceof EntityMaid m) {
          // Maids for which m_269323_ is not the sender are skipped untouched, so a command only
          // changes the sender's maids.
          if (m.m_269323_() != player) continue;

          CompoundTag d = m.getPersistentData();

          // Qualifying maid: no knockdown, no rescue,
          // no rescue target, not sitting, not home mode
          boolean qualifies =
              !m.m_21827_()
              && !m.isHomeModeEnable()
              && !d.m_128471_("isKnockDown")
              && !d.m_128471_("isRescuing")
              && d.m_128451_("assignedRescueMaidId") <= 0;

          if (qualifies) {
            // Clear current attack target
            m.m_6710_(null);
            m.m_6274_().m_21936_(MemoryModuleType.f_26372_);

            // Write local mark target
            d.m_128347_("markX", msg.targetX);
            d.m_128347_("markY", msg.targetY);
            d.m_128347_("markZ", msg.targetZ);
          } else {
            // Not qualifying: clear any existing mark
            if (d.m_128441_("markX")) {
              d.m_128473_("markX");
              d.m_128473_("markY");
              d.m_128473_("markZ");
            }
          }

        }
      }
    });
    ctx.get().setPacketHandled(true);
  }
}

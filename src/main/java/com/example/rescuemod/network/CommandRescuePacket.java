/*
 * A payload-free client request that pairs a knocked-down maid with a free one. On the server
 * thread, the handler collects maids around the sender within the configured range. It picks the
 * downed maid nearest the player, then the free maid nearest that downed maid, and passes both to
 * TickEventHandler.assignMaidToRescue. Any failed check, or a missing candidate, ends the request
 * silently.
 */
package com.example.rescuemod.network;

import com.example.rescuemod.config.RescueConfig;
import com.example.rescuemod.event.TickEventHandler;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.util.Comparator;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;

/**
 * 指令触发：服务端搜索最近击倒女仆 + 最近空闲女仆 → assignMaidToRescue
 */
public class CommandRescuePacket {

    /**
     * The packet carries no payload; its arrival is the whole message, so encode writes nothing.
     */
    public static void encode(CommandRescuePacket msg, FriendlyByteBuf buf) {}

    public static CommandRescuePacket decode(FriendlyByteBuf buf) {
        return new CommandRescuePacket();
    }

    public static void handle(CommandRescuePacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // A copy arriving in the server-to-client direction is dropped.
            if (ctx.get().getDirection() != NetworkDirection.PLAY_TO_SERVER) return;

            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;
            Level level = player.m_9236_();
            if (level.f_46443_) return;

            // 玩家自身被击倒 → 不能发起救援
            if (player.getPersistentData().m_128471_("isPlayerKnockDown")) return;

            // searchRange sizes the box around the player's block position. Maids outside it are
            // never considered, even if they stand close to the downed maid.
            int searchRange = RescueConfig.MAID_SEARCH_RANGE.get();
            List<EntityMaid> allMaids = level.m_45976_(EntityMaid.class,
                    new AABB(player.m_20183_()).m_82400_(searchRange));

            // 最近击倒女仆
            EntityMaid downMaid = allMaids.stream()
                    .filter(m -> m.getPersistentData().m_128471_("isKnockDown"))
                    .min(Comparator.comparingDouble(m -> m.m_20270_(player)))
                    .orElse(null);
            if (downMaid == null) return;

            // 最近空闲女仆
            EntityMaid rescuer = allMaids.stream()
                    .filter(m -> m != downMaid
                            && !m.getPersistentData().m_128471_("isKnockDown")
                            && !m.getPersistentData().m_128471_("isRescuing")
                            && m.getPersistentData().m_128451_("assignedRescueMaidId") <= 0)
                    .min(Comparator.comparingDouble(m -> m.m_20270_(downMaid)))
                    .orElse(null);
            if (rescuer == null) return;

            TickEventHandler.assignMaidToRescue(rescuer, downMaid);
        });
        // The packet is marked handled at once; the queued search runs later on the server thread.
        ctx.get().setPacketHandled(true);
    }
}

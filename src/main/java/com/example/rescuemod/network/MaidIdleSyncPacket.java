/*
 * A server-to-client snapshot of one maid's idle-animation config: its name, enabled flag, delay,
 * follow-lock range and three animation-name lists. fromMaid builds it on the server. It first
 * calls syncFallPoolToModel, and it seeds the rescue pool with "sit" when that pool is empty, so
 * building a snapshot can change the maid's stored data. On the client, the handler passes every
 * field unchanged to ClientMaidIdleData.receiveConfig.
 */
package com.example.rescuemod.network;

import com.example.rescuemod.client.ClientMaidIdleData;
import com.example.rescuemod.idle.MaidIdleCapability;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;

/**
 * S→C: 服务端同步女仆动画配置到客户端
 */
public class MaidIdleSyncPacket {

    private final int maidId;
    private final String maidName;
    private final boolean enabled;
    private final int idleDelayTicks;
    private final double followLockRange;
    /**
     * The lists are stored by reference as passed in, not copied; decode builds new ArrayLists for
     * all three.
     */
    private final List<String> animations;
    private final List<String> fallAnims;
    private final List<String> rescueAnims;

    public MaidIdleSyncPacket(int maidId, String maidName, boolean enabled,
                              int idleDelayTicks, double followLockRange,
                              List<String> animations, List<String> fallAnims,
                              List<String> rescueAnims) {
        this.maidId = maidId;
        this.maidName = maidName;
        this.enabled = enabled;
        this.idleDelayTicks = idleDelayTicks;
        this.followLockRange = followLockRange;
        this.animations = animations;
        this.fallAnims = fallAnims;
        this.rescueAnims = rescueAnims;
    }

    /** 从女仆实体构造 */
    public static MaidIdleSyncPacket fromMaid(EntityMaid maid) {
        // Called before getFallAnimations, so the fall list is read after this sync has run.
        MaidIdleCapability.syncFallPoolToModel(maid);
        List<String> fallAnims = MaidIdleCapability.getFallAnimations(maid);
        List<String> rescueAnims = MaidIdleCapability.getRescueAnimations(maid);
        // 救援动画池为空时补默认 sit
        if (rescueAnims.isEmpty()) {
            MaidIdleCapability.addRescueAnimation(maid, "sit");
            rescueAnims = MaidIdleCapability.getRescueAnimations(maid);
        }
        return new MaidIdleSyncPacket(
                maid.m_19879_(),
                maid.m_7755_().getString(),
                MaidIdleCapability.isEnabled(maid),
                MaidIdleCapability.getIdleDelayTicks(maid),
                MaidIdleCapability.getFollowLockRange(maid),
                MaidIdleCapability.getAnimations(maid),
                fallAnims,
                rescueAnims
        );
    }

    /**
     * The order must mirror decode: id, name, enabled flag, delay, range, then animations,
     * fallAnims and rescueAnims in that sequence.
     */
    public static void encode(MaidIdleSyncPacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.maidId);
        buf.m_130070_(msg.maidName);
        buf.writeBoolean(msg.enabled);
        buf.m_130130_(msg.idleDelayTicks);
        buf.writeDouble(msg.followLockRange);
        buf.m_236828_(msg.animations, FriendlyByteBuf::m_130070_);
        buf.m_236828_(msg.fallAnims, FriendlyByteBuf::m_130070_);
        buf.m_236828_(msg.rescueAnims, FriendlyByteBuf::m_130070_);
    }

    public static MaidIdleSyncPacket decode(FriendlyByteBuf buf) {
        int maidId = buf.m_130242_();
        String maidName = buf.m_130277_();
        boolean enabled = buf.readBoolean();
        int delay = buf.m_130242_();
        double range = buf.readDouble();
        List<String> anims = buf.m_236838_(ArrayList::new, FriendlyByteBuf::m_130277_);
        List<String> fallAnims = buf.m_236838_(ArrayList::new, FriendlyByteBuf::m_130277_);
        List<String> rescueAnims = buf.m_236838_(ArrayList::new, FriendlyByteBuf::m_130277_);
        return new MaidIdleSyncPacket(maidId, maidName, enabled, delay, range, anims, fallAnims, rescueAnims);
    }

    public static void handle(MaidIdleSyncPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // A copy arriving in the client-to-server direction is dropped before any client code
            // is touched.
            if (ctx.get().getDirection() != NetworkDirection.PLAY_TO_CLIENT) return;
            // 仅在客户端执行（用 DistExecutor 保证类不在服务端加载）
            DistExecutor.unsafeRunWhenOn(
                    Dist.CLIENT,
                    () -> () -> ClientMaidIdleData.receiveConfig(
                            msg.maidId, msg.maidName, msg.enabled, msg.idleDelayTicks,
                            msg.followLockRange, msg.animations, msg.fallAnims, msg.rescueAnims)
            );
        });
        // The packet is marked handled at once; receiveConfig runs later from the queued work.
        ctx.get().setPacketHandled(true);
    }
}

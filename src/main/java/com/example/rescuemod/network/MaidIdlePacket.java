/*
 * A client-to-server request that opens one maid's idle-animation config, edits its settings and
 * three animation pools, or test-plays an animation. Each static factory fills only the field its
 * action uses and leaves the others at 0, false or null. On the server, the handler resolves the
 * maid id in the sender's level and requires the maid's m_269323_() to be the sender. It then
 * dispatches on the action to MaidIdleCapability, or replies with a MaidIdleSyncPacket.
 */
package com.example.rescuemod.network;

import com.example.rescuemod.idle.MaidIdleCapability;
import com.example.rescuemod.idle.MaidIdleHandler;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * 女仆待机动画 GUI 网络包 — 客户端 → 服务端
 * 支持操作：打开GUI / 添加、移除动画（待机、倒地、救援）/ 设置启用 / 设置延迟 / 设置范围 / 试播动画
 */
public class MaidIdlePacket {

    /**
     * Actions travel as ordinal(), so client and server must declare these constants in the same
     * order; inserting or reordering them shifts what every value means.
     */
    public enum Action {
        OPEN_GUI, ADD_ANIM, REMOVE_ANIM, SET_ENABLED, SET_DELAY, SET_RANGE, TEST_PLAY,
        ADD_FALL_ANIM, REMOVE_FALL_ANIM, TEST_FALL_PLAY,
        ADD_RESCUE_ANIM, REMOVE_RESCUE_ANIM, TEST_RESCUE_PLAY
    }

    /**
     * The network entity id of the target maid, resolved in the sender's level.
     */
    private final int maidId;
    private final Action action;
    private final boolean boolValue;   // 用于 SET_ENABLED
    private final int intValue;        // 用于 SET_DELAY
    private final double doubleValue;  // 用于 SET_RANGE
    private final String stringValue;  // 动画名，用于添加 / 移除 / 试播动画

    /**
     * Private, so every instance comes from a factory below and unused fields keep fixed defaults.
     */
    private MaidIdlePacket(int maidId, Action action, boolean boolValue,
                           int intValue, double doubleValue, String stringValue) {
        this.maidId = maidId;
        this.action = action;
        this.boolValue = boolValue;
        this.intValue = intValue;
        this.doubleValue = doubleValue;
        this.stringValue = stringValue;
    }

    // 静态工厂方法
    public static MaidIdlePacket openGui(int maidId) {
        return new MaidIdlePacket(maidId, Action.OPEN_GUI, false, 0, 0, null);
    }

    /**
     * Animation names are sent exactly as given; only the test actions in handle trim them or
     * check for blanks.
     */
    public static MaidIdlePacket addAnim(int maidId, String anim) {
        return new MaidIdlePacket(maidId, Action.ADD_ANIM, false, 0, 0, anim);
    }

    public static MaidIdlePacket removeAnim(int maidId, String anim) {
        return new MaidIdlePacket(maidId, Action.REMOVE_ANIM, false, 0, 0, anim);
    }

    public static MaidIdlePacket setEnabled(int maidId, boolean enabled) {
        return new MaidIdlePacket(maidId, Action.SET_ENABLED, enabled, 0, 0, null);
    }

    /**
     * The tick count is sent unchanged and handed straight to
     * MaidIdleCapability.setIdleDelayTicks.
     */
    public static MaidIdlePacket setDelay(int maidId, int ticks) {
        return new MaidIdlePacket(maidId, Action.SET_DELAY, false, ticks, 0, null);
    }

    /**
     * The range is sent unchanged and handed straight to MaidIdleCapability.setFollowLockRange.
     */
    public static MaidIdlePacket setRange(int maidId, double range) {
        return new MaidIdlePacket(maidId, Action.SET_RANGE, false, 0, range, null);
    }

    public static MaidIdlePacket testPlay(int maidId, String anim) {
        return new MaidIdlePacket(maidId, Action.TEST_PLAY, false, 0, 0, anim);
    }

    public static MaidIdlePacket addFallAnim(int maidId, String anim) {
        return new MaidIdlePacket(maidId, Action.ADD_FALL_ANIM, false, 0, 0, anim);
    }

    public static MaidIdlePacket removeFallAnim(int maidId, String anim) {
        return new MaidIdlePacket(maidId, Action.REMOVE_FALL_ANIM, false, 0, 0, anim);
    }

    public static MaidIdlePacket testFallPlay(int maidId, String anim) {
        return new MaidIdlePacket(maidId, Action.TEST_FALL_PLAY, false, 0, 0, anim);
    }

    public static MaidIdlePacket addRescueAnim(int maidId, String anim) {
        return new MaidIdlePacket(maidId, Action.ADD_RESCUE_ANIM, false, 0, 0, anim);
    }

    public static MaidIdlePacket removeRescueAnim(int maidId, String anim) {
        return new MaidIdlePacket(maidId, Action.REMOVE_RESCUE_ANIM, false, 0, 0, anim);
    }

    public static MaidIdlePacket testRescuePlay(int maidId, String anim) {
        return new MaidIdlePacket(maidId, Action.TEST_RESCUE_PLAY, false, 0, 0, anim);
    }

    /**
     * Write order must match decode field by field. The string goes after a presence flag, so a
     * null name can be sent, and decode reads the string only when the flag is true.
     */
    public static void encode(MaidIdlePacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.maidId);
        buf.m_130130_(msg.action.ordinal());
        buf.writeBoolean(msg.boolValue);
        buf.m_130130_(msg.intValue);
        buf.writeDouble(msg.doubleValue);
        buf.writeBoolean(msg.stringValue != null);
        if (msg.stringValue != null) {
            buf.m_130070_(msg.stringValue);
        }
    }

    public static MaidIdlePacket decode(FriendlyByteBuf buf) {
        int maidId = buf.m_130242_();
        // The ordinal maps back through values(), which depends on both sides sharing the enum
        // order.
        Action action = Action.values()[buf.m_130242_()];
        boolean boolValue = buf.readBoolean();
        int intValue = buf.m_130242_();
        double doubleValue = buf.readDouble();
        // A false flag yields null, so factories that pass null, such as openGui, round-trip
        // unchanged.
        String stringValue = buf.readBoolean() ? buf.m_130277_() : null;
        return new MaidIdlePacket(maidId, action, boolValue, intValue, doubleValue, stringValue);
    }

    public static void handle(MaidIdlePacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;

            Level level = player.m_9236_();
            if (level.f_46443_) return;

            // 查找指定 ID 的女仆
            Entity entity = level.m_6815_(msg.maidId);
            // An unknown id, or any entity that is not a maid, ends the request silently.
            if (!(entity instanceof EntityMaid maid)) return;
            // 只有女仆的主人可以查看和修改
            if (maid.m_269323_() != player) return;

            switch (msg.action) {
                // Changes nothing; it sends the current config to the requesting player only.
                case OPEN_GUI -> {
                    // 响应客户端打开 GUI 的请求，发送当前女仆配置
                    NetworkHandler.INSTANCE.send(
                            PacketDistributor.PLAYER.with(() -> player),
                            MaidIdleSyncPacket.fromMaid(maid));
                }
                case ADD_ANIM -> MaidIdleCapability.addAnimation(maid, msg.stringValue);
                case REMOVE_ANIM -> MaidIdleCapability.removeAnimation(maid, msg.stringValue);
                case SET_ENABLED -> MaidIdleCapability.setEnabled(maid, msg.boolValue);
                case SET_DELAY -> MaidIdleCapability.setIdleDelayTicks(maid, msg.intValue);
                case SET_RANGE -> MaidIdleCapability.setFollowLockRange(maid, msg.doubleValue);
                // All three test actions share one path; only the name matters, not the pool it
                // came from.
                case TEST_PLAY, TEST_FALL_PLAY, TEST_RESCUE_PLAY -> {
                    // Null or whitespace-only names are ignored; others are trimmed first, so "
                    // wave " plays as "wave".
                    if (msg.stringValue != null && !msg.stringValue.isBlank()) {
                        // 退出待机状态，试播选中动画
                        MaidIdleCapability.setTestAnimTick(maid, MaidIdleHandler.TEST_PLAY_DURATION);
                        MaidIdleCapability.setInIdle(maid, false);
                        MaidIdleCapability.setStillTimer(maid, 0);
                        maid.playRouletteAnim(msg.stringValue.trim());
                    }
                }
                // Fall and rescue pool edits pass the name untrimmed, and possibly null, straight
                // to MaidIdleCapability.
                case ADD_FALL_ANIM -> MaidIdleCapability.addFallAnimation(maid, msg.stringValue);
                case REMOVE_FALL_ANIM -> MaidIdleCapability.removeFallAnimation(maid, msg.stringValue);
                case ADD_RESCUE_ANIM -> MaidIdleCapability.addRescueAnimation(maid, msg.stringValue);
                case REMOVE_RESCUE_ANIM -> MaidIdleCapability.removeRescueAnimation(maid, msg.stringValue);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}

/*
 * Static client cache of rescue state, read by renderers and input code and written through
 * setters. It holds the local player's rescue target and progress, a countdown per downed maid and
 * their knockdown counts, maid-on-maid rescue progress, the player's downed flag with a short
 * freeze countdown, and a timestamp of recent YSM activity. tick() advances the maid countdowns,
 * skipping the one the player is actively rescuing, and tickKnockdownFreeze runs the freeze down;
 * both stop at zero. Ratio getters clamp to 0..1: the player's ratio grows with progress, while
 * the maid rescue ratios are 1 minus remaining ticks over the maximum. Per-maid data sits in
 * concurrent maps; the scalars are plain statics.
 */
package com.example.rescuemod.client;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.LoggerFactory;

/**
 * 客户端救援状态缓存。
 */
public class ClientRescueState {
    // ---- 玩家救援状态 ----
    private static int targetMaidId = -1;
    private static boolean isRescuing = false;
    private static int rescueProgress = 0;
    /**
     * Starts at 1 so getRescueProgressRatio has a nonzero divisor before any setter call.
     */
    private static int rescueMaxTicks = 1;

    // ---- 指令救援进度（上限 20）----
    private static int commandRescueProgress = 0;
    /**
     * Fixed divisor for getCommandRescueRatio; progress is not capped here, only its ratio.
     */
    public  static final int COMMAND_RESCUE_MAX_TICKS = 20;

    // ---- 倒地女仆计时器（maidId → 剩余 ticks）----
    private static final Map<Integer, Integer> maidTimers = new ConcurrentHashMap<>();
    // ---- 击倒次数（maidId → count）----
    private static final Map<Integer, Integer> maidKnockdownCounts = new ConcurrentHashMap<>();

    // ---- 女仆救援状态 ----
    private static int maidRescueTick = 0;
    /**
     * Starts at 1 and setMaidRescueMaxTicks ignores values of 0 or less, so this divisor stays
     * positive.
     */
    private static int maidRescueMaxTicks = 1;

    // 女仆救援其他倒地女仆的进度（maidId → tick / maxTicks）
    private static final Map<Integer, Integer> maidRescueMaidTick = new ConcurrentHashMap<>();
    /**
     * Kept in step with maidRescueMaidTick: setMaidRescueMaidProgress always writes or removes
     * both entries together.
     */
    private static final Map<Integer, Integer> maidRescueMaidMaxTick = new ConcurrentHashMap<>();

    // ---- 玩家倒地状态 ----
    private static boolean isPlayerDownClient = false;

    // 刚倒地时的冻结计时
    private static final int KNOCKDOWN_FREEZE_TICKS = 10; // 0.5秒
    private static int knockdownFreezeTicks = 0;
    /**
     * Holds the previous flag so a knockdown is detected only on the false-to-true change.
     */
    private static boolean lastDownState = false;

    /** 更新玩家倒地状态；刚倒地时开始冻结计时，起身时清零。 */
    public static void setPlayerDownClient(boolean down) {
        // 检测倒地状态变化，触发 freeze
        if (down && !lastDownState) {
            // Repeated true calls do not restart the freeze, e.g. true, then true again after 4
            // ticks leaves 6 remaining.
            knockdownFreezeTicks = KNOCKDOWN_FREEZE_TICKS;
        }
        if (!down) {
            // Standing up cancels any freeze that is still running.
            knockdownFreezeTicks = 0;
        }
        lastDownState = down;
        isPlayerDownClient = down;
    }

    public static boolean isPlayerDownClient() { return isPlayerDownClient; }

    /** 冻结计时剩余 tick。 */
    public static int getKnockdownFreezeTicks() { return knockdownFreezeTicks; }

    /** 冻结计时减一，直到 0。 */
    public static void tickKnockdownFreeze() {
        // Starting from a fresh knockdown, 10 calls bring it to 0, and further calls keep it
        // there.
        if (knockdownFreezeTicks > 0) knockdownFreezeTicks--;
    }

    // ---- YSM: 玩家激活状态（客户端本地时钟比较）----
    private static volatile long ysmPlayerActiveTime = 0L;
    /**
     * Only used to throttle logging, so it is a plain field unlike the volatile timestamp.
     */
    private static long ysmActiveMarkCount = 0L;

    /** 记录 YSM 玩家激活时间；每 100 次调用记一次日志。 */
    public static void markYsmPlayerActive() {
        ysmPlayerActiveTime = System.currentTimeMillis();
        // Pre-increment makes calls 1, 101, 201 and so on log.
        if (++ysmActiveMarkCount % 100L == 1) {
            LoggerFactory.getLogger("maidreform-ysm")
                    .info("[MaidReform] YSM active mark calls={}", ysmActiveMarkCount);
        }
    }

    /** 最近 500ms 内是否标记过 YSM 玩家激活。 */
    public static boolean isYsmPlayerActiveRecently() {
        // The initial 0 reads as inactive until the first mark; a mark at time t counts through
        // t+499 ms and expires at t+500.
        return System.currentTimeMillis() - ysmPlayerActiveTime < 500L;
    }

    /** 各倒地女仆计时器减一 */
    public static void tick() {
        // Entries are decremented in place through entry.setValue, which writes back into the
        // ConcurrentHashMap; finished timers stay at 0 until removeMaid drops them.
        for (Map.Entry<Integer, Integer> entry : maidTimers.entrySet()) {
            int maidId = entry.getKey();
            int t = entry.getValue();
            // 本地正在救援的女仆计时器不推进
            if (maidId == targetMaidId && isRescuing) continue;
            if (t > 0) {
                entry.setValue(t - 1);
            }
        }
    }

    public static void setMaidTimer(int maidId, int timer) {
        maidTimers.put(maidId, timer);
    }

    /**
     * Clears timer and knockdown count only; any maid-on-maid rescue progress for the id is left
     * untouched.
     */
    public static void removeMaid(int maidId) {
        maidTimers.remove(maidId);
        maidKnockdownCounts.remove(maidId);
    }

    public static int getMaidTimer(int maidId) {
        // -1 marks an unknown maid, which is distinct from 0, a countdown that has run out.
        return maidTimers.getOrDefault(maidId, -1);
    }

    public static Map<Integer, Integer> getMaidTimers() {
        // A read-only but live view: later setMaidTimer or tick changes show through it.
        return Collections.unmodifiableMap(maidTimers);
    }

    public static int getTargetMaidId() { return targetMaidId; }
    public static void setTargetMaidId(int id) { targetMaidId = id; }

    public static boolean isRescuing() { return isRescuing; }
    public static void setRescuing(boolean rescuing) { isRescuing = rescuing; }

    public static int getRescueProgress() { return rescueProgress; }
    public static void setRescueProgress(int progress) { rescueProgress = progress; }

    public static int getRescueMaxTicks() { return rescueMaxTicks; }
    public static void setRescueMaxTicks(int max) { rescueMaxTicks = max; }

    public static float getRescueProgressRatio() {
        if (rescueMaxTicks <= 0) return 0.0f;
        // E.g. 30 of 60 gives 0.5; 80 of 60 is clamped to 1.0.
        return Math.max(0, Math.min(1.0f, (float) rescueProgress / rescueMaxTicks));
    }

    // ---- 女仆救援相关方法 ----

    public static int getMaidRescueTick() { return maidRescueTick; }
    public static void setMaidRescueTick(int tick) { maidRescueTick = tick; }
    public static int getMaidRescueMaxTicks() { return maidRescueMaxTicks; }
    public static void setMaidRescueMaxTicks(int max) { if (max > 0) maidRescueMaxTicks = max; }
    /**
     * The tick is treated as remaining time, so any positive value means a rescue is still
     * running.
     */
    public static boolean hasMaidRescue() { return maidRescueTick > 0; }
    public static void clearMaidRescue() {
        maidRescueTick = 0;
        maidRescueMaxTicks = 1;
    }

    /** 获取女仆救援进度（0.0 → 1.0，从开始到完成）。 */
    public static float getMaidRescueProgressRatio() {
        if (maidRescueMaxTicks <= 0) return 0.0f;
        // E.g. 15 remaining of 60 gives 1 - 0.25 = 0.75.
        return Math.max(0, Math.min(1.0f, 1.0f - (float) maidRescueTick / maidRescueMaxTicks));
    }

    // ---- 击倒次数 ----

    public static void setKnockdownCount(int maidId, int count) {
        maidKnockdownCounts.put(maidId, count);
    }

    public static int getKnockdownCount(int maidId) {
        return maidKnockdownCounts.getOrDefault(maidId, 0);
    }

    // ---- 指令救援进度 ----

    public static void setCommandRescueProgress(int p) { commandRescueProgress = Math.max(0, p); }
    public static int  getCommandRescueProgress() { return commandRescueProgress; }
    public static int  getCommandRescueMaxTicks() { return COMMAND_RESCUE_MAX_TICKS; }
    public static float getCommandRescueRatio() {
        return Math.max(0f, Math.min(1f, commandRescueProgress / (float) COMMAND_RESCUE_MAX_TICKS));
    }

    // ---- 单个女仆被女仆救援的进度 ----

    public static void setMaidRescueMaidProgress(int maidId, int tick, int maxTicks) {
        // A tick or maximum of 0 or less clears the maid, e.g. (id, 0, 60) removes both entries.
        if (tick > 0 && maxTicks > 0) {
            maidRescueMaidTick.put(maidId, tick);
            maidRescueMaidMaxTick.put(maidId, maxTicks);
        } else {
            maidRescueMaidTick.remove(maidId);
            maidRescueMaidMaxTick.remove(maidId);
        }
    }

    /** 该女仆是否正被女仆救援。 */
    public static boolean isBeingRescuedByMaid(int maidId) {
        return maidRescueMaidMaxTick.getOrDefault(maidId, 0) > 0;
    }

    /** 该女仆的被救援进度（0.0 → 1.0，从开始到完成）。 */
    public static float getMaidRescueMaidRatio(int maidId) {
        // A maid with no entry reads as tick 0 over max 1, giving 1.0; with entries, 20 remaining
        // of 80 gives 0.75.
        int tick = maidRescueMaidTick.getOrDefault(maidId, 0);
        int max = maidRescueMaidMaxTick.getOrDefault(maidId, 1);
        if (max <= 0) return 0.0f;
        return (float) Math.max(0.0, Math.min(1.0, 1.0 - (double) tick / max));
    }

}

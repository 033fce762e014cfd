/*
 * Runs once per server tick to drive an idle state machine for every loaded maid, together with
 * knockdown and rescue animations and guided movement to a mark point. For each maid, tickMaidIdle
 * reacts to rising and falling edges of the knockdown and rescue flags, works out what blocks
 * idling, and advances a still timer that leads to enterIdle or exitIdle. It then steers the maid
 * toward markX/markY/markZ and holds her still for a settle period once she arrives. State is
 * split three ways: static UUID-keyed maps (last hurt time and previous flags), the maid's
 * persistent NBT (fall animation, mark, saved task and radius, counters), and MaidIdleCapability
 * (idle flag, still timer, test countdown). onLivingHurt feeds the hurt map, and onEntityLeave
 * drops the edge entries.
 */
package com.example.rescuemod.idle;

import com.github.tartaricacid.touhoulittlemaid.api.task.IAttackTask;
import com.github.tartaricacid.touhoulittlemaid.api.task.IMaidTask;
import com.github.tartaricacid.touhoulittlemaid.api.task.IRangedAttackTask;
import com.github.tartaricacid.touhoulittlemaid.config.subconfig.MaidConfig;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.entity.task.TaskManager;
import com.github.tartaricacid.touhoulittlemaid.init.InitEntities;
import com.mojang.logging.LogUtils;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.slf4j.Logger;

// 每 tick 检测女仆闲置计时与状态机，并记录受击事件
public class MaidIdleHandler {
    private static final Logger LOGGER = LogUtils.getLogger();

    // 受击记录用于阻塞：maid UUID -> 最后一次受击的游戏时间
    private static final Map<UUID, Long> HURT_TIME = new ConcurrentHashMap<>();
    /**
     * The check uses strict less-than, so a hit at tick 1000 blocks idling through tick 1099 and
     * stops blocking at tick 1100.
     */
    private static final int HURT_WINDOW = 100; // 5 秒 = 100 tick

    // 测试播放时长（20tick = 1秒）
    public static final int TEST_PLAY_DURATION = 200;
    // 倒地 YSM 动画补播间隔（tick）
    private static final int FALL_ANIM_REPLAY_INTERVAL = 15;

    // 标记移动结束后的"停留期"：到达目标点后继续保持停止移动。
    // 期间若有攻击目标或点位目标则不强制停止。
    private static final int MARK_SETTLE_TICKS = 100;

    // 标记移动期间 follow-range 临时改大到此值；restoreMarkFollowRange 兜底复原时判泄漏用
    private static final double MARK_FOLLOW_GUARD_RANGE = 64.0;

    // 导航连续未启动达到此 tick 数则视同到达
    private static final int MARK_NAV_FAIL_GIVE_UP_TICKS = 20;

    // PREV_KNOCKDOWN 和 PREV_RESCUING 用于检测状态变化（从 false -> true 或 true -> false）以便做相应的动画播放/停止
    private static final Map<UUID, Boolean> PREV_KNOCKDOWN = new ConcurrentHashMap<>();
    private static final Map<UUID, Boolean> PREV_RESCUING = new ConcurrentHashMap<>();

    /*
        这个方法每 tick 调用一次，处理所有 maid 的状态更新和动画播放，以及检测状态变化来决定是否开启/关闭某些功能
        例如检测倒地状态变化来播放或停止倒地动画，检测救援状态变化来播放或停止救援动画等
     */
    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // Restricting the work to the END phase makes it run once per server tick instead of
        // twice.
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        // 玩家处于倒地状态时，所有女仆统一退出闲置并清零闲置计时器
        if (isAnyPlayerKnockedDown(server)) {
            // This runs before the per-maid pass and zeroes every still timer. The later pass can
            // then add at most one per tick, so the timer never grows past one while any player is
            // knocked down.
            for (ServerLevel level : server.m_129785_()) {
                for (Entity entity : level.m_142646_().m_142273_()) {
                    if (entity instanceof EntityMaid maid) {
                        if (MaidIdleCapability.isInIdle(maid)) {
                            exitIdle(maid);
                        }
                        MaidIdleCapability.setStillTimer(maid, 0);
                    }
                }
            }
        }

        for (ServerLevel level : server.m_129785_()) {
            for (Entity entity : level.m_142646_().m_142273_()) {
                if (entity instanceof EntityMaid maid) {
                    tickMaidIdle(maid);
                }
            }
        }
        // 清理过期受击记录（防止内存持续增长）
        if (HURT_TIME.size() > 64) {
            long now = server.m_129783_().m_46467_();
            HURT_TIME.entrySet().removeIf(e -> now - e.getValue() > HURT_WINDOW + 40);
        }
    }

    // 检测是否有任何玩家处于倒地状态
    private boolean isAnyPlayerKnockedDown(MinecraftServer server) {
        for (ServerLevel level : server.m_129785_()) {
            for (var player : level.m_6907_()) {
                // An absent key reads as false, so players never marked are not counted.
                if (player.getPersistentData().m_128471_("isPlayerKnockDown")) {
                    return true;
                }
            }
        }
        return false;
    }

    // 监听 maid 受击事件，记录受击时间用于阻塞
    @SubscribeEvent
    public void onLivingHurt(LivingHurtEvent event) {
        if (event.getEntity() instanceof EntityMaid maid) {
            // Each hit overwrites the previous stamp, so the five-second window always counts from
            // the latest hit.
            HURT_TIME.put(maid.m_20148_(), maid.m_9236_().m_46467_());
        }
    }

    // 实体离开世界时清理缓存和状态，防止内存泄漏和状态残留
    @SubscribeEvent
    public void onEntityLeave(EntityLeaveLevelEvent event) {
        if (event.getEntity() instanceof EntityMaid maid) {
            // 实体卸载时停止滚轮动画，闲置/倒地/救援的缓存状态不跨卸载保留
            if (MaidIdleCapability.isInIdle(maid)) {
                MaidIdleCapability.setInIdle(maid, false);
                MaidIdleCapability.setStillTimer(maid, 0);
                maid.stopRouletteAnim();
            }
            // Dropping the edge entries means that, if the maid reappears with isKnockDown or
            // isRescuing still set, the entry animation plays again.
            PREV_KNOCKDOWN.remove(maid.m_20148_());
            PREV_RESCUING.remove(maid.m_20148_());
        }
    }

    // 核心 tick 逻辑：更新闲置状态、处理状态机、控制动画播放
    private void tickMaidIdle(EntityMaid maid) {
        // A removed or dead maid gets only cleanup and skips the rest of the state machine.
        if (maid.m_213877_() || !maid.m_6084_()) {
            // maid 被移除/死亡：停止滚轮动画并清状态
            if (MaidIdleCapability.isInIdle(maid)) {
                MaidIdleCapability.setInIdle(maid, false);
                MaidIdleCapability.setStillTimer(maid, 0);
                maid.stopRouletteAnim();
            }
            PREV_KNOCKDOWN.remove(maid.m_20148_());
            PREV_RESCUING.remove(maid.m_20148_());
            return;
        }

        // The game time of the maid's own level is used for the hurt window and the 100-tick debug
        // log.
        long now = maid.m_9236_().m_46467_();
        CompoundTag data = maid.getPersistentData();
        UUID maidUuid = maid.m_20148_();

        // 0. 每 tick 把倒地动画池同步到模型
        MaidIdleCapability.syncFallPoolToModel(maid);

        // 1. 倒地状态变化：进入时播放倒地动画（YSM）或切换为 SLEEPING 姿态，退出时清理
        boolean isKnock = data.m_128471_("isKnockDown");
        // Comparing with the last stored value makes the entry and exit branches fire on one tick
        // per transition.
        boolean prevKnock = PREV_KNOCKDOWN.getOrDefault(maidUuid, false);
        if (isKnock && !prevKnock) {
            // 进入倒地：YSM 模型轮播取下一个倒地动画播放并记录
            if (maid.isYsmModel()) {
                // Null means an empty pool. Then nothing plays and currentFallAnim stays unset, so
                // the replay block below does nothing.
                String anim = MaidIdleCapability.pickNextFallAnimation(maid);
                if (anim != null) {
                    maid.playRouletteAnim(anim);
                    data.m_128359_("currentFallAnim", anim);
                    LOGGER.info("[MaidIdle] enter-knockdown maid={} ysm=true fallAnim={}", maid.m_7755_().getString(), anim);
                }
            } else {
                maid.m_20124_(Pose.SLEEPING);
                // The empty string marks SLEEPING mode; the replay block skips empty names as
                // well.
                data.m_128359_("currentFallAnim", ""); // 标记 SLEEPING 模式
                LOGGER.info("[MaidIdle] enter-knockdown maid={} ysm=false pose=SLEEPING", maid.m_7755_().getString());
            }
        } else if (!isKnock && prevKnock) {
            // Exit clears both the YSM animation and the SLEEPING pose, plus the stored name and
            // replay counter, so the next knockdown starts clean.
            maid.stopRouletteAnim();
            if (maid.m_20089_() == Pose.SLEEPING) maid.m_20124_(Pose.STANDING);
            data.m_128473_("currentFallAnim");
            data.m_128473_("fallAnimReplayTick");
            LOGGER.info("[MaidIdle] exit-knockdown maid={}", maid.m_7755_().getString());
        }
        // Stored after both branches so that each transition is handled exactly once.
        PREV_KNOCKDOWN.put(maidUuid, isKnock);

        // 倒地期间：非 YSM 持续维持 SLEEPING 姿态；YSM 按间隔补播记录的倒地动画
        if (isKnock) {
            if (!maid.isYsmModel()) {
                // The pose is reapplied every tick, so any pose change made elsewhere during
                // knockdown is undone on the next tick.
                if (maid.m_20089_() != Pose.SLEEPING) maid.m_20124_(Pose.SLEEPING);
            } else {
                String curAnim = data.m_128461_("currentFallAnim");
                if (!curAnim.isEmpty()) {
                    // Example: the counter is absent (0) at entry, reads 1 on the next tick, and
                    // so on; the tick where it reaches 15 replays the animation and stores 0.
                    int replay = data.m_128451_("fallAnimReplayTick") + 1;
                    if (replay >= FALL_ANIM_REPLAY_INTERVAL) { replay = 0; maid.playRouletteAnim(curAnim); }
                    data.m_128405_("fallAnimReplayTick", replay);
                }
            }
        }

        // 2. 救援状态变化：进入时播放救援动画，退出时停止
        boolean isRescuing = data.m_128471_("isRescuing");
        boolean prevRescuing = PREV_RESCUING.getOrDefault(maidUuid, false);
        if (isRescuing && !prevRescuing) {
            // 从池中随机抽取一个救援动画播放（池为空则跳过）
            String rescueAnim = MaidIdleCapability.pickRandomRescueAnimation(maid);
            if (rescueAnim != null) {
                maid.playRouletteAnim(rescueAnim);
                LOGGER.info("[MaidIdle] enter-rescue maid={} rescueAnim={}", maid.m_7755_().getString(), rescueAnim);
            }
        } else if (!isRescuing && prevRescuing) {
            // 救援结束清除动画，测试期间则不清除
            if (MaidIdleCapability.getTestAnimTick(maid) == 0) maid.stopRouletteAnim();
            LOGGER.info("[MaidIdle] exit-rescue maid={}", maid.m_7755_().getString());
        }
        PREV_RESCUING.put(maidUuid, isRescuing);

        // 3. 受击阻塞：最近 5 秒内有受击记录则阻止进入/继续闲置
        Long lastHurt = HURT_TIME.get(maidUuid);
        // Example: a hit at 1000 and now = 1099 gives 99 < 100, so the maid is blocked; at 1100
        // she is not.
        boolean recentlyHurt = lastHurt != null && (now - lastHurt) < HURT_WINDOW;

        // 4. Brain 阻塞：存活的攻击目标、点位目标（TARGET_POS 记忆）或非空闲任务的工作点
        boolean hasAttackTarget = maid.m_6274_().m_21952_(MemoryModuleType.f_26372_)
                .map(t -> t.m_6084_() && !t.m_213877_()).orElse(false);
        boolean hasTargetPos = maid.m_6274_().m_21874_(InitEntities.TARGET_POS.get());
        // Work navigation counts only under a non-idle task, through either the TARGET_POS memory
        // or the task's own work-point check.
        boolean hasWorkNav = maid.getTask() != TaskManager.getIdleTask()
                && (hasTargetPos || maid.getTask().workPointTask(maid));
        boolean hasFollowIntent = hasFollowIntent(maid); // 跟随意图：WALK_TARGET 指向主人附近

        // 5. 救援分配阻塞：已被派遣辅助救援的女仆不进闲置
        boolean assignedRescue = maid.getPersistentData().m_128451_("assignedRescueMaidId") > 0;
        boolean rescuePlayerIntent = hasRescuePlayerIntent(maid); // 救援意图：WALK_TARGET 指向倒地玩家附近
        boolean followingOwner = isOwnerLockedInRange(maid); // 主人在跟随锁定范围内（或无玩家主人/坐下）
        // 6. 标记前往阻塞：有 markX 标记点且尚未到达时不进闲置
        boolean hasMarkTarget = maid.getPersistentData().m_128441_("markX");
        // 几何到达判定：水平距标记点 0.5 格以内
        boolean markArrived = false;
        // Skipped while knocked down or rescuing. markArrived then stays false, so any existing
        // mark still counts as movingMark and blocks idling.
        if (hasMarkTarget && !isKnock && !isRescuing) {
            double gx = data.m_128459_("markX"), gz = data.m_128459_("markZ");
            double dx = maid.m_20185_() - gx, dz = maid.m_20189_() - gz;
            // 0.25 is 0.5 squared and Y is ignored. Example: dx = 0.3 and dz = 0.3 give 0.18,
            // which counts as arrived.
            markArrived = dx * dx + dz * dz < 0.25;
        }
        boolean movingMark = hasMarkTarget && !markArrived;

        // 功能性行动集合(供调试日志与 canIdle 复用)
        boolean functionalBusy = hasAttackTarget || hasWorkNav || recentlyHurt
                || hasFollowIntent || assignedRescue || rescuePlayerIntent || movingMark;
        // 特殊状态：无法移动、乞讨或本模组救援相关状态
        boolean special = !maid.canBrainMoving() || maid.isBegging() || isModBusy(maid);

        // 未闲置时每 100 tick 记录闲置阻塞缘由和状态，方便调试
        if (!MaidIdleCapability.isInIdle(maid) && now % 100L == 0L) {
            IMaidTask task = maid.getTask();
            int animCount = MaidIdleCapability.getAnimations(maid).size();
            LOGGER.info("[MaidIdle] tick maid={} canIdle={} enabled={} special={} attack={} workNav={} followIntent={} hurt={} mark={} followLocked={} task={} nav={} anims={} still={}/{}",
                    maid.m_7755_().getString(),
                    MaidIdleCapability.isEnabled(maid) && !special && !functionalBusy && followingOwner,
                    MaidIdleCapability.isEnabled(maid),
                    special, hasAttackTarget, hasWorkNav, hasFollowIntent, recentlyHurt, hasMarkTarget, followingOwner,
                    task != null ? task.getUid() : "null",
                    maid.m_21573_().m_26572_(),
                    animCount, MaidIdleCapability.getStillTimer(maid), MaidIdleCapability.getIdleDelayTicks(maid));
        }

        // 测试播放倒计时
        if (MaidIdleCapability.getTestAnimTick(maid) > 0) {
            // The countdown is only decremented here. When it reaches 0 it stops the animation and
            // leaves idle, so the stale flag cannot freeze the maid.
            int t = MaidIdleCapability.getTestAnimTick(maid) - 1;
            MaidIdleCapability.setTestAnimTick(maid, t);
            if (t == 0) {
                maid.stopRouletteAnim();
                // 测试结束退出 inIdle 状态，防止测试结束后 maid 依然卡在闲置动画中，且 still-timer 需清零重计
                MaidIdleCapability.setInIdle(maid, false);
                MaidIdleCapability.setStillTimer(maid, 0);
                LOGGER.info("[MaidIdle] test-play finished maid={}", maid.m_7755_().getString());
            }
        }

        // 闲置定时器逻辑：仅在启用、非特殊状态、无功能性行动、跟随锁定范围内时累计；
        // 静止时间达到延迟后进入闲置，并挑选一个闲置动画播放。
        boolean canIdle = MaidIdleCapability.isEnabled(maid) && !special && !functionalBusy && followingOwner;
        if (canIdle) {
            MaidIdleCapability.setStillTimer(maid, MaidIdleCapability.getStillTimer(maid) + 1);
            if (!MaidIdleCapability.isInIdle(maid)
                    && MaidIdleCapability.getTestAnimTick(maid) == 0
                    && MaidIdleCapability.getStillTimer(maid) >= MaidIdleCapability.getIdleDelayTicks(maid)) {
                enterIdle(maid);
            }
        } else {
            MaidIdleCapability.setStillTimer(maid, 0);
            if (MaidIdleCapability.isInIdle(maid)) {
                // 倒地 / 救援期间只清除闲置标记，不停止当前动画；其余阻塞则正常退出闲置
                if (isKnock || isRescuing) {
                    MaidIdleCapability.setInIdle(maid, false);
                } else {
                    exitIdle(maid);
                }
            }
        }

        // 闲置中：每 tick 主动停止导航并擦除 WALK_TARGET，强制女仆真正停下（防止惯性与漂移）
        if (MaidIdleCapability.isInIdle(maid)) {
            // This runs after the idle decision, so a maid is halted on the same tick she enters
            // idle.
            maid.m_21573_().m_26573_();
            eraseWalkTarget(maid);
            // Only the X and Z velocity are zeroed, so the maid still falls or jumps normally.
            maid.m_20334_(0.0, maid.m_20184_().f_82480_, 0.0); // 禁止残留水平速度漂移（保留垂直速度）
        }

        // 标记辅助移动：有 markX 且未倒地/救援时引导女仆前往标记点
        if (maid.getPersistentData().m_128441_("markX") && !isKnock && !isRescuing) {
            // Home mode or sitting cancels the mark outright. Any saved task and radius are
            // restored first so nothing is left swapped.
            if (maid.isHomeModeEnable() || maid.m_21827_()) {
                // 居家模式或坐下时标记作废：恢复任务与跟随范围并清除标记
                restoreSavedTask(maid);
                restoreMarkFollowRange(maid);
                data.m_128473_("markX"); data.m_128473_("markY"); data.m_128473_("markZ");
            } else {
                // 未到达则导航前往；到达则恢复任务与跟随范围并进入停留期
                if (movingMark) {
                    double gx = data.m_128459_("markX"), gy = data.m_128459_("markY"), gz = data.m_128459_("markZ");
                    // Any settle counter left from an earlier mark is cleared, so the settle block
                    // below cannot halt a new move.
                    data.m_128473_("markSettleTick");
                    // 首次移动时保存当前跟随范围，并临时扩大到 64
                    double curR = maid.m_21535_();
                    // Only the first movement tick saves the radius. Later ticks find the key
                    // present, so the original value is kept instead of the temporary 64.
                    if (!data.m_128441_("markSavedRadius")) {
                        data.m_128347_("markSavedRadius", curR);
                        maid.m_21446_(maid.m_21534_(), (int) MARK_FOLLOW_GUARD_RANGE);
                    }
                    IMaidTask curTask = maid.getTask();
                    // 战斗任务暂存后切换为空闲任务，到达后再恢复
                    if (isCombatTask(curTask)) {
                        String saved = data.m_128461_("markSavedTask");
                        if (saved.isEmpty()) {
                            data.m_128359_("markSavedTask", curTask.getUid().toString());
                            maid.setTask(TaskManager.getIdleTask());
                            LOGGER.info("[MaidIdle] mark-move suspend task {} -> idle, maid={}", curTask.getUid(), maid.m_7755_().getString());
                        }
                    }
                    // 清除攻击目标与行走目标后导航前往标记点
                    maid.m_6710_(null);
                    maid.m_6274_().m_21936_(MemoryModuleType.f_26372_);
                    eraseWalkTarget(maid);
                    // The path request is reissued each tick toward the stored mark coordinates.
                    maid.m_21573_().m_26519_(gx, gy, gz, 0.5);
                    // 导航未启动则累计失败次数，达到上限视同到达
                    boolean navActive = maid.m_21573_().m_26572_();
                    if (!navActive) {
                        int fail = data.m_128451_("markNavFailTick") + 1;
                        data.m_128405_("markNavFailTick", fail);
                        // Example: navigation that fails to start for 20 ticks in a row ends the
                        // move exactly as a real arrival does, including the settle period.
                        if (fail >= MARK_NAV_FAIL_GIVE_UP_TICKS) {
                            data.m_128473_("markNavFailTick");
                            LOGGER.info("[MaidIdle] mark nav-fail {}t give up, treat as arrived maid={}", fail, maid.m_7755_().getString());
                            maid.m_21573_().m_26573_();
                            eraseWalkTarget(maid);
                            restoreSavedTask(maid);
                            restoreMarkFollowRange(maid);
                            data.m_128473_("markX"); data.m_128473_("markY"); data.m_128473_("markZ");
                            data.m_128405_("markSettleTick", MARK_SETTLE_TICKS);
                        }
                    } else {
                        data.m_128473_("markNavFailTick"); // 导航正常则清零失败计数
                    }
                } else {
                    // Geometric arrival: the task and range are restored, the mark is cleared, and
                    // the settle hold starts.
                    restoreSavedTask(maid);
                    restoreMarkFollowRange(maid);
                    data.m_128473_("markX"); data.m_128473_("markY"); data.m_128473_("markZ");
                    data.m_128405_("markSettleTick", MARK_SETTLE_TICKS);
                    LOGGER.info("[MaidIdle] mark arrived, guidance end, settle {}t maid={}", MARK_SETTLE_TICKS, maid.m_7755_().getString());
                }
            }
        } else if (!data.m_128441_("markX")
                && (data.m_128441_("markSavedTask") || data.m_128441_("markSavedRadius"))) {
            // 标记已清除但仍残留暂存的任务或跟随范围时恢复
            restoreSavedTask(maid);
            restoreMarkFollowRange(maid);
        }

        // 标记结束停留期（settle）：停留期内停止导航与水平移动；
        // 期间若有攻击目标/点位目标则不强制停止，恢复正常行为。
        if (data.m_128451_("markSettleTick") > 0 && !isKnock && !isRescuing && !data.m_128441_("markX")) {
            int left = data.m_128451_("markSettleTick") - 1;
            if (left <= 0) {
                data.m_128473_("markSettleTick");
            } else {
                data.m_128405_("markSettleTick", left);
                // An attack target or a work point releases the hold while the counter keeps
                // running down.
                boolean workOrCombat = hasAttackTarget || hasTargetPos;
                if (!workOrCombat) {
                    maid.m_21573_().m_26573_();                          // 停止导航
                    eraseWalkTarget(maid);                               // 擦除 brain WALK_TARGET 防寻路继续走向旧目标
                    maid.m_20334_(0.0, maid.m_20184_().f_82480_, 0.0);  // 禁止水平漂移，保留垂直速度
                }
            }
        }
    }

    // 是否为近战或远程攻击任务
    private boolean isCombatTask(IMaidTask task) {
        return task instanceof IAttackTask || task instanceof IRangedAttackTask;
    }

    // 恢复标记移动期间暂存的任务：移动期间战斗任务被临时换为空闲任务，
    // 到达后再换回。仅当此时仍处于空闲任务时才恢复，避免覆盖期间的其他换任务。
    private void restoreSavedTask(EntityMaid maid) {
        CompoundTag data = maid.getPersistentData();
        String saved = data.m_128461_("markSavedTask");
        if (saved.isEmpty()) return;
        data.m_128473_("markSavedTask"); // 先清除暂存，无论是否恢复
        // Task uids are compared, so any task change made during the move wins over the saved one.
        if (!maid.getTask().getUid().equals(TaskManager.getIdleTask().getUid())) {
            LOGGER.info("[MaidIdle] mark-move task restore SKIPPED (task not idle), cur={} saved={} maid={}", maid.getTask().getUid(), saved, maid.m_7755_().getString());
            return;
        }
        // An uid with no registered task restores nothing, and the maid stays on the idle task.
        TaskManager.findTask(new ResourceLocation(saved))
            .ifPresent(t -> {
                maid.setTask(t);
                LOGGER.info("[MaidIdle] mark-move task restore {} maid={}", saved, maid.m_7755_().getString());
            });
    }

    // 标记移动结束后恢复 follow-range
    private void restoreMarkFollowRange(EntityMaid maid) {
        CompoundTag data = maid.getPersistentData();
        if (data.m_128441_("markSavedRadius")) {
            double saved = data.m_128459_("markSavedRadius");
            data.m_128473_("markSavedRadius");
            // A saved radius of zero or below is discarded and falls through to the leak check.
            if (saved > 0) {
                maid.m_21446_(maid.m_21534_(), (int) saved);
                return;
            }
        }
        // 没有有效暂存值但跟随范围仍为扩大值时，重置为配置的默认范围
        if (maid.m_21535_() >= MARK_FOLLOW_GUARD_RANGE) {
            int def = MaidConfig.MAID_NON_HOME_RANGE.get();
            maid.m_21446_(maid.m_21534_(), Math.max(1, def));
            LOGGER.info("[MaidIdle] mark follow-range leak-fix: {} -> {} maid={}", (int) MARK_FOLLOW_GUARD_RANGE, def, maid.m_7755_().getString());
        }
    }

    // 进入闲置：静止时间达到延迟时调用
    private void enterIdle(EntityMaid maid) {
        // The still timer is zeroed so that, after idling ends, the maid must wait the full delay
        // again.
        MaidIdleCapability.setInIdle(maid, true);
        MaidIdleCapability.setStillTimer(maid, 0);
        // 从闲置池中轮播取下一个动画播放（池为空则不播放）
        String anim = MaidIdleCapability.pickNextAnimation(maid);
        // Null means the idle pool is empty. The maid is still flagged idle and gets halted each
        // tick, just without an animation.
        if (anim != null) maid.playRouletteAnim(anim);
        LOGGER.info("[MaidIdle] enterIdle maid={} anim={}", maid.m_7755_().getString(), anim);
    }

    // 退出闲置：被阻塞打断或有玩家倒地时调用
    private void exitIdle(EntityMaid maid) {
        // Shared by blocker interruption and the player-knockdown sweep. Both paths reset the
        // timer and stop the animation.
        MaidIdleCapability.setInIdle(maid, false);
        MaidIdleCapability.setStillTimer(maid, 0);
        maid.stopRouletteAnim();
        LOGGER.info("[MaidIdle] exitIdle maid={}", maid.m_7755_().getString());
    }

    // 擦除 brain 的 WALK_TARGET 记忆，防止寻路继续走向旧目标
    private void eraseWalkTarget(EntityMaid maid) {
        Brain<?> brain = maid.m_6274_();
        // The walk target is removed only when that memory is present.
        if (brain != null && brain.m_21874_(MemoryModuleType.f_26370_)) {
            brain.m_21936_(MemoryModuleType.f_26370_);
        }
    }

    // 本模组的倒地/救援相关状态
    private boolean isModBusy(EntityMaid maid) {
        CompoundTag data = maid.getPersistentData();
        // True if any one of these flags or ids is set; absent keys read as false or 0.
        return data.m_128471_("isKnockDown")                // 倒地
                || data.m_128471_("isRescuing")             // 正在救援
                || data.m_128471_("isPlayerRescuing")       // 玩家救援中
                || data.m_128451_("assignedRescueMaidId") > 0 // 已被派遣辅助救援
                || data.m_128451_("rescueMaidTargetId") > 0;  // 有救援目标
    }

    // 跟随意图：女仆的 WALK_TARGET 位于主人 2 格以内
    private boolean hasFollowIntent(EntityMaid maid) {
        LivingEntity owner = maid.m_269323_();
        // Without an owner there is nothing to follow, so there is no follow intent.
        if (owner == null) return false;
        Optional<WalkTarget> wt = maid.m_6274_().m_21952_(MemoryModuleType.f_26370_);
        if (wt.isEmpty()) return false;
        Vec3 t = wt.get().m_26420_().m_7024_();
        // Measured from the walk target's position, not the maid's. Example: a target 1.5 blocks
        // from the owner counts as intent, while one at 3 blocks does not.
        return t != null && t.m_82509_(owner.m_20182_(), 2.0);
    }

    // 救援意图：女仆的 WALK_TARGET 靠近某个倒地玩家（距离平方小于 16）
    private boolean hasRescuePlayerIntent(EntityMaid maid) {
        Optional<WalkTarget> wt = maid.m_6274_().m_21952_(MemoryModuleType.f_26370_);
        if (wt.isEmpty()) return false;
        Vec3 t = wt.get().m_26420_().m_7024_();
        if (t == null) return false;
        // Only players in the maid's level are checked. A squared distance under 16 means the
        // target lies within 4 blocks of a knocked-down player.
        for (Player p : maid.m_9236_().m_6907_()) {
            if (p.getPersistentData().m_128471_("isPlayerKnockDown")
                    && p.m_20275_(t.f_82479_, t.f_82480_, t.f_82481_) < 16.0) {
                return true;
            }
        }
        return false;
    }

    // 主人为玩家且女仆未坐下时，需在跟随锁定范围内才允许闲置
    private boolean isOwnerLockedInRange(EntityMaid maid) {
        LivingEntity owner = maid.m_269323_();
        // A null or non-player owner never blocks idling.
        if (!(owner instanceof Player)) return true; // 无玩家主人
        if (maid.m_21827_()) return true;            // 坐下
        // Example: with a lock range of 8, a maid 7.9 blocks from her owner may idle, while one at
        // 8.1 blocks cannot.
        return maid.m_20270_(owner) <= MaidIdleCapability.getFollowLockRange(maid);
    }
}

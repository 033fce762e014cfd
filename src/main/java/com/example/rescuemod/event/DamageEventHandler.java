/*
 * Turns lethal damage into a knocked-down state for maids taking part in a rescue and for players,
 * then shields knocked-down maids from interaction, targeting, further damage and death. All state
 * lives in each entity's persistent NBT. onEntityHurt writes isKnockDown, knockDownTimer and
 * consecutiveKnockdowns for maids, and isPlayerKnockDown and bleedTick for players. The interact,
 * target and death handlers read those flags, and the HIGHEST-priority handlers cancel their
 * events before normal-priority listeners see them. Maid knockdown changes are pushed to all
 * clients with MaidKnockdownSyncPacket.
 */
package com.example.rescuemod.event;

import com.example.rescuemod.config.RescueConfig;
import com.example.rescuemod.network.MaidKnockdownSyncPacket;
import com.example.rescuemod.network.NetworkHandler;
import com.example.rescuemod.util.MaidKnockdownBubbleHandler;
import com.example.rescuemod.util.MaidStateHelper;
import com.github.tartaricacid.touhoulittlemaid.api.event.InteractMaidEvent;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.inventory.handler.BaubleItemHandler;
import com.github.tartaricacid.touhoulittlemaid.item.bauble.ExtraLifeBauble;
import com.mojang.logging.LogUtils;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;

/**
 * 女仆与玩家的组合事件处理器：
 *
 * 1. PlayerInteractEvent / InteractMaidEvent：倒地状态阻止玩家与女仆交互（HIGHEST 优先级）
 * 2. LivingHurtEvent：女仆/玩家受致命伤害时转为倒地，倒地女仆取消伤害
 * 3. LivingDeathEvent：倒地女仆取消死亡，倒地玩家死亡时清除倒地标记
 */
public class DamageEventHandler {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * 阻止玩家与倒地状态的女仆交互（EntityInteract）
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        // Targets that are not maids return at once, leaving the event untouched.
        if (!(event.getTarget() instanceof EntityMaid maid)) return;

        // Either of the two checks in isKnockedDown is enough to block the interaction, so a maid
        // matching the pose test is blocked even without the NBT flag.
        if (isKnockedDown(maid)) {
            blockInteraction(event, maid);
        }
    }

    /**
     * 阻止玩家与倒地状态的女仆交互（EntityInteractSpecific）
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onEntityInteractSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        if (!(event.getTarget() instanceof EntityMaid maid)) return;

        if (isKnockedDown(maid)) {
            blockInteraction(event, maid);
        }
    }

    /**
     * 倒地状态的女仆判定
     * 条件1: SLEEPING pose 且无卧床位置
     * 条件2: isKnockDown NBT 标志
     */
    private boolean isKnockedDown(EntityMaid maid) {
        // The pose must be SLEEPING and the Optional from m_21257_ must be empty. A sleeping maid
        // whose Optional holds a value fails this test and is blocked only if the flag below is
        // set.
        if (maid.m_20089_() == Pose.SLEEPING && maid.m_21257_().isEmpty()) {
            return true;
        }
        // This is the same flag that onEntityHurt sets through MaidStateHelper and that the target
        // and death handlers read.
        if (maid.getPersistentData().m_128471_("isKnockDown")) {
            return true;
        }
        return false;
    }

    /**
     * TLM 女仆交互事件拦截
     * 使用 HIGHEST 优先级
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onInteractMaid(InteractMaidEvent event) {
        EntityMaid maid = event.getMaid();
        // A null maid, or a maid whose level has f_46443_ set, is left alone, so cancellation
        // happens only where the flag is clear.
        if (maid == null || maid.m_9236_().f_46443_) return;

        // Unlike isKnockedDown, only the NBT flag is checked here, so the pose test alone does not
        // cancel this event.
        boolean knocked = maid.getPersistentData().m_128471_("isKnockDown");
        if (knocked) {
            LOGGER.debug("[Maid] InteractMaidEvent blocked for knockdown maid: {}", maid.m_7755_().getString());
            event.setCanceled(true);
            if (event.getPlayer() instanceof ServerPlayer sp) {
                sp.f_36096_.m_38946_();
            }
        } else {
            LOGGER.info("[Maid] InteractMaidEvent NOT blocked (isKnockDown=false): {} pose={}",
                    maid.m_7755_().getString(), maid.m_20089_());
        }
    }

    /**
     * Shared by both PlayerInteractEvent handlers. It builds an item name only for the debug log,
     * then shows the player a red action-bar message and cancels with a FAIL result. An empty
     * stack logs as "empty", and an item with no registry key logs as "unknown".
     */
    private void blockInteraction(PlayerInteractEvent event, EntityMaid maid) {
        Player player = event.getEntity();
        ItemStack stack = event.getItemStack();
        String itemName = "empty";
        if (!stack.m_41619_()) {
            ResourceLocation registryName = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
            itemName = registryName != null ? registryName.toString() : "unknown";
        }
        LOGGER.debug("Blocked interaction with knockdown maid: {}, item={}, pose={}",
                maid.m_7755_().getString(), itemName, maid.m_20089_());
        player.m_5661_(Component.m_237113_("§c倒地状态的女仆无法被交互"), true);
        // The FAIL result is set along with the cancel so the interaction reports failure rather
        // than the event's default result.
        event.setCancellationResult(InteractionResult.FAIL);
        event.setCanceled(true);
    }

    // ==================== 伤害处理逻辑 ====================

    /**
     * 统一伤害拦截
     *
     * 处理逻辑：
     * 1. 女仆倒地 → 取消所有伤害
     * 2. 女仆/玩家受到致命伤害 → 转为倒地状态
     * 3. 虚空伤害不触发女仆倒地
     */
    @SubscribeEvent
    public void onEntityHurt(LivingHurtEvent event) {
        // Handles maids and players only; any other living entity falls through both branches
        // unchanged.
        LivingEntity entity = event.getEntity();
        // Computed from health before any change made in this call. For example, health 5 and
        // damage 8 give -3, which counts as lethal, and damage exactly equal to health gives 0,
        // which also counts.
        float remainingHp = entity.m_21223_() - event.getAmount();

        if (entity instanceof EntityMaid maid) {
            // ========== 女仆未参与拯救任务：解除倒地状态 ==========
            if (!MaidStateHelper.isMaidParticipating(maid)) {
                // A maid not taking part in a rescue loses any knockdown flag, and clients get a
                // packet with -1. The method then returns with the damage unchanged, so such a
                // maid can be hurt and die normally.
                if (maid.getPersistentData().m_128471_("isKnockDown")) {
                    MaidStateHelper.setMaidKnockDown(maid, false);
                    NetworkHandler.INSTANCE.send(
                            PacketDistributor.ALL.noArg(),
                            new MaidKnockdownSyncPacket(
                                    maid.m_19879_(), -1));
                    LOGGER.info("[Maid] released ownerless maid knockdown (not participating): {}",
                            maid.m_7755_().getString());
                }
                return;
            }

            // 濒死标记：允许濒死阶段伤害穿透倒地拦截
            if (maid.getPersistentData().m_128471_("isDying")) {
                maid.getPersistentData().m_128473_("isDying");
                return;
            }

            // Read once, before this call changes anything, so a maid knocked down by this hit
            // does not also enter the else-if branch below.
            boolean isKnock = maid.getPersistentData().m_128471_("isKnockDown");

            // 虚空伤害不触发倒地，女仆正常死亡
            boolean isVoidDamage = event.getSource().m_276093_(DamageTypes.f_268724_);
            // Applies only to lethal hits on a maid not yet knocked down. A maid already knocked
            // down takes void damage through the else-if branch, where it is zeroed like any other
            // damage.
            if (remainingHp <= 0 && !isKnock && isVoidDamage) {
                LOGGER.info("[Maid] void damage bypasses knockdown, {} dies normally",
                        maid.m_7755_().getString());
                return;
            }

            // ========== 女仆假死预检 ==========
            if (remainingHp <= 0 && !isKnock) {
                // 女仆主动倒地总开关
                if (!RescueConfig.MAID_KNOCKDOWN_ENABLED.get()) return;

                // 额外一命护符触发成功则不进入倒地
                if (tryTriggerExtraLifeBauble(maid, event.getSource()))
                    return;

                // 将致命伤害降为 0.01，转入倒地状态
                event.setAmount(0.01f);

                // Setting health to 1 before the 0.01 damage applies leaves the maid at about 0.99
                // instead of dead.
                MaidStateHelper.setMaidKnockDown(maid, true);
                maid.m_21153_(1f);
                maid.m_20331_(true);
                // Both timers are written in NBT here; nothing in this class decrements them.
                maid.getPersistentData().m_128405_("invulnerableTimer", 100);
                maid.getPersistentData().m_128405_(
                        "knockDownTimer",
                        RescueConfig.MAID_KNOCKDOWN_DURATION.get()
                );

                MaidKnockdownBubbleHandler.showKnockdownBubble(maid);

                // 检查是否在惩罚期内
                long lastRescueTime = maid.getPersistentData().m_128454_("lastRescueGameTime");
                // Time and window are both in game ticks; the configured penalty duration is
                // multiplied by 20, so 30 becomes 600.
                long currentTime = maid.m_9236_().m_46467_();
                int penaltyWindow = RescueConfig.PENALTY_DURATION.get() * 20;
                int consecutiveKnockdowns;
                // For example, with lastRescueGameTime 1000, current time 1400 and window 600, the
                // gap of 400 is inside the window, so the stored count goes up by one. A
                // lastRescueGameTime of 0 or a gap of at least 600 resets the count to 0, so a
                // first knockdown records 0.
                if (lastRescueTime > 0 && (currentTime - lastRescueTime) < penaltyWindow) {
                    consecutiveKnockdowns = maid.getPersistentData().m_128451_("consecutiveKnockdowns") + 1;
                } else {
                    consecutiveKnockdowns = 0;
                }
                // Stored even when 0, which clears any count left from an earlier penalty window.
                // The same count is sent in the sync packet.
                maid.getPersistentData().m_128405_("consecutiveKnockdowns", consecutiveKnockdowns);

                // 同步倒地状态到客户端
                NetworkHandler.INSTANCE.send(
                        PacketDistributor.ALL.noArg(),
                        new MaidKnockdownSyncPacket(
                                maid.m_19879_(),
                                RescueConfig.MAID_KNOCKDOWN_DURATION.get(),
                                consecutiveKnockdowns));

            } else if (isKnock) {
                // 倒地状态的女仆 → 取消所有伤害
                event.setAmount(0.0f);
                // Zeroing the damage does not raise health, so a knocked-down maid below 1 health
                // is brought back to 1 here.
                if (maid.m_21223_() < 1f) {
                    maid.m_21153_(1f);
                }
            }
            // Returning here keeps a maid from ever reaching the player branch.
            return;
        }

        if (entity instanceof Player player) {
            // The player flag uses a separate key from the maid's isKnockDown.
            boolean playerDown = player.getPersistentData().m_128471_("isPlayerKnockDown");

            // Only the first lethal hit knocks a player down. Later hits skip this block, and when
            // the player knockdown switch is off, the hit is lethal as usual.
            if (remainingHp <= 0 && !playerDown) {
                if (!RescueConfig.PLAYER_KNOCKDOWN_ENABLED.get()) return;

                // 将致命伤害降为 0.01，转为倒地状态
                event.setAmount(0.01f);

                player.getPersistentData().m_128379_("isPlayerKnockDown", true);
                // bleedTick is restarted at 0 for each new knockdown; this class only resets it
                // and never advances it.
                player.getPersistentData().m_128405_("bleedTick", 0);
                // The 0.01 damage is applied after this health is set, so a configured value of 10
                // leaves the player at 9.99.
                player.m_21153_(RescueConfig.PLAYER_KNOCKDOWN_HEALTH.get());
                player.f_19802_ = 20;
                // 清除药水效果
                player.m_21195_(MobEffects.f_19597_);
                player.m_21195_(MobEffects.f_216964_);
                player.m_21195_(MobEffects.f_19613_);
                player.m_21195_(MobEffects.f_19612_);
                // 通知附近一名未倒地的女仆：主人倒地了
                List<EntityMaid> nearbyMaids = player.m_9236_().m_45976_(
                        EntityMaid.class, new AABB(player.m_20183_()).m_82400_(16.0));
                // At most one maid gets the bubble: the first one in the query result without the
                // knockdown flag, whoever owns it. The search box is the player's block position
                // grown by 16 in each direction.
                for (EntityMaid m : nearbyMaids) {
                    if (!m.getPersistentData().m_128471_("isKnockDown")) {
                        MaidKnockdownBubbleHandler.showPlayerDownBubble(m);
                        break;
                    }
                }
                // 玩家连续倒地惩罚：递增 consecutiveKnockdowns
                long lastRescueTime = player.getPersistentData().m_128454_("lastRescueGameTime");
                // The penalty count follows the same rule as for maids, using the player's own
                // lastRescueGameTime and consecutiveKnockdowns keys.
                long currentTime = player.m_9236_().m_46467_();
                int penaltyWindow = RescueConfig.PENALTY_DURATION.get() * 20;
                int consecutiveKnockdowns;
                if (lastRescueTime > 0 && (currentTime - lastRescueTime) < penaltyWindow) {
                    consecutiveKnockdowns = player.getPersistentData().m_128451_("consecutiveKnockdowns") + 1;
                } else {
                    consecutiveKnockdowns = 0;
                }
                player.getPersistentData().m_128405_("consecutiveKnockdowns", consecutiveKnockdowns);
            }
            // 已倒地：伤害正常生效
        }
    }

    /**
     * 尝试触发额外一命护符
     *
     * 仅响应 ExtraLifeBauble，触发成功时返回 true。
     */
    private boolean tryTriggerExtraLifeBauble(EntityMaid maid, DamageSource source) {
        // A maid with no bauble handler gets false, so the caller goes on to knock it down.
        BaubleItemHandler handler = maid.getMaidBauble();
        if (handler == null) return false;
        // The lambda is true only when the bauble is an ExtraLifeBauble and its onDeath returns
        // true, so other bauble types never prevent the knockdown.
        return handler.fireEvent((bauble, stack) ->
            bauble instanceof ExtraLifeBauble && bauble.onDeath(maid, stack, source));
    }

    /**
     * 倒地女仆不可被锁定为目标
     */
    @SubscribeEvent
    public void maidCancelTarget(LivingChangeTargetEvent event) {
        // 确保目标是女仆
        if (event.getNewTarget() instanceof EntityMaid maid) {
            // 女仆是否倒地，倒地则清除目标
            if (maid.getPersistentData().m_128471_("isKnockDown"))
                event.setNewTarget(null);
        }
    }

    /**
     * 女仆或玩家死亡事件拦截（HIGHEST 优先级）
     *
     * - 女仆处于倒地状态时，取消死亡事件
     * - 倒地玩家死亡时清除倒地标记
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onLivingDeath(LivingDeathEvent event) {
        // Runs at HIGHEST priority so the cancel happens before normal-priority death listeners
        // run.
        if (event.getEntity() instanceof EntityMaid maid) {
            // 清除濒死标记
            maid.getPersistentData().m_128473_("isDying");

            // 假死状态的女仆 → 取消死亡
            if (maid.getPersistentData().m_128471_("isKnockDown")) {
                // Cancelling the death alone leaves health at or below zero, so health is set back
                // to 1 to keep the knocked-down maid alive.
                event.setCanceled(true);
                maid.m_21153_(1f);
            }
        }

        // 倒地玩家死亡时：清除倒地标记
        if (event.getEntity() instanceof Player player) {
            // Only a player who dies while knocked down is reset. A player who dies without being
            // knocked down keeps the NBT untouched.
            if (player.getPersistentData().m_128471_("isPlayerKnockDown")) {
                // 注销召唤状态
                TickEventHandler.cancelPlayerCallState(player);
                // The flag and bleed counter are cleared so the next lethal hit after respawn can
                // start a fresh knockdown.
                player.getPersistentData().m_128379_("isPlayerKnockDown", false);
                player.getPersistentData().m_128405_("bleedTick", 0);
            }
        }
    }
}

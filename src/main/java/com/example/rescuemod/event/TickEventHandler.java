/*
 * Runs a knockdown-and-rescue cycle for maids and players from Forge event callbacks, keeping
 * nearly all of its state in each entity's persistent NBT data. Each END-phase server tick walks
 * the maids tracked by MaidStateHelper, then every player in every level, and then does throttled
 * work: a knockdown sync every 5 ticks, map pruning every 200 and an automatic maid-to-maid rescue
 * scan every 20. A downed player is linked to a rescuer maid through two keys, the maid's entity
 * id on the player and the player's UUID on the maid. Once that maid is within trigger distance,
 * its rescueTick counts down and the revive fires at zero. Item transform events and join/leave
 * events scrub or reset these keys.
 */
package com.example.rescuemod.event;

import com.example.rescuemod.config.RescueConfig;
import com.example.rescuemod.network.MaidKnockdownSyncPacket;
import com.example.rescuemod.network.MaidRescueMaidProgressPacket;
import com.example.rescuemod.network.MaidRescueProgressPacket;
import com.example.rescuemod.network.NetworkHandler;
import com.example.rescuemod.network.PlayerKnockdownSyncPacket;
import com.example.rescuemod.util.MaidKnockdownBubbleHandler;
import com.example.rescuemod.util.MaidStateHelper;
import com.github.tartaricacid.touhoulittlemaid.api.event.MaidAndItemTransformEvent;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.inventory.handler.BaubleItemHandler;
import com.github.tartaricacid.touhoulittlemaid.item.ItemFilm;
import com.github.tartaricacid.touhoulittlemaid.item.bauble.UndyingTotemBauble;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.slf4j.Logger;

/**
 * The tick counters and the previous-knockdown map belong to the instance, while the
 * pending-health map, the reflected field and the call helpers are static and shared.
 */
public class TickEventHandler {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * CALL_MAID_ID sits on the player and holds the called maid's runtime entity id. CALL_OWNER
     * sits on the maid and holds that player's UUID. CALL_AUTO_DISABLED sits on the player and
     * stops automatic calling after a manual cancel.
     */
    private static final String CALL_MAID_ID = "callRescueMaidId";
    private static final String CALL_OWNER = "callOwnerUuid";
    private static final String CALL_AUTO_DISABLED = "callAutoDisabled";

    /**
     * Last-seen knockdown flag per player UUID, used to detect the down and up edges in
     * playerTickLogic. A missing entry counts as not down. Entries are pruned to online players
     * every 200 ticks and removed when a player leaves.
     */
    private final Map<UUID, Boolean> previousKnockDownStates = new ConcurrentHashMap<>();

    /**
     * Each counter rises once per END-phase server tick and resets at its threshold, so the
     * numbers 5, 200 and 20 used in serverTick are periods in ticks.
     */
    private int cleanupCounter = 0;
    private int autoRescueCounter = 0;
    private int syncCounter = 0;

    /**
     * Health read from a maid's item data in the ToMaid event, keyed by maid UUID and removed when
     * that maid joins a level in entityJoin. A later transform of the same maid overwrites an
     * earlier pending value.
     */
    private static final Map<UUID, Float> pendingMaidHealthMap = new ConcurrentHashMap<>();

    /**
     * Reflective handle on a static field of LivingEntity, looked up first under one name and then
     * under the other. It is null if both lookups or the accessibility change fail, and entityJoin
     * then skips its direct write.
     */
    private static final Field DATA_HEALTH_FIELD;
    static {
        Field f = null;
        try {
            try { f = LivingEntity.class.getDeclaredField("DATA_HEALTH_ID"); }
            catch (NoSuchFieldException e) { f = LivingEntity.class.getDeclaredField("f_20961_"); }
            f.setAccessible(true);
        } catch (Throwable t) {
            LOGGER.warn("[Maid] DATA_HEALTH_ID reflection failed: {}: {}", t.getClass().getSimpleName(), t.getMessage());
            f = null;
        }
        DATA_HEALTH_FIELD = f;
    }

    /**
     * ForgeData keys removed when a maid passes through a film item: knockdown, rescue, call-link,
     * mark, bubble, animation and timing keys. A maid restored from the film therefore carries
     * none of them.
     */
    private static final String[] FILM_SCRUB_FORGEDATA_KEYS = {
            "isKnockDown", "knockDownTimer", "consecutiveKnockdowns", "knockdownFreezeTimer",
            "isDying", "invulnerableTimer",
            "isRescuing", "isPlayerRescuing", "rescueTick", "rescueMaxTicks", "rescueMaidSyncTick",
            "rescueMaidTargetId", "assignedRescueMaidId", "playerRescuerUuid",
            "callOwnerUuid", "callAutoDisabled", "callRescueMaidId",
            "markX", "markY", "markZ", "markSettleTick", "markNavFailTick",
            "markSavedRadius", "markSavedTask",
            "currentBubbleKey", "bubbleTimer",
            "currentFallAnim", "fallAnimReplayTick",
            "lastRescueGameTime", "bleedTick"
    };
    /**
     * Root-level entity tags removed alongside the ForgeData keys.
     */
    private static final String[] FILM_SCRUB_TOP_KEYS = {
            "NoAI", "Invulnerable", "Sitting", "SleepingPos", "InSitting"
    };

    private static boolean isFilmStack(ItemStack stack) {
        return !stack.m_41619_() && stack.m_41720_() instanceof ItemFilm;
    }

    /**
     * Removes the listed keys in place, and ctx only labels the log line. Null input does nothing.
     * ForgeData is handled only when it is present as a compound (NBT type 10), and it is dropped
     * once emptied. Example: root Sitting plus ForgeData{bleedTick, isKnockDown} logs
     * "keys=Sitting,ForgeData.isKnockDown,ForgeData.bleedTick", because root keys go first and
     * then the array order.
     */
    private static void scrubFilmData(CompoundTag entityNbt, String ctx) {
        if (entityNbt == null) return;
        List<String> removed = new ArrayList<>();
        for (String k : FILM_SCRUB_TOP_KEYS) {
            if (entityNbt.m_128441_(k)) { entityNbt.m_128473_(k); removed.add(k); }
        }
        if (entityNbt.m_128425_("ForgeData", 10)) {
            CompoundTag fd = entityNbt.m_128469_("ForgeData");
            for (String k : FILM_SCRUB_FORGEDATA_KEYS) {
                if (fd.m_128441_(k)) { fd.m_128473_(k); removed.add("ForgeData." + k); }
            }
            if (fd.m_128456_()) entityNbt.m_128473_("ForgeData");
        }
        if (!removed.isEmpty()) {
            LOGGER.info("[Maid] FILM data scrubbed ({}): keys={}", ctx, String.join(",", removed));
        }
    }

    /**
     * Only film items trigger the scrub, and it runs on the data stored into the item, so other
     * maid-to-item transforms keep their NBT untouched.
     */
    @SubscribeEvent
    public void onMaidToItem(MaidAndItemTransformEvent.ToItem event) {
        if (isFilmStack(event.getItem())) scrubFilmData(event.getData(), "ToItem");
    }

    /**
     * Scrubs film data coming back out of an item, then records the stored Health so entityJoin
     * can apply it after the maid spawns. The health is recorded for any item type, not only
     * films.
     */
    @SubscribeEvent
    public void onMaidTransformToMaid(MaidAndItemTransformEvent.ToMaid event) {
        if (isFilmStack(event.getItem())) scrubFilmData(event.getData(), "ToMaid");
        if (event.getMaid().m_9236_().f_46443_) return;
        CompoundTag tag = event.getData();
        if (tag == null) return;
        // 99 = any numeric tag type
        if (tag.m_128425_("Health", 99)) {
            pendingMaidHealthMap.put(event.getMaid().m_20148_(), tag.m_128457_("Health"));
            LOGGER.debug("[Maid] ToMaid event recorded health={} for maid {}", tag.m_128457_("Health"), event.getMaid().m_7755_().getString());
        }
    }

    /**
     * Toggles a downed player's call. With a valid called maid, the call is cancelled and
     * CALL_AUTO_DISABLED is set, so driveRescueCall does not pick a maid again on the next tick.
     * Otherwise the nearest eligible maid is called and auto-calling is enabled again. Does
     * nothing for a player who is not knocked down.
     */
    public static void togglePlayerRescueMode(ServerPlayer player) {
        CompoundTag pd = player.getPersistentData();
        if (!pd.m_128471_("isPlayerKnockDown")) return;
        // resolveCalledMaid returns null for a missing, downed or re-claimed maid, so a stale link
        // also falls into the else branch and picks a maid afresh.
        EntityMaid cur = resolveCalledMaid(player, pd.m_128451_(CALL_MAID_ID));
        if (cur != null) {
            cancelRescueMode(player, cur);
            pd.m_128379_(CALL_AUTO_DISABLED, true);
            pushDownStatus(player, false, false);
        } else {
            EntityMaid maid = pickNearestRescueMaid(player);
            // With no candidate, the player only gets a message and the call state stays
            // unchanged.
            if (maid == null) {
                player.m_5661_(Component.m_237113_("§c附近没有可呼唤的女仆"), true);
                return;
            }
            pd.m_128379_(CALL_AUTO_DISABLED, false);
            assignRescueMode(player, maid);
            pushDownStatus(player, true, false);
        }
    }

    /**
     * Clears both player-side call keys, then releases the linked maid if its id still resolves in
     * the player's level. An id of 0 or below means there is no maid to release.
     */
    public static void cancelPlayerCallState(Player player) {
        CompoundTag pd = player.getPersistentData();
        int callId = pd.m_128451_(CALL_MAID_ID);
        pd.m_128473_(CALL_MAID_ID);
        pd.m_128473_(CALL_AUTO_DISABLED);
        if (callId > 0 && player.m_9236_().m_6815_(callId) instanceof EntityMaid maid) {
            releaseMaidFromCall(maid, player);
        }
    }

    /**
     * Returns the maid only if every check passes: a positive id, an EntityMaid at that id in the
     * player's level, a passing m_6084_ check, no isKnockDown flag, and a CALL_OWNER equal to this
     * player's UUID. The owner check keeps a maid that another player has since claimed from
     * counting here.
     */
    private static EntityMaid resolveCalledMaid(Player player, int callId) {
        if (callId <= 0) return null;
        if (!(player.m_9236_().m_6815_(callId) instanceof EntityMaid maid)) return null;
        if (!maid.m_6084_() || maid.getPersistentData().m_128471_("isKnockDown")) return null;
        CompoundTag d = maid.getPersistentData();
        if (!d.m_128403_(CALL_OWNER) || !player.m_20148_().equals(d.m_128342_(CALL_OWNER))) return null;
        return maid;
    }

    /**
     * A claim blocks only while its owner is online on this server and still flagged
     * isPlayerKnockDown. An offline or recovered owner leaves a stale CALL_OWNER that is ignored,
     * and a missing server also counts as unclaimed.
     */
    private static boolean isMaidClaimedByOther(EntityMaid maid, Player caller) {
        CompoundTag d = maid.getPersistentData();
        if (!d.m_128403_(CALL_OWNER)) return false;
        UUID owner = d.m_128342_(CALL_OWNER);
        if (owner == null || owner.equals(caller.m_20148_())) return false;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        ServerPlayer op = server != null ? server.m_6846_().m_11259_(owner) : null;
        if (op != null) return op.getPersistentData().m_128471_("isPlayerKnockDown");
        return false;
    }

    /**
     * Searches an axis-aligned box grown by MAID_SEARCH_RANGE on each axis, so the reach is per
     * axis and not a sphere radius. A candidate must pass m_6084_, not be downed or rescuing, have
     * no pending maid assignment, not be claimed by another downed player, and return non-null
     * from m_21805_. The nearest one by distance wins, and the result is null when none qualifies.
     */
    private static EntityMaid pickNearestRescueMaid(Player player) {
        int range = RescueConfig.MAID_SEARCH_RANGE.get();
        List<EntityMaid> list = player.m_9236_().m_45976_(EntityMaid.class, new AABB(player.m_20183_()).m_82400_(range));
        return list.stream()
                .filter(m -> m.m_6084_() && !m.getPersistentData().m_128471_("isKnockDown")
                        && !m.getPersistentData().m_128471_("isRescuing")
                        && m.getPersistentData().m_128451_("assignedRescueMaidId") <= 0
                        && !isMaidClaimedByOther(m, player)
                        && m.m_21805_() != null)
                .min(Comparator.comparingDouble(m -> m.m_20270_(player)))
                .orElse(null);
    }

    /**
     * Writes both halves of the link. Any CALL_OWNER already on the maid is overwritten, and a
     * maid this player called earlier is not released here.
     */
    private static void assignRescueMode(Player player, EntityMaid maid) {
        player.getPersistentData().m_128405_(CALL_MAID_ID, maid.m_19879_());
        maid.getPersistentData().m_128362_(CALL_OWNER, player.m_20148_());
        LOGGER.debug("[Maid] rescue-mode assign maid={} -> player={}",
                maid.m_7755_().getString(), player.m_7755_().getString());
    }

    /**
     * Releases the maid and then clears the player's half of the link. Setting CALL_AUTO_DISABLED
     * is left to the caller.
     */
    private static void cancelRescueMode(Player player, EntityMaid maid) {
        releaseMaidFromCall(maid, player);
        player.getPersistentData().m_128473_(CALL_MAID_ID);
        LOGGER.debug("[Maid] rescue-mode cancel maid={} player={}",
                maid.m_7755_().getString(), player.m_7755_().getString());
    }

    /**
     * Removes CALL_OWNER only if it names this player, so a maid that has since been re-claimed
     * keeps its new owner. A maid rescuing a player (rescuing with no maid target) stops and loses
     * its countdown keys. In every other case, including a maid busy rescuing another maid, only
     * m_21573_().m_26573_() runs.
     */
    private static void releaseMaidFromCall(EntityMaid maid, Player player) {
        CompoundTag d = maid.getPersistentData();
        if (d.m_128403_(CALL_OWNER) && player.m_20148_().equals(d.m_128342_(CALL_OWNER))) {
            d.m_128473_(CALL_OWNER);
        }
        if (d.m_128471_("isRescuing") && d.m_128451_("rescueMaidTargetId") <= 0) {
            MaidStateHelper.setMaidRescuing(maid, false);
            d.m_128473_("rescueTick");
            d.m_128473_("rescueMaxTicks");
        } else {
            maid.m_21573_().m_26573_();
        }
    }

    /**
     * Picks one of three status messages, and the rescuing state takes precedence over the calling
     * state.
     */
    private static void pushDownStatus(Player player, boolean calling, boolean rescuing) {
        if (rescuing) {
            player.m_5661_(Component.m_237113_("§a女仆正在救援您"), true);
        } else if (calling) {
            player.m_5661_(Component.m_237113_("§f已倒地，正在呼唤女仆"), true);
        } else {
            player.m_5661_(Component.m_237113_("§c已倒地，按G键呼唤女仆"), true);
        }
    }

    // ---------- server tick ----------
    @SubscribeEvent
    public void serverTick(TickEvent.ServerTickEvent event) {
        // ServerTickEvent fires in both phases, so filtering to END makes the body run once per
        // tick.
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        // Copied, so clearMaid and trackMaid calls made during the loop do not change the set
        // being iterated. The same copy is reused for the sync pass, so a maid tracked during this
        // tick is first synced on a later pass.
        Set<UUID> activeUuids = new HashSet<>(MaidStateHelper.getActiveMaidUuids());
        for (UUID uuid : activeUuids) {
            EntityMaid maid = findMaidByUuid(server, uuid);
            // Maids that cannot be found in any level, or that fail the m_213877_ check, are
            // simply untracked.
            if (maid != null && !maid.m_213877_()) {
                if (MaidStateHelper.isMaidParticipating(maid)) {
                    maidTickLogic(maid);
                } else {
                    if (maid.getPersistentData().m_128471_("isKnockDown")) {
                        MaidStateHelper.setMaidKnockDown(maid, false);
                        NetworkHandler.INSTANCE.send(PacketDistributor.ALL.noArg(), new MaidKnockdownSyncPacket(maid.m_19879_(), -1));
                        LOGGER.info("[Maid] released ownerless maid knockdown (config off): {}", maid.m_7755_().getString());
                    }
                    MaidStateHelper.clearMaid(uuid);
                }
            } else {
                MaidStateHelper.clearMaid(uuid);
            }
        }
        // Every player in every level is processed each tick; playerTickLogic keeps its per-player
        // counters in the player's NBT.
        for (ServerLevel level : server.m_129785_()) {
            for (Player player : level.m_6907_()) {
                playerTickLogic(player, level);
            }
        }
        // Every fifth tick, the remaining knockDownTimer and consecutiveKnockdowns of each downed
        // tracked maid are broadcast to all clients.
        if (++syncCounter >= 5) {
            syncCounter = 0;
            for (UUID uuid : activeUuids) {
                EntityMaid maid = findMaidByUuid(server, uuid);
                if (maid == null || maid.m_213877_()) continue;
                CompoundTag data = maid.getPersistentData();
                if (data.m_128471_("isKnockDown")) {
                    int timer = data.m_128451_("knockDownTimer");
                    int knockdownCount = data.m_128451_("consecutiveKnockdowns");
                    NetworkHandler.INSTANCE.send(PacketDistributor.ALL.noArg(), new MaidKnockdownSyncPacket(maid.m_19879_(), timer, knockdownCount));
                }
            }
        }
        if (++cleanupCounter >= 200) {
            cleanupCounter = 0;
            cleanupStalePlayerStates(server);
        }
        // The config flag is read at each scan, so changing it takes effect on the next 20-tick
        // scan.
        if (++autoRescueCounter >= 20) {
            autoRescueCounter = 0;
            if (RescueConfig.MAID_AUTO_RESCUE_MAID_ENABLED.get()) autoScanMaidRescue(server);
        }
    }

    /**
     * For each level, lists all maids, then walks the downed ones in that order. A downed maid is
     * skipped if any maid already targets it through assignedRescueMaidId or rescueMaidTargetId.
     * Otherwise the nearest free maid strictly within MAID_SEARCH_RANGE is assigned. The break
     * limits each level to one assignment per scan, so three downed maids with free rescuers need
     * three scans (60 ticks) to be dispatched.
     */
    private void autoScanMaidRescue(MinecraftServer server) {
        int search = RescueConfig.MAID_SEARCH_RANGE.get();
        for (ServerLevel level : server.m_129785_()) {
            List<EntityMaid> allMaids = new ArrayList<>();
            for (Entity e : level.m_142646_().m_142273_()) {
                if (e instanceof EntityMaid m) allMaids.add(m);
            }
            for (EntityMaid down : allMaids) {
                if (!down.getPersistentData().m_128471_("isKnockDown")) continue;
                // 已有女仆前往或正在救援的倒地女仆不再分配
                if (allMaids.stream().anyMatch(m -> m.getPersistentData().m_128451_("assignedRescueMaidId") == down.m_19879_()
                        || m.getPersistentData().m_128451_("rescueMaidTargetId") == down.m_19879_())) continue;
                EntityMaid rescuer = allMaids.stream()
                        .filter(m -> m != down && !m.getPersistentData().m_128471_("isKnockDown")
                                && !m.getPersistentData().m_128471_("isRescuing")
                                && m.getPersistentData().m_128451_("assignedRescueMaidId") <= 0
                                && m.m_20270_(down) < search)
                        .min(Comparator.comparingDouble(m -> m.m_20270_(down)))
                        .orElse(null);
                if (rescuer != null) {
                    assignMaidToRescue(rescuer, down);
                    break;
                }
            }
        }
    }

    /**
     * Looks the UUID up in each level in turn and returns the first EntityMaid found, or null when
     * no level has it.
     */
    private EntityMaid findMaidByUuid(MinecraftServer server, UUID uuid) {
        for (ServerLevel level : server.m_129785_()) {
            Entity entity = level.m_8791_(uuid);
            if (entity instanceof EntityMaid maid) return maid;
        }
        return null;
    }

    /**
     * Keeps only the entries of players present in some level. A pruned player who comes back is
     * treated as previously up.
     */
    private void cleanupStalePlayerStates(MinecraftServer server) {
        Set<UUID> onlineUuids = new HashSet<>();
        for (ServerLevel level : server.m_129785_()) {
            for (Player player : level.m_6907_()) {
                onlineUuids.add(player.m_20148_());
            }
        }
        previousKnockDownStates.keySet().retainAll(onlineUuids);
    }

    // ---------- maid tick ----------
    private void maidTickLogic(EntityMaid maid) {
        CompoundTag data = maid.getPersistentData();
        boolean knockdown = data.m_128471_("isKnockDown");
        boolean rescuing = data.m_128471_("isRescuing");
        int assignedId = data.m_128451_("assignedRescueMaidId");

        // Re-read because handleAssignedRescue can switch the maid into rescuing, which lets the
        // first countdown decrement happen in this same tick.
        if (assignedId > 0) {
            handleAssignedRescue(maid, assignedId, data);
            rescuing = data.m_128471_("isRescuing");
        }

        // m_21557_(true) and m_21153_(1.0F) are reapplied on every downed tick, not only once when
        // the knockdown starts.
        if (knockdown) {
            maid.m_21557_(true);
            maid.m_21153_(1.0F);

            // Counts down to 0, and m_20331_(false) runs only on the tick the timer reaches 0. A
            // timer that is missing or already 0 does nothing.
            int invul = data.m_128451_("invulnerableTimer");
            if (invul > 0) {
                invul--;
                data.m_128405_("invulnerableTimer", invul);

                if (invul == 0) {
                    maid.m_20331_(false);
                }
            }

            // Shows a bubble every 200 downed ticks. The counter is kept in NBT, so starting from
            // 0 the first bubble appears on the 200th tick.
            int bubbleTimer = data.m_128451_("bubbleTimer");
            if (++bubbleTimer >= 200) {
                bubbleTimer = 0;
                MaidKnockdownBubbleHandler.showKnockdownBubble(maid);
            }
            data.m_128405_("bubbleTimer", bubbleTimer);

            // A player-assisted rescue pauses the bleed-out timer, but only while some player in
            // the maid's level stays strictly within PLAYER_RESCUE_DISTANCE. Once none does, the
            // flag drops and the countdown resumes in this same tick.
            boolean isPlayerRescuing = data.m_128471_("isPlayerRescuing");
            if (isPlayerRescuing) {
                double rescueDist = RescueConfig.PLAYER_RESCUE_DISTANCE.get();
                boolean hasNearbyRescuer = maid.m_9236_().m_6907_().stream()
                        .anyMatch(p -> p.m_20270_(maid) < rescueDist);
                if (!hasNearbyRescuer) {
                    data.m_128379_("isPlayerRescuing", false);
                    isPlayerRescuing = false;
                }
            }

            if (!isPlayerRescuing) {
                // A timer that is missing or at 0 means the knockdown has expired, and an undying
                // totem gets the first chance to save the maid.
                int timer = data.m_128451_("knockDownTimer");
                if (timer > 0) {
                    data.m_128405_("knockDownTimer", timer - 1);
                } else {
                    // A totem ends the knockdown the same way a revive does, but without setting a
                    // revive value. The return skips the rescuing block for this tick.
                    if (tryTriggerUndyingTotem(maid)) {
                        MaidKnockdownBubbleHandler.clearCurrentBubble(maid);
                        data.m_128379_("isKnockDown", false);
                        data.m_128379_("isPlayerRescuing", false);
                        data.m_128473_("knockDownTimer");
                        data.m_128356_("lastRescueGameTime", maid.m_9236_().m_46467_());
                        MaidStateHelper.setMaidKnockDown(maid, false);
                        NetworkHandler.INSTANCE.send(PacketDistributor.ALL.noArg(),
                                new MaidKnockdownSyncPacket(maid.m_19879_(), -1));
                        LOGGER.info("[Maid] {} triggered undying totem, knockdown cleared", maid.m_7755_().getString());
                        return;
                    }
                    // Without a totem, the knockdown is cleared and broadcast before the kill.
                    // isDying marks the kill in progress, and forceKillMaid removes that flag
                    // afterwards.
                    MaidKnockdownBubbleHandler.clearCurrentBubble(maid);
                    data.m_128379_("isKnockDown", false);
                    NetworkHandler.INSTANCE.send(PacketDistributor.ALL.noArg(),
                            new MaidKnockdownSyncPacket(maid.m_19879_(), -1));
                    data.m_128379_("isDying", true);
                    forceKillMaid(maid);
                    // If the maid is still present after forceKillMaid, its knockdown is restored
                    // with a full MAID_KNOCKDOWN_DURATION and the maid is tracked again. For
                    // example, a duration of 600 gives another 600 downed ticks before the next
                    // attempt.
                    if (!maid.m_213877_()) {
                        data.m_128379_("isKnockDown", true);
                        data.m_128405_("knockDownTimer", RescueConfig.MAID_KNOCKDOWN_DURATION.get());
                        MaidStateHelper.trackMaid(maid);
                        NetworkHandler.INSTANCE.send(PacketDistributor.ALL.noArg(),
                                new MaidKnockdownSyncPacket(maid.m_19879_(), RescueConfig.MAID_KNOCKDOWN_DURATION.get(), data.m_128451_("consecutiveKnockdowns")));
                        LOGGER.warn("[Maid] forceKill failed for {}, restored knockdown state", maid.m_7755_().getString());
                    }
                }
            }
        }

        // A rescuing maid has m_21557_ and m_21837_ set to true on every tick it spends rescuing.
        if (rescuing) {
            maid.m_21557_(true);
            maid.m_21837_(true);

            int targetMaidId = data.m_128451_("rescueMaidTargetId");
            int rescueTick = data.m_128451_("rescueTick");
            // Progress for maid targets is sent every 5 ticks using the value from before the
            // decrement. Progress for player rescues is sent from playerTickLogic instead.
            if (rescueTick > 0) {
                data.m_128405_("rescueTick", rescueTick - 1);
                if (targetMaidId > 0) {
                    int sync = data.m_128451_("rescueMaidSyncTick") + 1;
                    data.m_128405_("rescueMaidSyncTick", sync);
                    if (sync >= 5) {
                        data.m_128405_("rescueMaidSyncTick", 0);
                        NetworkHandler.INSTANCE.send(PacketDistributor.ALL.noArg(),
                                new MaidRescueMaidProgressPacket(targetMaidId, rescueTick, data.m_128451_("rescueMaxTicks")));
                    }
                }
            } else {
                // At zero, the target keys are cleared and the target is revived only if it is
                // still downed. The rescue then ends either way, after a zeroed progress packet.
                if (targetMaidId > 0) {
                    NetworkHandler.INSTANCE.send(PacketDistributor.ALL.noArg(),
                            new MaidRescueMaidProgressPacket(targetMaidId, 0, 0));
                    data.m_128473_("rescueMaidTargetId");
                    data.m_128473_("rescueMaxTicks");
                    data.m_128473_("rescueMaidSyncTick");
                    Entity target = maid.m_9236_().m_6815_(targetMaidId);
                    if (target instanceof EntityMaid downMaid && downMaid.getPersistentData().m_128471_("isKnockDown")) {
                        reviveMaid(downMaid);
                        MaidKnockdownBubbleHandler.showMaidRescueMaidBubble(maid);
                    }
                    MaidStateHelper.setMaidRescuing(maid, false);
                } else {
                    // A player rescue finishes on the first player in the maid's level who is
                    // still downed and strictly within MAID_RESCUE_CANCEL_DISTANCE. If no player
                    // qualifies, the rescue ends without a revive.
                    double cancelDist = RescueConfig.MAID_RESCUE_CANCEL_DISTANCE.get();
                    Optional<? extends Player> targetPlayer = maid.m_9236_().m_6907_().stream()
                            .filter(p -> p.getPersistentData().m_128471_("isPlayerKnockDown") && p.m_20270_(maid) < cancelDist)
                            .findFirst();
                    targetPlayer.ifPresent(p -> {
                        revivePlayer(p);
                        MaidKnockdownBubbleHandler.showMaidRescuePlayerBubble(maid);
                    });
                    MaidStateHelper.setMaidRescuing(maid, false);
                }
            }
        }
    }

    /**
     * Handles the approach phase of a maid assigned to a downed maid. The assignment is dropped if
     * the rescuer is itself downed, or if the target is gone, fails m_6084_ or is no longer
     * downed. Within MAID_RESCUE_TRIGGER_DISTANCE the assignment becomes an active rescue;
     * otherwise a path is re-issued each tick at speed 0.4.
     */
    private void handleAssignedRescue(EntityMaid maid, int targetId, CompoundTag data) {
        if (data.m_128471_("isKnockDown")) {
            data.m_128473_("assignedRescueMaidId");
            return;
        }
        Entity target = maid.m_9236_().m_6815_(targetId);
        if (!(target instanceof EntityMaid downMaid) || !downMaid.m_6084_()
                || !downMaid.getPersistentData().m_128471_("isKnockDown")) {
            data.m_128473_("assignedRescueMaidId");
            // isKnockDown is already known false here, so an idle rescuer that is not rescuing is
            // untracked.
            if (!data.m_128471_("isKnockDown") && !data.m_128471_("isRescuing")) {
                MaidStateHelper.clearMaid(maid.m_20148_());
            }
            return;
        }
        double dist = maid.m_20270_(downMaid);
        double triggerDist = RescueConfig.MAID_RESCUE_TRIGGER_DISTANCE.get();
        if (dist < triggerDist) {
            data.m_128473_("assignedRescueMaidId");
            MaidStateHelper.setMaidRescuing(maid, true);
            data.m_128405_("rescueMaidTargetId", downMaid.m_19879_());
            int penalty = downMaid.getPersistentData().m_128451_("consecutiveKnockdowns");
            // Each consecutive knockdown of the target adds PENALTY_EXTRA_TICKS. Example: 100 base
            // ticks, a penalty of 20 and 2 knockdowns give 140, stored as both rescueTick and
            // rescueMaxTicks.
            int ticks = RescueConfig.MAID_RESCUE_MAID_TICKS.get()
                    + penalty * RescueConfig.PENALTY_EXTRA_TICKS.get();
            data.m_128405_("rescueTick", ticks);
            data.m_128405_("rescueMaxTicks", ticks);
            maid.m_21391_(downMaid, 30.0F, 30.0F);
            MaidKnockdownBubbleHandler.showMaidRescueMaidBubble(maid);
        } else {
            maid.m_21573_().m_5624_(downMaid, 0.4);
        }
    }

    /**
     * Clears the downed state, records the revive game time, shows bubbles and particles, applies
     * MAID_REVIVE_HEALTH through m_21153_, and broadcasts a -1 timer.
     */
    private void reviveMaid(EntityMaid maid) {
        CompoundTag data = maid.getPersistentData();
        data.m_128379_("isKnockDown", false);
        data.m_128379_("isPlayerRescuing", false);
        data.m_128473_("knockDownTimer");
        data.m_128356_("lastRescueGameTime", maid.m_9236_().m_46467_());
        MaidKnockdownBubbleHandler.clearCurrentBubble(maid);
        MaidKnockdownBubbleHandler.showMaidRescuedByMaidBubble(maid);
        maid.spawnHeartParticle();
        MaidStateHelper.setMaidKnockDown(maid, false);
        maid.m_21153_(RescueConfig.MAID_REVIVE_HEALTH.get());
        NetworkHandler.INSTANCE.send(PacketDistributor.ALL.noArg(), new MaidKnockdownSyncPacket(maid.m_19879_(), -1));
    }

    /**
     * Stores the target's runtime entity id and tracks the rescuer, so serverTick runs
     * maidTickLogic for it. A path is started only if m_26572_ returns false. entityJoin drops
     * this key, so an assignment does not carry over a rejoin.
     */
    public static void assignMaidToRescue(EntityMaid rescuer, EntityMaid target) {
        rescuer.getPersistentData().m_128405_("assignedRescueMaidId", target.m_19879_());
        MaidStateHelper.trackMaid(rescuer);
        if (!rescuer.m_21573_().m_26572_()) {
            rescuer.m_21573_().m_5624_(target, 0.4);
        }
    }

    // ---------- force kill ----------
    private void forceKillMaid(EntityMaid maid) {
        CompoundTag data = maid.getPersistentData();
        DamageSource source = maid.m_269291_().m_269341_();
        boolean hurtSuccess = false;
        try {
            hurtSuccess = maid.m_6469_(source, 1000.0F);
        } catch (Throwable t) {
            LOGGER.warn("hurt failed while killing knockdown maid: {}", t.getMessage());
        }
        if (!hurtSuccess || !maid.m_21224_()) {
            try {
                maid.m_21153_(0.0F);
                maid.m_6667_(source);
            } catch (Throwable t) {
                LOGGER.warn("die failed while killing knockdown maid: {}", t.getMessage());
            }
        }
        data.m_128473_("isDying");
        if (!maid.m_213877_()) {
            LOGGER.warn("Maid {} survived forced death, force removing", maid.m_7755_().getString());
            maid.m_142687_(Entity.RemovalReason.KILLED);
        }
    }

    /**
     * Returns false when the maid has no bauble handler. Otherwise it returns fireEvent's result
     * for a predicate that is true only for an UndyingTotemBauble whose onDeath returns true.
     */
    private boolean tryTriggerUndyingTotem(EntityMaid maid) {
        BaubleItemHandler handler = maid.getMaidBauble();
        if (handler == null) return false;
        DamageSource source = maid.m_269291_().m_269264_();
        return handler.fireEvent((b, s) -> b instanceof UndyingTotemBauble && b.onDeath(maid, s, source));
    }

    // ---------- player tick ----------
    private void playerTickLogic(Player player, ServerLevel level) {
        CompoundTag playerData = player.getPersistentData();
        boolean playerDown = playerData.m_128471_("isPlayerKnockDown");

        UUID uuid = player.m_20148_();
        // A missing entry counts as up, so the first tick that sees a downed player fires the
        // down-edge branch.
        Boolean prevDown = previousKnockDownStates.get(uuid);
        if (prevDown == null) prevDown = false;

        if (playerDown && !prevDown) {
            // For the next 10 ticks the freeze timer makes each tick zero the player's motion
            // through m_20334_.
            playerData.m_128405_("knockdownFreezeTimer", 10);
            if (player instanceof ServerPlayer sp) {
                LOGGER.info("[MaidReform] SEND playerDownSync down=true player={}", sp.m_7755_().getString());
                NetworkHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> sp), new PlayerKnockdownSyncPacket(true));
            }

            boolean autoDisabled = playerData.m_128471_(CALL_AUTO_DISABLED);
            // On the down edge, auto-calling requires the config flag and no CALL_AUTO_DISABLED.
            // cancelPlayerCallState removes that flag when the player gets up, so a manual cancel
            // lasts for one knockdown only.
            if (RescueConfig.MAID_AUTO_RESCUE_PLAYER_ENABLED.get() && !autoDisabled) {
                EntityMaid auto = pickNearestRescueMaid(player);
                if (auto != null) {
                    assignRescueMode(player, auto);
                    pushDownStatus(player, true, false);
                } else {
                    pushDownStatus(player, false, false);
                }
            } else {
                pushDownStatus(player, false, false);
            }
        } else if (!playerDown && prevDown) {
            if (player instanceof ServerPlayer sp) {
                LOGGER.info("[MaidReform] SEND playerDownSync down=false player={}", sp.m_7755_().getString());
                NetworkHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> sp), new PlayerKnockdownSyncPacket(false));
            }
        }

        if (playerDown) {
            player.m_20124_(Pose.SWIMMING);

            int freezeTimer = playerData.m_128451_("knockdownFreezeTimer");
            if (freezeTimer > 0) {
                playerData.m_128405_("knockdownFreezeTimer", freezeTimer - 1);
                player.m_20334_(0.0, 0.0, 0.0);
            }

            if (player instanceof ServerPlayer sp) {
                // While downed, the down=true sync is resent every 40 ticks. The counter is reset
                // to 0 on every tick the player is up.
                int downSync = playerData.m_128451_("playerDownSyncTick") + 1;
                playerData.m_128405_("playerDownSyncTick", downSync);
                if (downSync >= 40) {
                    playerData.m_128405_("playerDownSyncTick", 0);
                    NetworkHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> sp), new PlayerKnockdownSyncPacket(true));
                }
            }
        }

        // Stored before the early return below, so each edge fires exactly once.
        previousKnockDownStates.put(uuid, playerDown);

        // On the up edge, the call is released, the four knockdown effects are removed and
        // progress is zeroed. The counter resets run on every upright tick.
        if (!playerDown) {
            if (prevDown) cancelPlayerCallState(player);
            playerData.m_128405_("playerDownSyncTick", 0);
            playerData.m_128473_("knockdownFreezeTimer");
            if (prevDown) {
                player.m_21195_(MobEffects.f_19597_);
                player.m_21195_(MobEffects.f_216964_);
                player.m_21195_(MobEffects.f_19613_);
                player.m_21195_(MobEffects.f_19612_);
            }
            if (prevDown && player instanceof ServerPlayer sp) {
                NetworkHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> sp), new MaidRescueProgressPacket(0, 0));
            }
            return;
        }

        // A player holding all three of these effects at once is revived immediately and skips the
        // rest of the downed logic.
        if (player.m_21023_(MobEffects.f_19605_) && player.m_21023_(MobEffects.f_19607_)
                && player.m_21023_(MobEffects.f_19617_)) {
            revivePlayer(player);
            return;
        }

        // The four effects are refreshed each tick with 40-tick durations (amplifiers 3, 0, 2 and
        // 0) and are removed explicitly on getting up.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 3, true, false));
        player.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 40, 0, true, false));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 40, 2, true, false));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19612_, 40, 0, true, false));

        // Health is only ever lowered to PLAYER_KNOCKDOWN_HEALTH, never raised: with a cap of 4, a
        // value of 20 becomes 4 and a value of 2 stays 2.
        int knockdownHealth = RescueConfig.PLAYER_KNOCKDOWN_HEALTH.get();
        if (player.m_21223_() > knockdownHealth) {
            player.m_21153_(knockdownHealth);
        }

        // The rescuer is looked up again after driveRescueCall because that call can start a
        // rescue in this tick. The second lookup lets the progress sync and the bleed skip use the
        // new rescuer at once.
        EntityMaid rescuerMaid = findPlayerRescuerMaid(player, level);
        boolean hasRescuer = rescuerMaid != null;
        driveRescueCall(player, level, hasRescuer);
        if (!hasRescuer) {
            rescuerMaid = findPlayerRescuerMaid(player, level);
            hasRescuer = rescuerMaid != null;
        }

        int rescueSyncTick = playerData.m_128451_("rescueSyncTick");
        rescueSyncTick++;
        playerData.m_128405_("rescueSyncTick", rescueSyncTick);
        if (rescueSyncTick >= 5) {
            playerData.m_128405_("rescueSyncTick", 0);
            if (player instanceof ServerPlayer sp) {
                if (hasRescuer) {
                    int rescueTick = rescuerMaid.getPersistentData().m_128451_("rescueTick");
                    int playerPenalty = playerData.m_128451_("consecutiveKnockdowns");
                    // Uses the same formula as driveRescueCall, so the maximum matches the
                    // rescueTick it set. Example: 100 base ticks, 2 knockdowns and a penalty of 20
                    // give 140.
                    int maxTicks = RescueConfig.MAID_RESCUE_TICKS.get()
                            + playerPenalty * RescueConfig.PENALTY_EXTRA_TICKS.get();
                    NetworkHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> sp), new MaidRescueProgressPacket(rescueTick, maxTicks));
                } else {
                    NetworkHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> sp), new MaidRescueProgressPacket(0, 0));
                }
            }
        }

        // The status message repeats every STATUS_MESSAGE_INTERVAL ticks. A rescuer takes
        // precedence, and a call counts only while resolveCalledMaid still accepts the linked
        // maid.
        int statusInterval = RescueConfig.STATUS_MESSAGE_INTERVAL.get();
        int statusTick = playerData.m_128451_("statusTick");
        statusTick++;
        playerData.m_128405_("statusTick", statusTick);
        if (statusTick >= statusInterval) {
            playerData.m_128405_("statusTick", 0);
            if (hasRescuer) {
                pushDownStatus(player, false, true);
            } else {
                int callId = playerData.m_128451_(CALL_MAID_ID);
                boolean calling = callId > 0 && resolveCalledMaid(player, callId) != null;
                pushDownStatus(player, calling, false);
            }
        }

        // Bleeding deals 1 damage every PLAYER_BLEED_INTERVAL unrescued ticks. The counter pauses
        // rather than resets during a rescue, so with an interval of 40, damage follows 40
        // unrescued ticks in total.
        int bleedInterval = RescueConfig.PLAYER_BLEED_INTERVAL.get();
        int bleedTick = playerData.m_128451_("bleedTick");
        if (!hasRescuer) {
            bleedTick++;
            playerData.m_128405_("bleedTick", bleedTick);
            if (bleedTick >= bleedInterval) {
                playerData.m_128405_("bleedTick", 0);
                player.m_6469_(player.m_269291_().m_269264_(), 1.0F);
            }
        }
    }

    /**
     * Drops a stale link, auto-picks a maid if that is allowed, and then starts a rescue within
     * MAID_RESCUE_TRIGGER_DISTANCE or paths toward the player when m_26572_ is false. Player
     * rescues set rescueTick but not rescueMaxTicks; playerTickLogic recomputes the maximum.
     */
    private void driveRescueCall(Player player, ServerLevel level, boolean hasRescuer) {
        if (hasRescuer) return;

        CompoundTag pd = player.getPersistentData();
        int callId = pd.m_128451_(CALL_MAID_ID);
        EntityMaid calledMaid = resolveCalledMaid(player, callId);
        // A link that no longer resolves is cleared, which also removes CALL_AUTO_DISABLED, so
        // auto-calling may choose a new maid in this same call.
        if (callId > 0 && calledMaid == null) {
            cancelPlayerCallState(player);
            callId = 0;
        }

        boolean auto = RescueConfig.MAID_AUTO_RESCUE_PLAYER_ENABLED.get();
        boolean autoDisabled = pd.m_128471_(CALL_AUTO_DISABLED);
        if (calledMaid == null && auto && !autoDisabled) {
            EntityMaid maid = pickNearestRescueMaid(player);
            if (maid != null) {
                assignRescueMode(player, maid);
                calledMaid = maid;
                pushDownStatus(player, true, false);
            }
        }

        if (calledMaid == null) return;
        // A maid already rescuing is left alone, which keeps its rescueTick from being reset to
        // the full count every tick.
        if (calledMaid.getPersistentData().m_128471_("isRescuing")) return;

        double dist = calledMaid.m_20270_(player);
        double triggerDist = RescueConfig.MAID_RESCUE_TRIGGER_DISTANCE.get();
        if (dist < triggerDist) {
            int penalty = pd.m_128451_("consecutiveKnockdowns");
            int ticks = RescueConfig.MAID_RESCUE_TICKS.get()
                    + penalty * RescueConfig.PENALTY_EXTRA_TICKS.get();
            calledMaid.getPersistentData().m_128405_("rescueTick", ticks);
            MaidStateHelper.setMaidRescuing(calledMaid, true);
            calledMaid.m_21391_(player, 30.0F, 30.0F);
            pushDownStatus(player, false, true);
        } else if (!calledMaid.m_21573_().m_26572_()) {
            calledMaid.m_21573_().m_5624_(player, 0.4);
        }
    }

    /**
     * Returns the first maid inside a box grown by MAID_RESCUE_CANCEL_DISTANCE on each axis that
     * is rescuing with no maid target. CALL_OWNER is not compared, so any nearby maid rescuing a
     * player counts.
     */
    private EntityMaid findPlayerRescuerMaid(Player player, ServerLevel level) {
        double cancelDist = RescueConfig.MAID_RESCUE_CANCEL_DISTANCE.get();
        return level.m_45976_(EntityMaid.class, new AABB(player.m_20183_()).m_82400_(cancelDist)).stream()
                .filter(m -> m.getPersistentData().m_128471_("isRescuing")
                        && m.getPersistentData().m_128451_("rescueMaidTargetId") <= 0)
                .findFirst()
                .orElse(null);
    }

    /**
     * Clears the knockdown, releases the call and removes the effects. The empty message
     * overwrites the status line. On the next tick playerTickLogic sees the up edge and sends
     * down=false with zeroed progress.
     */
    private void revivePlayer(Player player) {
        player.getPersistentData().m_128379_("isPlayerKnockDown", false);
        cancelPlayerCallState(player);
        player.getPersistentData().m_128356_("lastRescueGameTime", player.m_9236_().m_46467_());
        player.m_21195_(MobEffects.f_19597_);
        player.m_21195_(MobEffects.f_216964_);
        player.m_21195_(MobEffects.f_19613_);
        player.m_21195_(MobEffects.f_19612_);
        player.m_5661_(Component.m_237113_(""), true);
    }

    // ---------- entity events ----------
    @SubscribeEvent
    public void entityJoin(EntityJoinLevelEvent event) {
        if (event.getEntity() instanceof EntityMaid maid) {
            if (event.getLevel().m_5776_()) return;
            CompoundTag data = maid.getPersistentData();

            // Removing the entry consumes the pending value. It is applied only if it lies above 0
            // and at or below m_21233_(): with 20 as that bound, 15 is applied and 25 is ignored.
            // If m_21153_ did not take the value, it is written straight through the reflected
            // accessor.
            Float pendingHealth = pendingMaidHealthMap.remove(maid.m_20148_());
            LOGGER.debug("[Maid] entityJoin: {} id={} health={}/{} pendingHealth={} knockdown={} rescuing={}",
                    maid.m_7755_().getString(), maid.m_19879_(), maid.m_21223_(), maid.m_21233_(),
                    pendingHealth, data.m_128471_("isKnockDown"), data.m_128471_("isRescuing"));
            if (pendingHealth != null && pendingHealth > 0.0F && pendingHealth <= maid.m_21233_()) {
                float before = maid.m_21223_();
                maid.m_21153_(pendingHealth);
                boolean directWrite = false;
                if (DATA_HEALTH_FIELD != null && maid.m_21223_() != pendingHealth) {
                    try {
                        @SuppressWarnings("unchecked")
                        EntityDataAccessor<Float> acc = (EntityDataAccessor<Float>) DATA_HEALTH_FIELD.get(null);
                        maid.m_20088_().m_135381_(acc, pendingHealth);
                        directWrite = true;
                    } catch (Throwable t) {
                        LOGGER.warn("[Maid] direct health write failed: {}", t.getMessage());
                    }
                }
                LOGGER.debug("[Maid] entityJoin restored maid health {} (before={}) -> {}/{} directWrite={} for {}",
                        pendingHealth, before, maid.m_21223_(), maid.m_21233_(), directWrite, maid.m_7755_().getString());
            }

            // Read before the reset below, which does not touch isKnockDown.
            boolean knockdown = data.m_128471_("isKnockDown");
            // Rescue targets and assignments hold runtime entity ids, and CALL_OWNER holds a call
            // link. All of them are cleared so a joining maid starts unlinked, and isRescuing is
            // turned off through the helper.
            data.m_128473_("rescueMaidTargetId");
            data.m_128473_("rescueTick");
            data.m_128473_("rescueMaxTicks");
            data.m_128473_("rescueMaidSyncTick");
            data.m_128473_("assignedRescueMaidId");
            data.m_128473_(CALL_OWNER);
            data.m_128379_("isPlayerRescuing", false);

            if (data.m_128471_("isRescuing")) {
                MaidStateHelper.setMaidRescuing(maid, false);
            }

            // A downed maid is tracked again, its timer is reset to the full duration if it is
            // missing or at 0, and the state is broadcast so clients can show it.
            if (knockdown) {
                MaidStateHelper.trackMaid(maid);
                maid.m_21557_(true);
                maid.m_21153_(1.0F);
                int timer = data.m_128451_("knockDownTimer");
                if (timer <= 0) data.m_128405_("knockDownTimer", RescueConfig.MAID_KNOCKDOWN_DURATION.get());
                int consecutive = data.m_128451_("consecutiveKnockdowns");
                NetworkHandler.INSTANCE.send(PacketDistributor.ALL.noArg(),
                        new MaidKnockdownSyncPacket(maid.m_19879_(), data.m_128451_("knockDownTimer"), consecutive));
                LOGGER.debug("[Maid] entityJoin restored knockdown: {} (id={}, timer={})",
                        maid.m_7755_().getString(), maid.m_19879_(), data.m_128451_("knockDownTimer"));
            }
        }
    }

    @SubscribeEvent
    public void entityUnload(EntityLeaveLevelEvent event) {
        if (event.getEntity() instanceof EntityMaid maid) {
            if (maid.m_9236_().f_46443_) return;
            boolean serverStopping = ServerLifecycleHooks.getCurrentServer() == null
                    || ServerLifecycleHooks.getCurrentServer().m_129918_();
            LOGGER.debug("[Maid] maid left world: {} (id={}, health={}/{}, knockdown={}, rescuing={}, removal={}, stop={})",
                    maid.m_7755_().getString(), maid.m_19879_(),
                    maid.m_21223_(), maid.m_21233_(),
                    maid.getPersistentData().m_128471_("isKnockDown"),
                    maid.getPersistentData().m_128471_("isRescuing"),
                    maid.m_146911_(), serverStopping);
            NetworkHandler.INSTANCE.send(PacketDistributor.ALL.noArg(), new MaidKnockdownSyncPacket(maid.m_19879_(), -1));
            NetworkHandler.INSTANCE.send(PacketDistributor.ALL.noArg(), new MaidRescueMaidProgressPacket(maid.m_19879_(), 0, 0));
            MaidStateHelper.clearMaid(maid.m_20148_());
            MaidKnockdownBubbleHandler.forget(maid.m_20148_());

            if (maid.m_146911_() == Entity.RemovalReason.DISCARDED) {
                maid.m_20331_(false);
                maid.getPersistentData().m_128473_("isDying");
                maid.getPersistentData().m_128473_("invulnerableTimer");
                maid.getPersistentData().m_128473_("markX");
                maid.getPersistentData().m_128473_("markY");
                maid.getPersistentData().m_128473_("markZ");
            }
        } else if (event.getEntity() instanceof Player p) {
            cancelPlayerCallState(p);
            p.getPersistentData().m_128379_("isPlayerKnockDown", false);
            previousKnockDownStates.remove(p.m_20148_());
        }
    }
}

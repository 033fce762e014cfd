/*
 * Keeps one attack mark per player in a static map from player UUID to runtime entity id, and
 * steers that player's following maids onto the marked entity. markOrToggle and unmark are the
 * only public ways to change a mark; each sends the player a HostileMarkSyncPacket carrying the
 * id, or -1 when cleared. On every server tick end the map is checked again: offline players are
 * dropped, marks on missing, dead or distant entities are removed through unmark, and live marks
 * re-lock nearby maids. Death events clear marks on the dead entity. Entries are collected first
 * and unmarked after iteration, because unmark removes from the map.
 */
package com.example.rescuemod.event;

import com.example.rescuemod.network.HostileMarkSyncPacket;
import com.example.rescuemod.network.NetworkHandler;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * 攻击标记管理器
 *
 * 玩家标记实体，再次标记同一实体、实体死亡或超出距离时解除。
 * 每个玩家最多标记一个实体。
 * 获取附近跟随状态的女仆，直接锁定标记实体朝其移动并攻击。
 */
public class HostileMarkHandler {

    /** 玩家与标记实体超出此距离时自动解除标记 */
    public static final double MAX_DISTANCE = 30.0;

    /** 以玩家为中心的女仆锁定范围 */
    public static final double LOCK_RADIUS = 48.0;

    /** 玩家 UUID → 标记的实体 ID */
    private static final Map<UUID, Integer> PLAYER_TO_ENTITY = new HashMap<>();

    // ==================== 公共方法 ====================

    /**
     * 标记目标，或再次标记同一目标时取消标记
     * 切换目标时先解锁旧目标的女仆
     */
    public static void markOrToggle(ServerPlayer player, LivingEntity entity) {
        // Marks are keyed by the runtime entity id, so an entity reloaded with a new id is no
        // longer matched.
        int id = entity.m_19879_();
        Integer prev = PLAYER_TO_ENTITY.get(player.m_20148_());

        // prev is unboxed for the comparison, and marking the current target again turns the mark
        // off.
        if (prev != null && prev == id) {
            unmark(player);
            return;
        }

        // 切换目标：先解锁旧目标的所有女仆
        if (prev != null) {
            // Maids are unlocked from the old target before the map is updated, so they do not
            // keep chasing it.
            unlockMaids(player, prev);
        }

        PLAYER_TO_ENTITY.put(player.m_20148_(), id);
        lockMaids(player, entity);
        NetworkHandler.INSTANCE.send(
                PacketDistributor.PLAYER.with(() -> player),
                new HostileMarkSyncPacket(id));
    }

    /**
     * 取消标记
     */
    public static void unmark(ServerPlayer player) {
        // When the player has no mark, nothing is unlocked and no packet is sent.
        Integer prev = PLAYER_TO_ENTITY.remove(player.m_20148_());
        if (prev == null) return;
        unlockMaids(player, prev);
        NetworkHandler.INSTANCE.send(
                PacketDistributor.PLAYER.with(() -> player),
                new HostileMarkSyncPacket(-1));
    }

    /**
     * 实体死亡事件 — 自动清除所有指向该实体的标记
     */
    @SubscribeEvent
    public void onLivingDeath(LivingDeathEvent event) {
        // Skips the event when the entity's level has f_46443_ set.
        if (event.getEntity().m_9236_().f_46443_) return;
        if (!(event.getEntity() instanceof LivingEntity)) return;
        LivingEntity dead = event.getEntity();
        int deadId = dead.m_19879_();
        List<ServerPlayer> holders = new ArrayList<>();
        for (Map.Entry<UUID, Integer> entry : PLAYER_TO_ENTITY.entrySet()) {
            // Several players can hold marks on the same entity, so every matching entry is
            // collected.
            if (entry.getValue() == deadId) {
                // 找到持有此标记的玩家
                ServerPlayer sp = dead.m_9236_().m_7654_()
                        .m_6846_().m_11259_(entry.getKey());
                // Holders not found by UUID are skipped; their entries are dropped later by the
                // tick handler.
                if (sp != null) {
                    holders.add(sp);
                }
            }
        }
        // unmark 会修改 Map，因此在遍历结束后执行
        for (ServerPlayer sp : holders) {
            unmark(sp);
        }
    }

    /**
     * 每 Tick 校验标记 + 锁定附近女仆
     */
    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs once per tick at END only, and returns at once when no marks exist.
        if (event.phase != TickEvent.Phase.END) return;
        if (PLAYER_TO_ENTITY.isEmpty()) return;

        MinecraftServer server = event.getServer();
        Iterator<Map.Entry<UUID, Integer>> it = PLAYER_TO_ENTITY.entrySet().iterator();
        List<ServerPlayer> expired = new ArrayList<>();

        while (it.hasNext()) {
            Map.Entry<UUID, Integer> entry = it.next();
            ServerPlayer player = null;
            // Each mark does a linear scan of the online player list to find its holder.
            for (ServerPlayer p : server.m_6846_().m_11314_()) {
                if (p.m_20148_().equals(entry.getKey())) { player = p; break; }
            }
            if (player == null) {
                // An offline holder's entry is removed through the iterator directly. No unlock or
                // packet is sent, since the player is gone.
                it.remove();
                continue;
            }

            Level level = player.m_9236_();
            // The id is looked up only in the holder's current level, so a target in another
            // dimension is not found and the mark expires.
            Entity entity = level.m_6815_(entry.getValue());

            if (entity instanceof LivingEntity le && le.m_6084_()) {
                // The limit is strict: at exactly 30 blocks the mark stays.
                if (player.m_20270_(le) > MAX_DISTANCE) {
                    expired.add(player);
                    continue;
                }
                // Locking again every tick picks up maids that have come into range or lost their
                // target since the last tick.
                lockMaids(player, le);
                continue;
            }

            expired.add(player);
        }

        // unmark 会修改 Map，因此在遍历结束后执行
        for (ServerPlayer player : expired) {
            unmark(player);
        }
    }

    // ==================== 内部方法 ====================

    /**
     * 锁定以玩家为中心 LOCK_RADIUS 范围内的跟随女仆
     * 倒地、救援中、已分配救援任务或已有标记点（markX）的女仆不被锁定
     */
    private static void lockMaids(ServerPlayer player, LivingEntity entity) {
        // The search box is centred on the player, not the target, and reaches 48 blocks, more
        // than the 30-block mark limit.
        List<EntityMaid> maids = player.m_9236_().m_45976_(
                EntityMaid.class,
                new AABB(player.m_20183_()).m_82400_(LOCK_RADIUS));
        for (EntityMaid maid : maids) {
            CompoundTag data = maid.getPersistentData();
            // All five conditions must hold. A maid that is knocked down, rescuing, assigned a
            // rescue id above 0, not following this player, or carrying a markX key is never
            // locked.
            if (!data.m_128471_("isKnockDown")
                    && !data.m_128471_("isRescuing")
                    && data.m_128451_("assignedRescueMaidId") <= 0
                    && isFollowingMaid(maid, player)
                    && !data.m_128441_("markX")) {
                // Both the direct target and the brain memory under f_26372_ are set to the
                // entity.
                maid.m_6710_(entity);
                maid.m_6274_().m_21879_(
                        MemoryModuleType.f_26372_,
                        entity);
            }
        }
    }

    /**
     * 查询指定玩家是否有活跃的攻击标记。
     *
     * @param player 待检查的玩家
     * @return 玩家存在活跃标记时返回 {@code true}
     */
    public static boolean hasActiveMark(Player player) {
        return PLAYER_TO_ENTITY.containsKey(player.m_20148_());
    }

    /**
     * Clears only maids owned by this player whose current target has this id. Maids outside the
     * 48-block box around the player's current position keep their target.
     */
    private static void unlockMaids(ServerPlayer player, int entityId) {
        List<EntityMaid> maids = player.m_9236_().m_45976_(
                EntityMaid.class,
                new AABB(player.m_20183_()).m_82400_(LOCK_RADIUS));
        for (EntityMaid maid : maids) {
            LivingEntity target = maid.m_5448_();
            if (target != null && target.m_19879_() == entityId && maid.m_269323_() == player) {
                maid.m_6710_(null);
                maid.m_6274_().m_21936_(MemoryModuleType.f_26372_);
            }
        }
    }

    private static boolean isFollowingMaid(EntityMaid maid, Player owner) {
        // All three must hold: the maid's m_269323_ is this exact player instance, m_21827_ is
        // false, and home mode is off.
        return maid.m_269323_() == owner
                && !maid.m_21827_()
                && !maid.isHomeModeEnable();
    }

}

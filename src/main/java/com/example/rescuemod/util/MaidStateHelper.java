/*
 * Keeps a maid's isKnockDown and isRescuing flags, its AI and its pose in step, and keeps a static
 * set of UUIDs for maids with either flag set. isMaidParticipating decides from config and
 * m_21805_() whether a maid takes part at all.
 */
package com.example.rescuemod.util;

import com.example.rescuemod.config.RescueConfig;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Pose;

public class MaidStateHelper {
    public static boolean isMaidParticipating(EntityMaid maid) {
        if (RescueConfig.MAID_KNOCKDOWN_APPLY_OWNERLESS.get()) {
            return true;
        }
        return maid.m_21805_() != null;
    }

    /**
     * Holds a UUID while either flag is true. A plain HashSet, so it is not safe for concurrent
     * modification.
     */
    private static final Set<UUID> activeMaidUuids = new HashSet<>();

    /**
     * The view is read-only but live, so it changes whenever maids are tracked or cleared.
     */
    public static Set<UUID> getActiveMaidUuids() {
        return Collections.unmodifiableSet(activeMaidUuids);
    }

    public static void clearMaid(UUID uuid) {
        activeMaidUuids.remove(uuid);
    }

    public static void trackMaid(EntityMaid maid) {
        activeMaidUuids.add(maid.m_20148_());
    }

    /**
     * Enabling knockdown sets isRescuing false and drops the rescue keys, so these setters never
     * leave both flags true. On disable, the UUID leaves the set only if isRescuing is still
     * false.
     */
    public static void setMaidKnockDown(EntityMaid maid, boolean enable) {
        maid.getPersistentData().m_128379_("isKnockDown", enable);
        if (enable) {
            CompoundTag data = maid.getPersistentData();
            data.m_128379_("isRescuing", false);
            data.m_128473_("rescueMaidTargetId");
            data.m_128473_("rescueTick");
            data.m_128473_("rescueMaxTicks");
            data.m_128473_("rescueMaidSyncTick");
            data.m_128473_("assignedRescueMaidId");
            data.m_128473_("callOwnerUuid");
            maid.m_21573_().m_26573_();
            maid.m_21557_(true);
            maid.m_21837_(false);
            activeMaidUuids.add(maid.m_20148_());
        } else {
            maid.getPersistentData().m_128379_("isPlayerRescuing", false);
            maid.getPersistentData().m_128473_("playerRescuerUuid");
            maid.m_20331_(false);
            maid.getPersistentData().m_128473_("invulnerableTimer");
            maid.m_21557_(false);
            maid.m_20124_(Pose.STANDING);
            maid.m_21837_(false);
            if (!maid.getPersistentData().m_128471_("isRescuing")) {
                activeMaidUuids.remove(maid.m_20148_());
            }
        }
    }

    /**
     * Works like setMaidKnockDown: enabling sets isKnockDown false, and disabling keeps the UUID
     * tracked while isKnockDown is true.
     */
    public static void setMaidRescuing(EntityMaid maid, boolean enable) {
        maid.getPersistentData().m_128379_("isRescuing", enable);
        if (enable) {
            maid.getPersistentData().m_128379_("isKnockDown", false);
            maid.m_21573_().m_26573_();
            maid.m_21557_(true);
            maid.m_21837_(true);
            maid.m_20124_(Pose.STANDING);
            activeMaidUuids.add(maid.m_20148_());
        } else {
            maid.m_21557_(false);
            maid.m_21837_(false);
            if (!maid.getPersistentData().m_128471_("isKnockDown")) {
                activeMaidUuids.remove(maid.m_20148_());
            }
        }
    }
}

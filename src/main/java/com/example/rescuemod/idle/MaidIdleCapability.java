/*
 * Keeps each maid's idle-animation settings, animation pools and idle state in one nested tag,
 * under ROOT_TAG inside the maid's persistent data, and reads and writes it through static
 * helpers. Every accessor goes through root(), which creates that tag on first use. Three string
 * pools hold idle, fall and rescue animations: idle and fall picks rotate through their pool, and
 * rescue picks are random. syncFallPoolToModel realigns the fall pool when the model kind changes.
 * It only applies the change after repeated calls that see the new kind, and it counts those calls
 * in a static in-memory map shared by all maids.
 */
package com.example.rescuemod.idle;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;

import org.slf4j.Logger;

/**
 * Static-only holder; the private constructor below prevents instances, and all state lives in
 * each maid's tag plus MODEL_SWITCH_PENDING.
 */
public final class MaidIdleCapability {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String ROOT_TAG = "maid_idle";

    private static final String KEY_ENABLED = "enabled";
    private static final String KEY_DELAY = "delayTicks";
    private static final String KEY_RANGE = "followRange";
    private static final String KEY_ANIMS = "animations";
    private static final String KEY_FALL_ANIMS = "fallAnims";
    private static final String KEY_RESCUE_ANIMS = "rescueAnims";
    private static final String KEY_IN_IDLE = "inIdle";
    private static final String KEY_STILL = "stillTimer";
    private static final String KEY_ANIM_IDX = "animIndex";
    private static final String KEY_FALL_ANIM_IDX = "fallAnimIndex";
    private static final String KEY_TEST_TICK = "testAnimTick";
    private static final String KEY_LAST_MODEL = "lastModel";

    /**
     * Number of consecutive syncFallPoolToModel calls that must see a different model kind before
     * the fall pool is rewritten.
     */
    private static final int MODEL_SWITCH_DEBOUNCE_TICKS = 20; // ~1s
    /**
     * Keyed by maid UUID and kept only in memory, not in the tag. An entry is dropped when the
     * model matches again or a switch is applied, so a brief model flicker does not accumulate.
     */
    private static final Map<UUID, Integer> MODEL_SWITCH_PENDING =
            new HashMap<>();

    private MaidIdleCapability() {}

    /**
     * Default fall animation for each model kind; syncFallPoolToModel seeds one of them and strips
     * both on a switch.
     */
    private static final String DEFAULT_FALL_YSM = "climbing";
    private static final String DEFAULT_FALL_TLM = "sleep";

    /**
     * Check-then-create: if no type-10 tag sits under ROOT_TAG, an empty one is stored first. Even
     * read-only getters can therefore add this tag to the persistent data.
     */
    private static CompoundTag root(EntityMaid maid) {
        CompoundTag data = maid.getPersistentData();
        if (!data.m_128425_(ROOT_TAG, 10)) { // 10 = compound
            data.m_128365_(ROOT_TAG, new CompoundTag());
        }
        return data.m_128469_(ROOT_TAG);
    }

    // ---------------- Tuning ----------------

    public static boolean isEnabled(EntityMaid maid) {
        CompoundTag root = root(maid);
        // An absent key means the feature is on, so maids that were never configured start
        // enabled.
        if (!root.m_128441_(KEY_ENABLED)) {
            return true; // default ON
        }
        return root.m_128471_(KEY_ENABLED);
    }

    public static void setEnabled(EntityMaid maid, boolean enabled) {
        root(maid).m_128379_(KEY_ENABLED, enabled);
    }

    public static int getIdleDelayTicks(EntityMaid maid) {
        CompoundTag root = root(maid);
        // Missing value gives 100 ticks. Stored values are also floored at 10 on read, matching
        // the setter, so setIdleDelayTicks(3) stores and returns 10.
        if (!root.m_128425_(KEY_DELAY, 99)) { // 99 = any numeric
            return 100; // 5s
        }
        return Math.max(10, root.m_128451_(KEY_DELAY));
    }

    public static void setIdleDelayTicks(EntityMaid maid, int ticks) {
        root(maid).m_128405_(KEY_DELAY, Math.max(10, ticks));
    }

    public static double getFollowLockRange(EntityMaid maid) {
        // A zero or negative value falls back to 20.0. The setter clamps to at least 1.0, so only
        // a never-set range reaches the fallback.
        double v = root(maid).m_128459_(KEY_RANGE);
        return v <= 0.0 ? 20.0 : v;
    }

    public static void setFollowLockRange(EntityMaid maid, double range) {
        root(maid).m_128347_(KEY_RANGE, Math.max(1.0, range));
    }

    // ---------------- Animation pool ----------------

    private static List<String> readStringList(CompoundTag root, String key) {
        List<String> list = new ArrayList<>();
        // Only type-8 entries are requested, so the result is a fresh copy that callers may change
        // without touching the tag.
        ListTag tag = root.m_128437_(key, 8); // 8 = string
        for (int i = 0; i < tag.size(); i++) {
            list.add(tag.m_128778_(i));
        }
        return list;
    }

    private static void writeStringList(CompoundTag root, String key, List<String> list) {
        // Replaces the whole list under the key rather than appending.
        ListTag tag = new ListTag();
        for (String s : list) {
            tag.add(StringTag.m_129297_(s));
        }
        root.m_128365_(key, tag);
    }

    private static boolean addString(CompoundTag root, String key, String anim) {
        // Null or blank names are rejected, and the rest is trimmed before the duplicate check.
        // For example, " wave " is stored as "wave", and a later " wave" returns false.
        if (anim == null || anim.isBlank()) return false;
        String trimmed = anim.trim();
        List<String> list = readStringList(root, key);
        if (list.contains(trimmed)) return false;
        list.add(trimmed);
        writeStringList(root, key, list);
        return true;
    }

    private static boolean removeString(CompoundTag root, String key, String anim) {
        List<String> list = readStringList(root, key);
        // Matches the exact string with no trimming and removes only the first match; false leaves
        // the tag untouched.
        if (!list.remove(anim)) return false;
        writeStringList(root, key, list);
        return true;
    }

    // idle 动画
    public static List<String> getAnimations(EntityMaid maid) {
        return readStringList(root(maid), KEY_ANIMS);
    }

    public static boolean addAnimation(EntityMaid maid, String anim) {
        return addString(root(maid), KEY_ANIMS, anim);
    }

    public static boolean removeAnimation(EntityMaid maid, String anim) {
        return removeString(root(maid), KEY_ANIMS, anim);
    }

    /** 轮播取下一个。 */
    public static String pickNextAnimation(EntityMaid maid) {
        List<String> list = getAnimations(maid);
        if (list.isEmpty()) return null;
        int idx = root(maid).m_128451_(KEY_ANIM_IDX);
        // The index advances before the read, so from a stored 0 with three entries the picks go
        // 1, 2, 0. The modulo also keeps a stale index in range after the list shrinks.
        idx = (idx + 1) % list.size();
        root(maid).m_128405_(KEY_ANIM_IDX, idx);
        return list.get(idx);
    }

    // 掉落起立动画
    public static List<String> getFallAnimations(EntityMaid maid) {
        return readStringList(root(maid), KEY_FALL_ANIMS);
    }

    public static boolean addFallAnimation(EntityMaid maid, String anim) {
        return addString(root(maid), KEY_FALL_ANIMS, anim);
    }

    public static boolean removeFallAnimation(EntityMaid maid, String anim) {
        CompoundTag root = root(maid);
        List<String> list = readStringList(root, KEY_FALL_ANIMS);
        // The size check comes before the match, so a one-entry pool always returns false, whether
        // or not the name is present.
        if (list.size() <= 1) return false; // 至少一条
        if (!list.remove(anim)) return false;
        writeStringList(root, KEY_FALL_ANIMS, list);
        return true;
    }

    /** 轮播取下一个。 */
    public static String pickNextFallAnimation(EntityMaid maid) {
        List<String> list = getFallAnimations(maid);
        if (list.isEmpty()) return null;
        CompoundTag root = root(maid);
        int idx = root.m_128451_(KEY_FALL_ANIM_IDX);
        // With a single entry the index is pinned to 0 instead of rotating.
        if (list.size() > 1) {
            idx = (idx + 1) % list.size();
        } else {
            idx = 0;
        }
        root.m_128405_(KEY_FALL_ANIM_IDX, idx);
        return list.get(idx);
    }

    /** 模型切换后把 fall 池对齐到新模型：移除两种模型的默认动画,并把新模型默认放在首位。 */
    public static void syncFallPoolToModel(EntityMaid maid) {
        CompoundTag root = root(maid);
        boolean ysm = maid.isYsmModel();
        String cur = ysm ? "ysm" : "tlm";
        String def = ysm ? DEFAULT_FALL_YSM : DEFAULT_FALL_TLM;
        // First call for this maid: an empty pool is seeded with the current kind's default and
        // the kind is recorded, with no debounce.
        if (!root.m_128441_(KEY_LAST_MODEL)) {
            List<String> list = readStringList(root, KEY_FALL_ANIMS);
            if (list.isEmpty()) {
                list.add(def);
                writeStringList(root, KEY_FALL_ANIMS, list);
                LOGGER.info("[MaidIdle] fall pool first-init maid={} -> {}", maid.m_7755_().getString(), list);
            }
            root.m_128359_(KEY_LAST_MODEL, cur);
            MODEL_SWITCH_PENDING.remove(maid.m_20148_());
            return;
        }
        // Same kind as recorded, so any pending count is cleared and the next mismatch must start
        // counting again from 1.
        if (cur.equals(root.m_128461_(KEY_LAST_MODEL))) {
            MODEL_SWITCH_PENDING.remove(maid.m_20148_());
            return;
        }
        // Each mismatched call adds 1. Calls 1 through 19 only store the count, and the 20th
        // reaches 20, which is not below the limit, so the switch is applied.
        int pending = MODEL_SWITCH_PENDING.getOrDefault(maid.m_20148_(), 0) + 1;
        if (pending < MODEL_SWITCH_DEBOUNCE_TICKS) {
            MODEL_SWITCH_PENDING.put(maid.m_20148_(), pending);
            return;
        }
        MODEL_SWITCH_PENDING.remove(maid.m_20148_());
        List<String> list = readStringList(root, KEY_FALL_ANIMS);
        LOGGER.info("[MaidIdle] fall pool model-switch {}->{} maid={} old={}",
                root.m_128461_(KEY_LAST_MODEL), cur, maid.m_7755_().getString(), list);
        // Both defaults are removed (first occurrence each) and the new one is put first. For
        // example, ["sleep","wave"] becomes ["climbing","wave"] on a switch to ysm.
        list.remove(DEFAULT_FALL_YSM);
        list.remove(DEFAULT_FALL_TLM);
        list.add(0, def);
        writeStringList(root, KEY_FALL_ANIMS, list);
        root.m_128359_(KEY_LAST_MODEL, cur);
    }

    // 救援起立动画
    public static List<String> getRescueAnimations(EntityMaid maid) {
        return readStringList(root(maid), KEY_RESCUE_ANIMS);
    }

    public static boolean addRescueAnimation(EntityMaid maid, String anim) {
        return addString(root(maid), KEY_RESCUE_ANIMS, anim);
    }

    public static boolean removeRescueAnimation(EntityMaid maid, String anim) {
        CompoundTag root = root(maid);
        List<String> list = readStringList(root, KEY_RESCUE_ANIMS);
        // Same rule as the fall pool: the last remaining rescue animation cannot be removed.
        if (list.size() <= 1) return false;
        if (!list.remove(anim)) return false;
        writeStringList(root, KEY_RESCUE_ANIMS, list);
        return true;
    }

    /** 随机选取一个救援起立动画;空列表返回 null。 */
    public static String pickRandomRescueAnimation(EntityMaid maid) {
        List<String> list = getRescueAnimations(maid);
        if (list.isEmpty()) return null;
        // list.size() is passed to m_188503_ on the maid's m_217043_() source and the result
        // indexes the list. The emptiness check above guarantees a positive size.
        return list.get(maid.m_217043_().m_188503_(list.size()));
    }

    // ---------------- State ----------------

    public static boolean isInIdle(EntityMaid maid) {
        return root(maid).m_128471_(KEY_IN_IDLE);
    }

    public static void setInIdle(EntityMaid maid, boolean inIdle) {
        // The idle flag and the timers below live in the same tag as the tuning values.
        root(maid).m_128379_(KEY_IN_IDLE, inIdle);
    }

    public static int getStillTimer(EntityMaid maid) {
        return root(maid).m_128451_(KEY_STILL);
    }

    public static void setStillTimer(EntityMaid maid, int timer) {
        root(maid).m_128405_(KEY_STILL, timer);
    }

    public static int getTestAnimTick(EntityMaid maid) {
        return root(maid).m_128451_(KEY_TEST_TICK);
    }

    public static void setTestAnimTick(EntityMaid maid, int tick) {
        // Negative ticks are stored as 0; setStillTimer, by contrast, stores its value unclamped.
        root(maid).m_128405_(KEY_TEST_TICK, Math.max(0, tick));
    }
}

package com.example.rescuemod.client;

import com.example.rescuemod.item.ModItems;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * 標記アイテムで地面を叩いたときに出る、平面アイコンの表示マネージャ。
 *
 * 振る舞い:
 *  - 連打してもアイコンは1つだけ表示（addMark 時に既存の通常マークを
 *    フェードアウトさせてから新規追加）
 *  - 通常マークは LIFE_TICKS 表示後にフェードアウトして消える
 *  - 敵追従マークは対象 mob の頭上に追従し、明示的にフェードされるまで残る
 *
 * 全部クライアント側のみ。サーバ同期なし。
 */
public class MarkCursorManager {

    public static final long FADE_IN_TICKS    = 4;   // 出現時のスケール拡大
    public static final long LIFE_TICKS       = 54;
    public static final long FADE_OUT_TICKS   = 6;   // 消える時のスケール縮小
    public static final long DISPLACE_FADE_TICKS = 10;   // 別ブロック配置時の旧マーク消失
    /** 出現時にバウンスする時間 */
    public static final long SPAWN_BOUNCE_TICKS = 10;
    public static final float SPAWN_BOUNCE_AMOUNT = 0.12f; // バウンスの振幅（ブロック単位）
    /** 殴ったときに一拍大きく膨らむ時間（最初だけ） */
    public static final long SPAWN_PUNCH_TICKS = 3;
    /** 敵追従マーク出現時の初期倍率（1.0=等倍）。
     *  SPAWN_PUNCH_TICKS で 1.0 に収束。 */
    public static final float HOSTILE_PUNCH_SCALE = 2.0f;    // 初速2倍

    /**
     * Not synchronized; addMark, tick and the renderer's loop all read and change it without
     * locks.
     */
    private static final List<MarkCursor> CURSORS = new ArrayList<>();

    public static class MarkCursor {
        /** 表示位置（敵追従時は毎tickの tick() で更新される） */
        public double x, y, z;
        public final Direction face;
        /**
         * 敵に追従する場合の対象 mob の entity id。
         * -1 なら通常の地面マーク（位置固定）。敵に追従する場合は 0 以上。
         */
        public final int entityId;
        /** true の間は LIFE_TICKS の自動消失をスキップ。明示的に fading 化されるまで残る */
        public final boolean infinite;
        final long born;
        boolean fading = false;
        long fadeStartTick = 0;
        /** フェードに使う tick 数。通常=FADE_OUT_TICKS、別ブロック配置時=DISPLACE_FADE_TICKS */
        long fadeDurTicks = FADE_OUT_TICKS;

        MarkCursor(double x, double y, double z, long born, Direction face, int entityId, boolean infinite) {
            this.x = x; this.y = y; this.z = z;
            this.born = born;
            this.face = face;
            this.entityId = entityId;
            this.infinite = infinite;
        }

        /** 状態に応じて使い分けるアイコンアイテム（敵追従時は HOSTILE_MARKER、それ以外は MARK_ICON） */
        ItemStack iconItem() {
            // The sign of entityId alone picks the icon; infinite is not consulted.
            if (entityId >= 0) {
                return new ItemStack(ModItems.HOSTILE_MARKER.get());
            }
            return new ItemStack(ModItems.MARK_ICON.get());
        }

        /** フェードを開始する。既に fading 中なら何もしない。 */
        void startFade(long now, long dur) {
            // Keeping the first start time means a later call cannot restart or lengthen a fade
            // already running.
            if (fading) return;
            fading = true;
            fadeStartTick = now;
            fadeDurTicks = dur;
        }

        /** スケール倍率。
         *  敵追従（infinite）は出現時 HOSTILE_PUNCH_SCALE から SPAWN_PUNCH_TICKS で 1.0 に減衰。
         *  通常マークは出現 0.7 → 1 と punch 1.3 → 1 を組み合わせた短い演出の後 1.0 を維持。
         *  fading 中は 1.0 → 0.2 に縮小。 */
        float scaleMultiplier(long now) {
            if (!fading) {
                long age = now - born;
                if (infinite) {
                    // 出現直後に HOSTILE_PUNCH_SCALE 倍、SPAWN_PUNCH_TICKS かけて 1.0 に戻す
                    if (age < SPAWN_PUNCH_TICKS) {
                        // With HOSTILE_PUNCH_SCALE at 2.0, ages 0, 1, 2 give 2.0, 1.67, 1.33, and
                        // age 3 returns 1.0.
                        return HOSTILE_PUNCH_SCALE - 1.0f * (age / (float) SPAWN_PUNCH_TICKS);
                    }
                    return 1.0f;
                }
                // 通常マーク:
                //   0..2: 出現 0.7→ と punch 1.3→ の大きい方
                //   3:    出現の補間のみ
                //   4..6: punch 1.3 → 1.0
                //   7..:  1.0 維持
                if (age < 4) {
                    // Ages 0, 1, 2 give 1.3, 1.2, 1.1 because the punch wins, and age 3 gives
                    // 0.925. Age 4 jumps back to 1.3 and eases through 1.2 and 1.1 to reach 1.0 at
                    // age 7.
                    float fade = 0.7f + 0.3f * (age / 4.0f);
                    if (age < 3) {
                        float punch = 1.3f - 0.3f * (age / 3.0f);
                        return Math.max(fade, punch);
                    }
                    return fade;
                }
                if (age < 7) {
                    return 1.3f - 0.3f * ((age - 4) / 3.0f);
                }
                return 1.0f;
            }
            long elapsed = now - fadeStartTick;
            // Clamped so the scale stays within 1.0..0.2 even past the fade end. For example, 5
            // ticks into a 10-tick fade gives 0.6.
            float t = Math.max(0f, Math.min(1f, (float)elapsed / fadeDurTicks));
            return 1.0f - 0.8f * t; // 1.0 → 0.2
        }

        /** 垂直方向のアニメ用 Y オフセット計算。
         *  - 出現: 面から跳んで戻るバウンス（SPAWN_BOUNCE_TICKS, 1周期） */
        float spawnOffsetY(long now) {
            long age = now - born;
            if (age >= SPAWN_BOUNCE_TICKS) return 0f;
            // sin(2πt) is 0 at ages 0, 5 and 10, so the bounce starts and ends without a jump. At
            // age 2 a non-DOWN mark sits about 0.091 blocks lower.
            float t = (float)age / SPAWN_BOUNCE_TICKS;
            // 1 周期分、減衰しながら
            float raw = (float)Math.sin(t * Math.PI * 2.0) * (1f - t);
            // DOWN面なら最初に上へ、それ以外の面なら最初に下へ振れる
            float dir = (face == Direction.DOWN) ? 1f : -1f;
            return SPAWN_BOUNCE_AMOUNT * dir * raw;
        }

        boolean isExpired(long now) {
            // infinite のマークはフェード開始まで消えない。
            // 通常マークは LIFE_TICKS + FADE_OUT_TICKS 経過で消える。
            // fading 中はフェード時間の経過で消える。
            if (infinite && !fading) return false;
            // tick() starts the fade before calling this, once age exceeds LIFE_TICKS. So a normal
            // mark usually leaves by the fading check: fade at age 55, removal at age 61.
            if (!fading) return now - born > LIFE_TICKS + FADE_OUT_TICKS;
            return now - fadeStartTick >= fadeDurTicks;
        }
    }

    /** 新規マーク追加。既存の通常マークは DISPLACE_FADE_TICKS でフェードアウトさせる。 */
    public static void addMark(double x, double y, double z, long now, Direction face) {
        // Older normal marks fade before the new one is added, so a call never fades its own mark.
        // Marks already fading keep their earlier start.
        for (MarkCursor c : CURSORS) {
            // 敵追従マーク（entityId >= 0）はフェード対象外
            if (c.entityId < 0) c.startFade(now, DISPLACE_FADE_TICKS);
        }
        // An entityId of -1 with infinite=false makes this a fixed-position mark that tick() fades
        // by itself.
        CURSORS.add(new MarkCursor(x, y, z, now, face, -1, false));
    }

    /** 指定 mob に追従する無期限マークを追加。既存の追従マークはフェードアウト。
     *  infinite=true なのでフェードアウト（startFade）されるまで消えない。 */
    public static void addHostileMark(int entityId, long now) {
        // 他の追従マークがあれば消す（追従マークは1つだけ）
        for (MarkCursor c : CURSORS) {
            // Only follow marks are faded here; normal marks stay.
            if (c.entityId >= 0) c.startFade(now, DISPLACE_FADE_TICKS);
        }
        // 0.0/0.0/0.0 を初期位置として追加し、毎tickの tick() で entity 位置に追従させる
        CURSORS.add(new MarkCursor(0, 0, 0, now, Direction.UP, entityId, true));
    }

    /**
     * フェード中でない追従マークを DISPLACE_FADE_TICKS でフェードアウトさせる。
     */
    public static void removeHostileMark(long now) {
        for (MarkCursor c : CURSORS) {
            if (c.entityId >= 0 && !c.fading) {
                c.startFade(now, DISPLACE_FADE_TICKS);
            }
        }
    }

    /**
     * マーク位置の更新・消滅判定。毎クライアントtickで呼ぶ。
     * 追従マーク（entityId >= 0）はターゲット mob の頭上に毎tick追従させ、
     * 対象がいない・死亡している場合は即座に削除する。
     */
    public static void tick(Level level, long now) {
        Iterator<MarkCursor> it = CURSORS.iterator();
        while (it.hasNext()) {
            MarkCursor c = it.next();
            // 追従マークの位置更新
            if (c.entityId >= 0) {
                // Without a level a follow mark cannot be placed, so it is dropped while normal
                // marks carry on.
                if (level == null) { it.remove(); continue; }
                Entity e = level.m_6815_(c.entityId);
                // A follow mark whose id resolves to no LivingEntity, or whose m_6084_() is false,
                // is removed at once with no fade.
                if (!(e instanceof LivingEntity target) || !target.m_6084_()) {
                    it.remove();
                    continue;
                }
                // The mark sits m_20206_() plus 0.4 blocks above m_20182_().
                Vec3 head = target.m_20182_().m_82520_(0, target.m_20206_() + 0.4, 0);
                c.x = head.f_82479_;
                c.y = head.f_82480_;
                c.z = head.f_82481_;
            }

            // 通常マーク: フェード演出を LIFE_TICKS で開始
            // （敵追従は infinite=true なのでこの分岐に入らない）
            if (!c.infinite && !c.fading && now - c.born > LIFE_TICKS) {
                // The fade counts from now, not from born + LIFE_TICKS, so a late tick still shows
                // the full FADE_OUT_TICKS shrink.
                c.startFade(now, FADE_OUT_TICKS);
            }

            // Checked after the fade start above, so a mark that only just began fading survives
            // this pass.
            if (c.isExpired(now)) it.remove();
        }
    }

    /**
     * Returns the live list, not a copy. Changing it through addMark or tick while a caller
     * iterates can throw ConcurrentModificationException.
     */
    public static List<MarkCursor> getCursors() { return CURSORS; }

    /** フェード中でない追従マークがあればその entityId を返す。なければ -1。 */
    public static int getHostileEntityId() {
        for (MarkCursor c : CURSORS) {
            // addHostileMark fades every earlier follow mark, so at most one non-fading follow
            // mark exists.
            if (c.entityId >= 0 && !c.fading) return c.entityId;
        }
        return -1;
    }
}

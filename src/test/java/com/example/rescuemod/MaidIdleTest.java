/*
 * Tests idling through MaidIdleCapability and the maid's roulette animation. A maid with the pool
 * wave and dance who stays near her owner enters idle after 100 ticks and starts at the pool's
 * second name. Idle ends when she is hurt, when her owner is more than 20 blocks away, when a
 * hostile mark gives her an attack target, or when the player is knocked down. In that last case
 * the maid who comes to the rescue plays one of her rescue animations.
 */
package com.example.rescuemod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.rescuemod.idle.MaidIdleCapability;
import com.example.rescuemod.keybind.KeyBindings;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.util.List;

import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.monster.Monster;

import org.junit.jupiter.api.Test;

/** J12: a free maid near her owner idles and plays her idle animations; hurt, a target, a player down or distance end it. */
class MaidIdleTest {

    private static EntityMaid idler(Game g, String name, double x, double z) {
        EntityMaid maid = g.maid(name, x, z);
        MaidIdleCapability.addAnimation(maid, "wave");
        MaidIdleCapability.addAnimation(maid, "dance");
        return maid;
    }

    @Test
    void stillMaidEntersIdleAndPlaysNextAnimation() {
        Game g = Game.start();
        EntityMaid maid = idler(g, "Sakuya", 0, 2);

        // 99 ticks is one short of the 100-tick idle delay; the next tick starts it.
        g.tick(99);
        assertEquals("", maid.getRouletteAnim());
        assertFalse(MaidIdleCapability.isInIdle(maid));

        g.tick(1);
        assertTrue(MaidIdleCapability.isInIdle(maid));
        assertEquals("dance", maid.getRouletteAnim(), "the pool is played in turn, from its second name");
    }

    @Test
    void hurtAttackTargetOrOwnerAwayEndsIdle() {
        Game g = Game.start();
        // Three idlers at once: Hurt and Fighter stay close to the owner, while Left at z -14 is
        // 21 blocks away once the player moves to z 7.
        EntityMaid hurt = idler(g, "Hurt", -2, 1);
        EntityMaid fighter = idler(g, "Fighter", 2, 1);
        EntityMaid left = idler(g, "Left", 0, -14);
        // The monster's presence alone does not stop idle, since all three show dance at tick 100.
        Monster monster = g.monster(0, 10);
        g.tick(100);
        assertEquals(List.of("dance", "dance", "dance"),
                List.of(hurt.getRouletteAnim(), fighter.getRouletteAnim(), left.getRouletteAnim()));

        // A hurt of 1 point is enough; idle ends on the next tick, while Left, untouched, keeps
        // dancing.
        hurt.m_6469_(hurt.m_269291_().m_269264_(), 1.0F);
        g.tick(1);
        assertEquals("", hurt.getRouletteAnim(), "being hurt ends it");
        assertEquals("dance", left.getRouletteAnim());

        g.player.m_6034_(0, 0, 7);
        g.tick(1);
        assertEquals("", left.getRouletteAnim(), "her owner is beyond 20 blocks");
        assertEquals("dance", fighter.getRouletteAnim());

        g.aimAt(monster);
        // The tap marks the monster for the owner's maids, which fills the attack target memory
        // that Fighter is checked for.
        g.tap(KeyBindings.RESCUE_KEY);
        assertTrue(fighter.m_6274_().m_21952_(MemoryModuleType.f_26372_).isPresent());
        assertEquals("", fighter.getRouletteAnim(), "a hostile mark gives her an attack target");
        assertFalse(MaidIdleCapability.isInIdle(fighter));
    }

    @Test
    void playerDownEndsIdleAndHerRescuePlaysARescueAnimation() {
        Game g = Game.start();
        EntityMaid maid = idler(g, "Sakuya", 0, 2);
        // Two rescue names make the last check a membership test, since which one plays is not
        // fixed.
        MaidIdleCapability.addRescueAnimation(maid, "kneel");
        MaidIdleCapability.addRescueAnimation(maid, "pray");
        g.tick(100);
        assertEquals("dance", maid.getRouletteAnim());

        g.lethalHit(g.player);
        g.tick(1);
        assertEquals("", maid.getRouletteAnim(), "a player down ends it");
        assertFalse(MaidIdleCapability.isInIdle(maid));

        // Five more ticks let the rescue start and set isRescuing on her.
        g.tick(5);
        assertTrue(maid.getPersistentData().m_128471_("isRescuing"));
        assertTrue(List.of("kneel", "pray").contains(maid.getRouletteAnim()), maid.getRouletteAnim());
    }
}

/*
 * Tests that a knocked maid is cut off from the player and from mobs. The player's right click on
 * her fails with a red action-bar message and does not make her sit. An InteractMaidEvent for her
 * is cancelled on the Forge bus. A monster's attempt to target her is dropped. Each case puts a
 * standing maid beside her to show that the refusal applies only to the knocked one.
 */
package com.example.rescuemod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.tartaricacid.touhoulittlemaid.api.event.InteractMaidEvent;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.monster.Monster;
import net.minecraftforge.common.MinecraftForge;

import org.junit.jupiter.api.Test;

/** J5: a knocked maid can't be interacted with or targeted. */
class KnockedMaidInteractionTest {

    private static EntityMaid knockedMaid(Game g) {
        EntityMaid maid = g.maid("Sakuya", 0, 2);
        g.lethalHit(maid);
        g.tick(1);
        return maid;
    }

    @Test
    void rightClickOnKnockedMaidIsRefused() {
        Game g = Game.start();
        EntityMaid maid = knockedMaid(g);
        g.aimAt(maid);
        g.tick(1);

        assertEquals(InteractionResult.FAIL, g.player.m_36157_(maid, InteractionHand.MAIN_HAND));
        assertEquals("§c倒地状态的女仆无法被交互", g.player.lastActionBar());
        assertFalse(maid.m_21827_(), "she is not told to sit");

        EntityMaid standing = g.maid("Remilia", 1, 2);
        assertEquals(InteractionResult.SUCCESS, g.player.m_36157_(standing, InteractionHand.MAIN_HAND));
        assertTrue(standing.m_21827_());
        // The count of 1 shows that the successful click on the standing maid added no second
        // shown message.
        assertEquals(1, g.player.shownMessages(true).size());
    }

    @Test
    void interactMaidEventIsCancelledForKnockedMaid() {
        Game g = Game.start();
        EntityMaid maid = knockedMaid(g);
        EntityMaid standing = g.maid("Remilia", 1, 2);

        // post returns true when a listener cancelled the event, so the knocked maid gives true
        // and the standing one false.
        assertTrue(MinecraftForge.EVENT_BUS.post(new InteractMaidEvent(g.player, maid)));
        assertFalse(MinecraftForge.EVENT_BUS.post(new InteractMaidEvent(g.player, standing)));
    }

    @Test
    void noMobCanTargetKnockedMaid() {
        Game g = Game.start();
        EntityMaid maid = knockedMaid(g);
        EntityMaid standing = g.maid("Remilia", 1, 2);
        Monster monster = g.monster(0, 6);

        // The refused call leaves the monster with no target; the same monster then takes the
        // standing maid, so it is not blocked from targeting as a whole.
        monster.m_6710_(maid);
        assertNull(monster.m_5448_());

        monster.m_6710_(standing);
        assertSame(standing, monster.m_5448_());
    }
}

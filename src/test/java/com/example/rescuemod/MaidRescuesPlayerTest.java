/*
 * Tests a maid rescuing a downed player. With the default config, the nearest owned maid walks
 * over, kneels within 2 blocks and gets the player up 120 ticks after kneeling, with a new chat
 * bubble. Meanwhile the client shows a progress bar and a label, and the player does not bleed.
 * labelDrawn looks for any white pixel in a box left of the bar. A maid 15 blocks away is outside
 * the search range and stays put, and the player keeps bleeding.
 */
package com.example.rescuemod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.rescuemod.client.ClientRescueState;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.awt.image.BufferedImage;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** J7: the nearest free owned maid comes and gets the downed player up. */
class MaidRescuesPlayerTest {
    /**
     * This bar sits right of centre: x = 427 + 91 - 60 = 458, y = 426 + 2 = 428.
     */
    private static final int BAR_X = 854 / 2 + 91 - 60, BAR_Y = 480 - 39 - 10 - 5 + 2;

    /**
     * Scans x 398 to 453 and y 416 to 435; white anywhere in that box counts as the label.
     */
    private static boolean labelDrawn(BufferedImage img) {
        for (int x = BAR_X - 60; x < BAR_X - 4; x++)
            for (int y = BAR_Y - 12; y < BAR_Y + 8; y++)
                if (img.getRGB(x, y) == 0xFFFFFFFF) return true;
        return false;
    }

    @Test
    void nearestMaidComesKneelsAndGetsThePlayerUp() {
        Game g = Game.start();
        EntityMaid maid = g.maid("Sakuya", 0, 8);
        EntityMaid other = g.maid("Remilia", 0, 11);

        g.lethalHit(g.player);
        g.tick(1);
        assertEquals("§f已倒地，正在呼唤女仆", g.player.lastActionBar());
        g.tick(5);
        assertTrue(maid.m_20189_() < 7.0, "she walks");
        assertEquals(11.0, other.m_20189_(), "the farther maid stays");
        assertFalse(ClientRescueState.hasMaidRescue());

        // Ticks at most 40 times until m_21825_ turns true, so the length of the walk is not fixed
        // here.
        for (int t = 0; t < 40 && !maid.m_21825_(); t++) g.tick(1);
        assertTrue(maid.m_21825_(), "she kneels");
        assertTrue(maid.m_20270_(g.player) < 2.0);
        assertEquals("§a女仆正在救援您", g.player.lastActionBar());
        // A copy of the bubble keys taken before the rescue ends, so any key that is not in it
        // afterwards shows a new bubble.
        Set<Long> bubbles = Set.copyOf(maid.getChatBubbleManager().getChatBubbleDataCollection().keySet());

        // Sixty ticks after the kneel is half of the 120-tick rescue, hence the ratio of 0.5 with
        // 0.05 slack.
        g.tick(60);
        assertTrue(ClientRescueState.hasMaidRescue());
        assertEquals(0.5F, ClientRescueState.getMaidRescueProgressRatio(), 0.05F);
        BufferedImage half = g.frame();
        assertTrue(labelDrawn(half), "救援中");
        // The green starts at BAR_X + 1, and at half progress the fill stops short of BAR_X + 57,
        // which shows the track colour.
        assertEquals(0xFF55FF55, half.getRGB(BAR_X + 1, BAR_Y));
        assertEquals(0xFF202020, half.getRGB(BAR_X + 57, BAR_Y));
        // Health stays at 10.0 while she is rescued; with no rescuer, the second test sees 9.0
        // after 40 ticks.
        assertEquals(10.0F, g.player.m_21223_(), 0.02F, "no bleeding while rescued");

        g.tick(55);
        assertTrue(ClientRescueState.getMaidRescueProgressRatio() > 0.9F);
        assertEquals(0xFF55FF55, g.frame().getRGB(BAR_X + 54, BAR_Y));
        // 60 + 55 + 5 makes 120 ticks since the kneel; the player is still down at that point and
        // up on the next tick.
        g.tick(5);
        assertTrue(g.playerDown());
        g.tick(1);
        assertFalse(g.playerDown(), "up after 120 ticks");
        assertFalse(maid.m_21825_());
        assertEquals(1, maid.getChatBubbleManager().getChatBubbleDataCollection().size());
        assertFalse(bubbles.containsAll(maid.getChatBubbleManager().getChatBubbleDataCollection().keySet()), "she speaks");

        // The client state and label clear one tick after the player gets up.
        g.tick(1);
        assertFalse(ClientRescueState.hasMaidRescue());
        assertFalse(ClientRescueState.isPlayerDownClient());
        assertFalse(labelDrawn(g.frame()));
    }

    @Test
    void maidOutsideSearchRangeDoesNotCome() {
        Game g = Game.start();
        EntityMaid maid = g.maid("Sakuya", 0, 15);

        g.lethalHit(g.player);
        g.tick(40);
        // 15 blocks is beyond the search range, while the 8 in the first test is within it.
        assertEquals(15.0, maid.m_20189_());
        assertEquals("§c已倒地，按G键呼唤女仆", g.player.lastActionBar());
        assertFalse(ClientRescueState.hasMaidRescue());
        assertEquals(9.0F, g.player.m_21223_(), 0.02F, "bleeding with no rescuer");
    }
}

/*
 * Tests the downed player's call key. With automatic rescue off, a tap of RESCUE_KEY shows the
 * calling prompt and brings the nearer of two maids to get the player up. A tap while an automatic
 * call is under way sends the maid back and leaves the player down. With no maid near, a tap shows
 * a separate prompt instead. Each test opens a fresh world through Game.start, so config changes
 * such as the disabled auto rescue do not carry over.
 */
package com.example.rescuemod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.rescuemod.config.RescueConfig;
import com.example.rescuemod.keybind.KeyBindings;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import org.junit.jupiter.api.Test;

/** J8: the downed player calls a maid with G, or sends her back. */
class CallWhileDownTest {

    @Test
    void gCallsTheNearestMaidWhoGetsThePlayerUp() {
        Game g = Game.start();
        // Auto rescue is off here, so the red prompt shows at tick 10 and the maid can only move
        // because of the key.
        RescueConfig.MAID_AUTO_RESCUE_PLAYER_ENABLED.set(false);
        EntityMaid maid = g.maid("Sakuya", 0, 5);
        EntityMaid other = g.maid("Remilia", 0, 9);
        g.lethalHit(g.player);
        g.tick(10);
        assertEquals("§c已倒地，按G键呼唤女仆", g.player.lastActionBar());
        assertEquals(5.0, maid.m_20189_(), "no maid comes by herself");

        g.tap(KeyBindings.RESCUE_KEY);
        assertEquals("§f已倒地，正在呼唤女仆", g.player.lastActionBar());
        // Ticks one at a time for at most 160 ticks and stops as soon as the player is up, so the
        // exact rescue length is not fixed here.
        for (int t = 0; t < 160 && g.playerDown(); t++) g.tick(1);
        assertFalse(g.playerDown());
        assertTrue(maid.m_20270_(g.player) < 2.0);
        // Remilia at z 9 is farther than Sakuya at z 5, so only the nearer maid is sent and
        // Remilia keeps her spawn value.
        assertEquals(9.0, other.m_20189_());
    }

    @Test
    void gAgainSendsHerBackAndStopsTheAutomaticCall() {
        Game g = Game.start();
        EntityMaid maid = g.maid("Sakuya", 0, 11);
        g.lethalHit(g.player);
        g.tick(1);
        assertEquals("§f已倒地，正在呼唤女仆", g.player.lastActionBar());
        g.tick(5);
        // With the default config a maid is called on her own, so after six ticks her m_20189_ is
        // below the 11 she was spawned with.
        assertTrue(maid.m_20189_() < 11.0);

        g.tap(KeyBindings.RESCUE_KEY);
        assertEquals("§c已倒地，按G键呼唤女仆", g.player.lastActionBar());
        // z records where she stood when sent back; 60 more ticks must leave it unchanged.
        double z = maid.m_20189_();
        g.tick(60);
        assertEquals(z, maid.m_20189_(), "she does not come again");
        assertTrue(g.playerDown());
        assertEquals("§c已倒地，按G键呼唤女仆", g.player.lastActionBar());
    }

    @Test
    void gWithNoMaidNear() {
        Game g = Game.start();
        g.lethalHit(g.player);
        g.tick(1);

        g.tap(KeyBindings.RESCUE_KEY);
        assertEquals("§c附近没有可呼唤的女仆", g.player.lastActionBar());
        assertTrue(g.playerDown());
    }
}

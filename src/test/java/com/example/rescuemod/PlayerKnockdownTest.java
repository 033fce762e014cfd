/*
 * Checks the player knockdown. A lethal hit leaves the player alive at 10 health in a SWIMMING
 * pose, with debuffs, an action-bar prompt and a short freeze, then bleeding of 1 health every 40
 * ticks. A second hit while down kills. The three effects named in one test get the player up, and
 * turning PLAYER_KNOCKDOWN_ENABLED off lets the hit kill.
 */
package com.example.rescuemod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.rescuemod.client.ClientRescueState;
import com.example.rescuemod.config.RescueConfig;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.util.Collections;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Pose;

import org.junit.jupiter.api.Test;

/** J6: lethal damage knocks the player down instead of killing them. */
class PlayerKnockdownTest {

    /**
     * Each call runs one tick, so calls count toward the tick totals traced below; 0.0 back means
     * the tick wiped the x motion set just before it.
     */
    private static double moveAfterTick(Game g) {
        g.player.m_20334_(0.3, 0, 0.3);
        g.tick(1);
        return g.player.m_20184_().f_82479_;
    }

    @Test
    void lethalHitKnocksPlayerDown() {
        Game g = Game.start();
        // Auto-rescue is off so that no maid acts on the player during the bleeding checks below.
        RescueConfig.MAID_AUTO_RESCUE_PLAYER_ENABLED.set(false);
        EntityMaid maid = g.maid("Sakuya", 3, 0);

        g.lethalHit(g.player);
        assertTrue(g.player.m_6084_());
        assertEquals(10.0F, g.player.m_21223_(), 0.02F);
        assertEquals(1, maid.getChatBubbleManager().getChatBubbleDataCollection().size(), "the maid cries out");

        // Tick 1 after the hit: the server already freezes the player before ClientRescueState has
        // heard.
        assertEquals(0.0, moveAfterTick(g), "frozen on the server before the client knows");
        assertTrue(g.playerDown());
        assertTrue(ClientRescueState.isPlayerDownClient());
        assertEquals(10, ClientRescueState.getKnockdownFreezeTicks());
        assertEquals(Pose.SWIMMING, g.player.m_20089_());
        for (MobEffect e : new MobEffect[] {MobEffects.f_19597_, MobEffects.f_216964_, MobEffects.f_19613_, MobEffects.f_19612_}) {
            assertTrue(g.player.m_21023_(e), "slowed, darkened, weakened and hungry");
        }
        assertEquals("§c已倒地，按G键呼唤女仆", g.player.lastActionBar());

        // Ticks 2 to 10. The call below runs tick 11 and is still frozen, although the client
        // counter of 10 reads 0 after it; tick 12 moves.
        g.tick(9);
        assertEquals(0.0, moveAfterTick(g), "the client's freeze lasts one tick longer");
        assertEquals(0, ClientRescueState.getKnockdownFreezeTicks());
        assertNotEquals(0.0, moveAfterTick(g), "the freeze is over");

        // Ticks 13 to 39 bring no bleed; tick 40 takes 1 health and tick 80 another, leaving 8.
        g.tick(27);
        assertEquals(10.0F, g.player.m_21223_(), 0.02F);
        g.tick(1);
        assertEquals(9.0F, g.player.m_21223_(), 0.02F, "bleeds 1 health at tick 40");
        g.tick(40);
        assertEquals(8.0F, g.player.m_21223_(), 0.02F);
        // By tick 80 the prompt has been sent three times.
        assertEquals(3, Collections.frequency(g.player.shownMessages(true), "§c已倒地，按G键呼唤女仆"));
    }

    @Test
    void dyingWhileDownClearsTheState() {
        Game g = Game.start();
        g.lethalHit(g.player);
        g.tick(20);

        // A second lethal hit while down kills outright instead of knocking down again.
        g.lethalHit(g.player);
        assertFalse(g.player.m_6084_());
        assertFalse(g.playerDown());
        // The client flag drops one tick after the server state.
        g.tick(1);
        assertFalse(ClientRescueState.isPlayerDownClient());
    }

    @Test
    void regenerationFireResistanceAndAbsorptionGetThePlayerUp() {
        Game g = Game.start();
        g.lethalHit(g.player);
        g.tick(1);

        g.player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 400, 1));
        g.player.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 6000, 0));
        g.tick(1);
        // Regeneration and fire resistance alone leave the player down; the absorption added next
        // makes three.
        assertTrue(g.playerDown(), "two of the three are not enough");

        g.player.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 2400, 3));
        g.tick(1);
        assertFalse(g.playerDown());
        assertFalse(g.player.m_21023_(MobEffects.f_19597_));
        // Getting up empties the action bar and removes the knockdown slowness.
        assertEquals("", g.player.lastActionBar());
        g.tick(1);
        assertFalse(ClientRescueState.isPlayerDownClient());
        g.tick(60);
        assertEquals(10.0F, g.player.m_21223_(), 0.02F, "no more bleeding");
        // Slowness given after getting up stays, so the knockdown no longer strips it from a
        // standing player.
        g.player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 0));
        g.tick(1);
        assertTrue(g.player.m_21023_(MobEffects.f_19597_), "slowness from elsewhere stays on a standing player");
    }

    @Test
    void disabledPlayerKnockdownLetsThePlayerDie() {
        Game g = Game.start();
        RescueConfig.PLAYER_KNOCKDOWN_ENABLED.set(false);

        g.lethalHit(g.player);
        g.tick(1);
        assertFalse(g.player.m_6084_());
        assertFalse(g.playerDown());
    }
}

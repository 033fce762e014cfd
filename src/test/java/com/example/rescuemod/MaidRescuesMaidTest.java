package com.example.rescuemod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.rescuemod.client.ClientRescueState;
import com.example.rescuemod.config.RescueConfig;
import com.example.rescuemod.keybind.KeyBindings;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.awt.image.BufferedImage;

import net.minecraft.world.entity.Pose;

import org.junit.jupiter.api.Test;

/** J9: a free maid rescues a knocked maid, on the held G command or on her own. */
class MaidRescuesMaidTest {
    /**
     * Opaque ARGB colours the HUD bars use. fill compares pixels exactly, so a blended or shaded
     * bar would read as empty.
     */
    private static final int RED = 0xFFFF5555, GREEN = 0xFF55FF55;

    /**
     * Length of the unbroken run of color on row y, starting at x 336 and capped at 60 pixels: 60
     * is a full bar, 30 half.
     */
    private static int fill(BufferedImage frame, int y, int color) {
        int x = 336;
        while (x < 396 && frame.getRGB(x, y) == color) x++;
        return x - 336;
    }

    @Test
    void heldGSendsNearestFreeMaidToRescue() {
        Game g = Game.start();
        EntityMaid down = g.maid("Sakuya", 0, 3);
        EntityMaid near = g.maid("Meiling", 4, 3);
        EntityMaid far = g.maid("Koakuma", 9, 3);
        g.lethalHit(down);
        g.tick(1);
        // Aiming high above the ground keeps the G hold off every maid and off the ground, so it
        // can only act as the rescue command.
        g.player.aimAt(0, 100, 10);

        g.hold(KeyBindings.RESCUE_KEY, 10);
        assertEquals(10, ClientRescueState.getCommandRescueProgress());
        // 10 held ticks fill 30 of 60 pixels, so the command completes at 20 ticks.
        assertEquals(30, fill(g.frame(), 396, GREEN), "the 指挥救援 bar is half full, in the rescue colour");
        // Halfway through the hold, nobody is sent yet.
        assertEquals(0, near.getPersistentData().m_128451_("assignedRescueMaidId"));

        g.tick(10);
        g.release(KeyBindings.RESCUE_KEY);
        assertEquals(0, ClientRescueState.getCommandRescueProgress());
        assertEquals(0, fill(g.frame(), 396, GREEN), "the command bar is gone");
        assertEquals(down.m_19879_(), near.getPersistentData().m_128451_("assignedRescueMaidId"));
        // Meiling is 4 blocks from the knocked maid and Koakuma 9, so only the nearest goes.
        assertEquals(0, far.getPersistentData().m_128451_("assignedRescueMaidId"));
        // Over 50 of 60 red pixels means her knockdown timer has barely begun to run.
        assertTrue(fill(g.frame(), 426, RED) > 50, "her bar counts down in red");

        g.tick(10);
        assertTrue(near.m_20270_(down) < 2.0F, "the rescuer came to her");
        assertTrue(near.getPersistentData().m_128471_("isRescuing"));
        g.tick(50);
        assertTrue(ClientRescueState.isBeingRescuedByMaid(down.m_19879_()));
        int half = fill(g.frame(), 426, GREEN);
        // The ranges leave room for the ticks she spends walking before the rescue bar starts.
        assertTrue(half >= 20 && half <= 35, "green bar at " + half);
        g.tick(40);
        int later = fill(g.frame(), 426, GREEN);
        assertTrue(later >= 40 && later <= 55, "green bar at " + later);
        g.tick(20);
        // 10 + 50 + 40 + 20 = 120 ticks after the assignment she is still down. She is up within
        // the next 10.
        assertTrue(g.knocked(down), "the rescue takes rescue_maid_ticks");

        g.tick(10);
        assertFalse(g.knocked(down));
        // The revive health a player rescue also gives; PlayerRescueMaidTest raises it to 9
        // through MAID_REVIVE_HEALTH.
        assertEquals(6.0F, down.m_21223_());
        assertEquals(Pose.STANDING, down.m_20089_());
        assertEquals(-1, ClientRescueState.getMaidTimer(down.m_19879_()));
        assertFalse(ClientRescueState.isBeingRescuedByMaid(down.m_19879_()));
        assertEquals(0, fill(g.frame(), 426, GREEN));
        assertFalse(near.getPersistentData().m_128471_("isRescuing"));
    }

    @Test
    void freeMaidRescuesOnHerOwnOnlyWithAutoRescue() {
        Game g = Game.start();
        EntityMaid down = g.maid("Sakuya", 0, 3);
        EntityMaid near = g.maid("Meiling", 4, 3);
        EntityMaid down2 = g.maid("Remilia", 0, -3);
        // A second free maid, 4 blocks from the second knocked maid, for the next scan to send.
        g.maid("Flandre", -4, -3);
        g.lethalHit(down);
        g.lethalHit(down2);

        // Maid auto rescue stays off unless set, so for 60 ticks nobody is assigned and her x
        // stays exactly 4.0.
        g.tick(60);
        assertEquals(0, near.getPersistentData().m_128451_("assignedRescueMaidId"));
        assertEquals(4.0, near.m_20185_());
        assertTrue(g.knocked(down));

        RescueConfig.MAID_AUTO_RESCUE_MAID_ENABLED.set(true);
        g.tick(30);
        assertTrue(near.getPersistentData().m_128471_("isRescuing"));
        assertTrue(near.m_20270_(down) < 2.0F);
        g.tick(125);
        assertFalse(g.knocked(down));
        assertEquals(6.0F, down.m_21223_());
        g.tick(20);
        assertFalse(g.knocked(down2), "the next scan sends another free maid to the other knocked maid");
    }
}

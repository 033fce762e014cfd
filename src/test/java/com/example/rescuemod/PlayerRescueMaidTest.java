/*
 * Tests holding RESCUE_KEY on a knocked maid. Aiming within reach picks her as target and draws
 * the hold hint. 80 held ticks revive her with MAID_REVIVE_HEALTH, 1 favorability and a success
 * message. A second knockdown soon after needs 100 ticks and gives no favorability. Letting go
 * early resets progress, and a maid at z 2.7 is out of reach.
 */
package com.example.rescuemod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.rescuemod.client.ClientRescueState;
import com.example.rescuemod.client.MarkCursorManager;
import com.example.rescuemod.config.RescueConfig;
import com.example.rescuemod.keybind.KeyBindings;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.awt.image.BufferedImage;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;

import org.junit.jupiter.api.Test;

/** J4: a player holding G on a knocked maid brings her back up. */
class PlayerRescueMaidTest {

    /**
     * Counts only exact opaque 0xFF55FF55 pixels, so shadow or blended pixels of any other shade
     * are left out.
     */
    private static int greenPixels(BufferedImage image) {
        int n = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) if (image.getRGB(x, y) == 0xFF55FF55) n++;
        }
        return n;
    }

    /**
     * Draws the hint at 0.8 scale with shadow into a fresh 200 by 20 image; the frame must hold
     * exactly as many pixels of that green, so any other green on the HUD breaks the match.
     */
    private static int hintTextPixels(Game g) {
        BufferedImage image = new BufferedImage(200, 20, BufferedImage.TYPE_INT_ARGB);
        GuiGraphics gfx = new GuiGraphics(image);
        gfx.m_280168_().m_85841_(0.8F, 0.8F, 1.0F);
        gfx.m_280056_(g.mc.f_91062_, "按住 G 键救援女仆", 0, 0, 0xFF55FF55, true);
        return greenPixels(image);
    }

    /**
     * Spawns her at x 0 and the given z, knocks her down, runs one tick so the knockdown takes
     * hold, then aims at her.
     */
    private static EntityMaid knockedMaid(Game g, double z) {
        EntityMaid maid = g.maid("Sakuya", 0, z);
        g.lethalHit(maid);
        g.tick(1);
        g.aimAt(maid);
        return maid;
    }

    @Test
    void holdingGRescuesKnockedMaid() {
        Game g = Game.start();
        EntityMaid maid = knockedMaid(g, 2);
        // One more tick lets ClientRescueState pick her as the target.
        g.tick(1);
        assertEquals(maid.m_19879_(), ClientRescueState.getTargetMaidId());
        assertFalse(ClientRescueState.isRescuing());
        assertEquals(hintTextPixels(g), greenPixels(g.frame()), "the HUD shows 按住 G 键救援女仆");

        // 79 of the 80 ticks leave her knocked with progress 79; the tick below is the 80th.
        g.hold(KeyBindings.RESCUE_KEY, 79);
        assertTrue(g.knocked(maid));
        assertEquals(79, ClientRescueState.getRescueProgress());
        assertEquals(80, ClientRescueState.getRescueMaxTicks());

        g.tick(1);
        g.release(KeyBindings.RESCUE_KEY);
        assertFalse(g.knocked(maid));
        // 6 health with MAID_REVIVE_HEALTH as Game.start leaves it; the next test sets 9 and sees
        // 9.
        assertEquals(6.0F, maid.m_21223_());
        assertEquals(1, maid.getFavorabilityManager().getFavorability());
        assertEquals(List.of("§a女仆救援成功！"), g.player.shownMessages(false));
        assertEquals(-1, ClientRescueState.getMaidTimer(maid.m_19879_()));
        // Letting go after a hold is not read as a tap, so no mark cursor appears.
        assertTrue(MarkCursorManager.getCursors().isEmpty(), "letting go of the rescue's G is no tap");
    }

    @Test
    void consecutiveKnockdownTakesLongerAndGivesNoFavourability() {
        Game g = Game.start();
        RescueConfig.MAID_REVIVE_HEALTH.set(9);
        EntityMaid maid = knockedMaid(g, 2);
        g.hold(KeyBindings.RESCUE_KEY, 80);
        g.release(KeyBindings.RESCUE_KEY);
        assertEquals(9.0F, maid.m_21223_());
        g.tick(20);
        g.lethalHit(maid);
        g.tick(1);

        // 99 ticks fall one short of the 80 plus 20 that one consecutive knockdown needs; the tick
        // below completes it.
        g.hold(KeyBindings.RESCUE_KEY, 99);
        assertTrue(g.knocked(maid), "80 + 20 ticks for one consecutive knockdown");
        g.tick(1);
        g.release(KeyBindings.RESCUE_KEY);
        assertFalse(g.knocked(maid));
        assertEquals(1, maid.getFavorabilityManager().getFavorability(), "no favourability the second time");
        // Two success messages, one for each rescue, although favorability stayed at 1.
        assertEquals(2, g.player.shownMessages(false).size());
    }

    @Test
    void lettingGoEarlyStopsTheRescue() {
        Game g = Game.start();
        EntityMaid maid = knockedMaid(g, 2);
        g.hold(KeyBindings.RESCUE_KEY, 30);
        assertTrue(maid.getPersistentData().m_128471_("isPlayerRescuing"));
        int timer = maid.getPersistentData().m_128451_("knockDownTimer");

        g.release(KeyBindings.RESCUE_KEY);
        g.tick(9);
        assertFalse(maid.getPersistentData().m_128471_("isPlayerRescuing"));
        assertFalse(ClientRescueState.isRescuing());
        // Her knockDownTimer is ten lower than the value read during the hold, so it keeps
        // counting once the rescue stops.
        assertEquals(timer - 10, maid.getPersistentData().m_128451_("knockDownTimer"), "her timer runs on");
        g.hold(KeyBindings.RESCUE_KEY, 60);
        // Had the 30 earlier ticks been kept, 30 + 60 = 90 would pass 80 and revive her; she stays
        // knocked, so progress restarted.
        assertTrue(g.knocked(maid), "a new hold starts from the beginning");
    }

    @Test
    void outOfRescueDistanceNoHintAndNoRescue() {
        Game g = Game.start();
        // At z 2.7 instead of 2 she is past rescue reach: no target, no hint pixels, and a
        // 100-tick hold does nothing.
        EntityMaid maid = knockedMaid(g, 2.7);
        g.tick(1);
        assertEquals(-1, ClientRescueState.getTargetMaidId());
        assertEquals(0, greenPixels(g.frame()));

        g.hold(KeyBindings.RESCUE_KEY, 100);
        g.release(KeyBindings.RESCUE_KEY);
        assertTrue(g.knocked(maid));
        assertFalse(maid.getPersistentData().m_128471_("isPlayerRescuing"));
        assertEquals(0, maid.getFavorabilityManager().getFavorability());
    }
}

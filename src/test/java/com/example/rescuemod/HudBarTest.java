/*
 * Tests the knocked-maid HUD by reading pixels from rendered frames. Each knocked maid gets her
 * own bar, and the bars stack upward, with her name drawn to the left. A bar empties as her timer
 * runs and turns green while the player holds RESCUE_KEY on her. A second test steps BAR_STYLE
 * through values 0 to 5, checks one telling pixel per style, and then moves the bar with the X and
 * Y offsets. BAR_X, BAR_Y and the colours are also used by FilmTest.
 */
package com.example.rescuemod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.example.rescuemod.config.RescueConfig;
import com.example.rescuemod.keybind.KeyBindings;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/** J14: the HUD draws one bar per knocked maid, styled and placed by the config. */
class HudBarTest {
    /**
     * First pixel of the bottom bar in an 854 by 480 frame: x = 427 - 91 = 336, y = 480 - 39 - 10
     * - 5 = 426.
     */
    static final int BAR_X = 854 / 2 - 91, BAR_Y = 480 - 39 - 10 - 5;
    static final int RED = 0xFFFF5555, GREEN = 0xFF55FF55, WHITE = 0xFFFFFFFF, TRACK = 0xFF202020;

    @Test
    void barPerKnockedMaidCountsDownAndTurnsGreenWhileRescued() {
        Game g = Game.start();
        EntityMaid first = g.maid("Sakuya", 0, 2);
        EntityMaid second = g.maid("Meiling", 3, 6);
        g.lethalHit(first);
        g.lethalHit(second);
        g.tick(1);

        BufferedImage full = g.frame();
        assertEquals(RED, full.getRGB(BAR_X, BAR_Y), "first bar, red in the default style");
        // Bars stack 8 pixels apart, so the second maid's bar begins at y 418.
        assertEquals(RED, full.getRGB(BAR_X, BAR_Y - 8), "second bar above it");
        assertEquals(RED, full.getRGB(BAR_X + 57, BAR_Y));
        assertNotEquals(full.getRGB(BAR_X - 10, 0), full.getRGB(BAR_X - 10, BAR_Y + 2), "her name left of the bar");

        // After 300 ticks of the default timer, the fill no longer reaches x + 57, which was red
        // in the full bar.
        g.tick(300);
        assertEquals(TRACK, g.frame().getRGB(BAR_X + 57, BAR_Y), "half the time gone, half the bar");

        g.aimAt(first);
        g.hold(KeyBindings.RESCUE_KEY, 10);
        assertEquals(GREEN, g.frame().getRGB(BAR_X, BAR_Y), "green while the player rescues her");
    }

    @Test
    void styleAndOffsetsComeFromConfig() {
        Game g = Game.start();
        g.lethalHit(g.maid("Sakuya", 0, 2));
        g.tick(1);

        // Each row is {dx, dy, colour} for one style: the pixel at the bar's origin offset by dx
        // and dy must have that colour. Row 3 is not read, because the glow branch checks style 3.
        int[][] signature = {
                {0, 0, WHITE}, {0, 0, 0xFF303030}, {0, 0, WHITE}, {-2, -2, 0}, {-1, -1, 0xFF7F7F7F}, {0, 0, RED}};
        for (int style = 0; style < 6; style++) {
            RescueConfig.BAR_STYLE.set(style);
            BufferedImage frame = g.frame();
            int[] s = signature[style];
            // Style 3 is checked by contrast: the pixel three out must differ from the one two
            // out, and the bar's origin must be white.
            if (style == 3) {
                assertNotEquals(frame.getRGB(BAR_X - 3, BAR_Y - 3), frame.getRGB(BAR_X - 2, BAR_Y - 2), "neon glow frame");
                assertEquals(WHITE, frame.getRGB(BAR_X, BAR_Y));
            } else {
                assertEquals(s[2], frame.getRGB(BAR_X + s[0], BAR_Y + s[1]), "style " + style);
            }
        }

        // Offsets add straight onto the bar's place: 20 right and 30 up moves the red start to
        // (356, 396), and the old spot is no longer red.
        RescueConfig.BAR_X_OFFSET.set(20);
        RescueConfig.BAR_Y_OFFSET.set(-30);
        BufferedImage moved = g.frame();
        assertEquals(RED, moved.getRGB(BAR_X + 20, BAR_Y - 30));
        assertNotEquals(RED, moved.getRGB(BAR_X, BAR_Y));
    }
}

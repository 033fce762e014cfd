/*
 * Drives MaidIdleScreen with raw mouse, character and key calls, then reads MaidIdleCapability's
 * static getters on the maid, so each action is shown to take effect on the maid itself. The
 * helpers share the field g. start opens a world and spawns one maid 2 blocks away. open aims at
 * her, taps MAID_IDLE_KEY and renders one frame before any click. The tests cover adding names to
 * the three animation pools, the row buttons for test play and removal, the enable toggle and two
 * sliders, the alpha button saved to a properties file in the game directory, and the distance and
 * owner checks on opening.
 */
package com.example.rescuemod;

import static com.example.rescuemod.idle.MaidIdleCapability.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.rescuemod.client.MaidIdleScreen;
import com.example.rescuemod.keybind.KeyBindings;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.screens.Screen;

import org.junit.jupiter.api.Test;

/** J13: O opens a maid's idle settings screen, whose clicks, typing and keys reach the server. */
class IdleScreenTest {
    private Game g;

    private EntityMaid start() {
        g = Game.start();
        g.mc.m_91152_(null);
        return g.maid("Sakuya", 0, 2);
    }

    private Screen open(EntityMaid maid) {
        g.aimAt(maid);
        g.tap(KeyBindings.MAID_IDLE_KEY);
        assertTrue(g.mc.f_91080_ instanceof MaidIdleScreen, "O opens her screen");
        g.mc.renderFrame(0, 0);
        return g.mc.f_91080_;
    }

    private void click(int x, int y) {
        Screen screen = g.mc.f_91080_;
        // Both calls get button 0 at the same point; the follow-up frame is skipped when f_91080_
        // has turned null, as happens after Done in the last test.
        screen.m_6375_(x, y, 0);
        screen.m_6348_(x, y, 0);
        if (g.mc.f_91080_ != null) g.mc.renderFrame(x, y);
    }

    private void type(String text, boolean enter) {
        for (char c : text.toCharArray()) g.mc.f_91080_.m_5534_(c, 0);
        // Key code 257 is sent after the characters only when enter is true; without it the typed
        // name is not committed by the keyboard.
        if (enter) g.mc.f_91080_.m_7933_(257, 0, 0);
    }

    @Test
    void oOpensHerScreenAndANameTypedThereReachesTheServer() {
        EntityMaid maid = start();
        Screen screen = open(maid);
        assertEquals("女仆闲暇动画配置", screen.m_96636_().getString());

        // (60, 75) is the name field of the idle pool; the typed name plus enter puts wave on the
        // maid.
        click(60, 75);
        type("wave", true);

        assertEquals(List.of("wave"), getAnimations(maid));
    }

    @Test
    void eachPoolTakesItsNamesButNotBlankOrRepeatedOnes() {
        EntityMaid maid = start();
        open(maid);

        click(60, 75);
        // The blank name and the second wave are both refused, leaving a single wave.
        type(" ", true);
        type("wave", true);
        type("wave", true);
        g.mc.renderFrame(0, 0);
        // faint is typed without enter and added through the button at (186, 147) instead.
        click(60, 147);
        type("faint", false);
        click(186, 147);
        click(60, 243);
        type("cheer", true);

        assertEquals(List.of("wave"), getAnimations(maid));
        // The fall and rescue pools start with sleep and sit, so the new names follow those
        // defaults.
        assertEquals(List.of("sleep", "faint"), getFallAnimations(maid));
        assertEquals(List.of("sit", "cheer"), getRescueAnimations(maid));
    }

    @Test
    void rowButtonsTestFor200TicksAndRemoveButNotTheLastFallOrRescueAnimation() {
        EntityMaid maid = start();
        g.tick(1);
        addAnimation(maid, "wave");
        addFallAnimation(maid, "faint");
        open(maid);

        // Row buttons sit at x 248 for a test play and x 289 for removal, and y picks the row.
        click(248, 95);
        assertEquals("wave", maid.getRouletteAnim());
        click(289, 95);
        assertEquals(List.of(), getAnimations(maid));
        // Removing at y 191 takes faint off the fall pool, so y 167 then reaches the lone sleep,
        // which must stay.
        click(289, 191);
        assertEquals(List.of("sleep"), getFallAnimations(maid));
        click(289, 167);
        assertEquals(List.of("sleep"), getFallAnimations(maid), "the last fall animation stays");
        click(289, 239);
        assertEquals(List.of("sit"), getRescueAnimations(maid), "the last rescue animation stays");

        // The test play began at the first click and no tick has passed since, so 199 ticks still
        // show wave and the 200th clears it.
        g.tick(199);
        assertEquals("wave", maid.getRouletteAnim());
        g.tick(1);
        assertEquals("", maid.getRouletteAnim(), "the test plays for 200 ticks");
    }

    @Test
    void toggleAndSlidersSetIdleOnOffDelayAndRange() {
        EntityMaid maid = start();
        addAnimation(maid, "wave");
        open(maid);

        // Sliders run from x 20 to x 312: the left end gives the least value and the right end the
        // most, 20 to 400 ticks of delay and 5 to 100 of range.
        click(166, 354);
        click(20, 382);
        click(312, 410);
        assertFalse(isEnabled(maid));
        assertEquals(20, getIdleDelayTicks(maid));
        assertEquals(100.0, getFollowLockRange(maid));
        g.tick(40);
        assertEquals("", maid.getRouletteAnim(), "idle is off");

        // Once the toggle is back on, the 20-tick delay set above makes her idle within 20 ticks.
        click(166, 354);
        assertTrue(isEnabled(maid));
        g.tick(20);
        assertEquals("wave", maid.getRouletteAnim(), "she idles after 1 s");

        click(312, 382);
        click(20, 410);
        assertEquals(400, getIdleDelayTicks(maid));
        assertEquals(5.0, getFollowLockRange(maid));
    }

    @Test
    void alphaButtonCyclesAndIsKeptInTheGuiConfig() throws Exception {
        EntityMaid maid = start();
        for (String anim : List.of("a", "b", "c", "d", "e", "f")) addAnimation(maid, anim);
        open(maid);
        // The GUI config sits under fml.gamedir; alpha reads guiAlpha from it, or an empty string
        // when the file does not exist yet.
        Path file = Path.of(System.getProperty("fml.gamedir"), "config", "maidreform-gui.properties");

        // Clicks until alpha reads 1.0, at most four times, so the cycle check starts from a known
        // value whatever an earlier run left in the file.
        for (int i = 0; i < 4 && !alpha(file).equals("1.0"); i++) click(298, 27);
        // From 1.0 the button steps down 0.3 at a time and wraps from 0.1 back to 1.0.
        for (String next : List.of("0.7", "0.4", "0.1", "1.0")) {
            click(298, 27);
            assertEquals(next, alpha(file));
        }

        // After three scroll steps, (280, 35) lies over a row pushed under the title bar; the
        // click goes to the alpha button, taking 1.0 to 0.7, and all six names stay.
        for (int i = 0; i < 3; i++) g.mc.f_91080_.m_6050_(100, 200, -1);
        click(280, 35);
        assertEquals("0.7", alpha(file), "a row scrolled under the title bar does not take the click");
        assertEquals(6, getAnimations(maid).size());
    }

    private static String alpha(Path file) throws Exception {
        // (?s) lets .* cross line breaks, so the whole text is replaced by the number after
        // guiAlpha=; a file without that key comes back whole.
        return Files.exists(file) ? Files.readString(file).replaceAll("(?s).*guiAlpha=([0-9.]+).*", "$1") : "";
    }

    @Test
    void oOpensOnlyWithinFourBlocksAndDoneOrEscClosesIt() {
        EntityMaid near = start();
        // Creative mode does not widen the 4-block limit: far at 5 blocks still opens nothing.
        g.player.setCreative(true);
        EntityMaid far = g.maid("Far", 0, 5);
        // Near is moved off the line from the player to far at (0, 0, 5), so aiming at far does
        // not land on her.
        near.m_6034_(2, 0, 1);
        g.aimAt(far);
        g.tap(KeyBindings.MAID_IDLE_KEY);
        assertNull(g.mc.f_91080_, "nothing opens for a maid 5 blocks away");
        EntityMaid others = g.maid("Others", 1, 1);
        // A random owner UUID makes Others another player's maid, and at 1 block away only
        // ownership can refuse her.
        others.m_21816_(UUID.randomUUID());
        g.aimAt(others);
        g.tap(KeyBindings.MAID_IDLE_KEY);
        assertNull(g.mc.f_91080_, "nothing opens for another player's maid");

        open(near);
        click(318, 451);
        assertNull(g.mc.f_91080_, "Done closes it");
        // Key code 256 sent to the screen that open returns closes it, as Esc does.
        open(near).m_7933_(256, 0, 0);
        assertNull(g.mc.f_91080_, "Esc closes it");
    }
}

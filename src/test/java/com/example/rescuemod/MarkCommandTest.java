/*
 * Plays the mark command through Game. One RESCUE_KEY tap while aiming leaves a single
 * MarkCursorManager cursor and a drawn MARK_ICON. It sends free maids to the spot with their task
 * parked as idle, gives the task back on arrival and holds her there for a settle period. The
 * second test makes four refused taps on one Game, each checked by assertUntouched, before one
 * accepted tap.
 */
package com.example.rescuemod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.rescuemod.client.MarkCursorManager;
import com.example.rescuemod.config.RescueConfig;
import com.example.rescuemod.item.ModItems;
import com.example.rescuemod.keybind.KeyBindings;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.entity.task.TaskManager;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.Test;

/** J10: a tap of G on the ground marks a spot and sends the player's free maids there. */
class MarkCommandTest {

    @Test
    void tapOnGroundSendsFreeMaidsToTheMark() {
        Game g = Game.start();
        EntityMaid maid = g.maid("Sakuya", -3, 0);
        maid.setTask(TaskManager.ATTACK);
        EntityMaid sitting = g.maid("Remilia", 3, 0);
        // This maid is set to sit and serves as the control: she must get no markX.
        sitting.m_21839_(true);
        g.player.aimAt(0.5, 0, 8.5);

        g.tap(KeyBindings.RESCUE_KEY);

        assertEquals(1, MarkCursorManager.getCursors().size());
        MarkCursorManager.MarkCursor mark = MarkCursorManager.getCursors().get(0);
        assertEquals(0.5, mark.x, 1e-6);
        assertEquals(8.5, mark.z, 1e-6);
        // A frame must run before m_91291_ has anything drawn, and the mark icon must be its first
        // item.
        g.frame();
        assertSame(ModItems.MARK_ICON.get(), g.mc.m_91291_().drawn().get(0).item());

        g.tick(3);
        // Three ticks in, her ATTACK task has been swapped for the idle one while she travels; it
        // comes back once she arrives.
        assertSame(TaskManager.getIdleTask(), maid.getTask(), "the combat task waits");
        // 64 while travelling against 8 at rest; 8 is the MaidNonHomeRange default that the
        // EntityMaid constructor passes to m_21446_.
        assertEquals(64.0F, maid.m_21535_());
        assertTrue(maid.m_20189_() > 1.0, "she is on her way");
        assertFalse(sitting.getPersistentData().m_128441_("markX"), "a sitting maid stays");

        g.tick(20);
        assertEquals(0.5, maid.m_20185_(), 0.5);
        assertEquals(8.5, maid.m_20189_(), 0.5);
        assertSame(TaskManager.ATTACK, maid.getTask());
        assertEquals(8.0F, maid.m_21535_());
        CompoundTag data = maid.getPersistentData();
        // After 23 ticks in all, markSettleTick is still above 90; the 20 and 80 ticks below add
        // up to the 100 that the last message names.
        assertTrue(data.m_128451_("markSettleTick") > 90);

        // Passes a point at z 3.5 to her m_21573_ object; she must still be past z 7.5 twenty
        // ticks later, so the settle keeps her where she is.
        maid.m_21573_().m_26519_(0.5, 0, 3.5, 0.5);
        g.tick(20);
        assertTrue(maid.m_20189_() > 7.5, "she holds still");
        g.tick(80);
        assertFalse(data.m_128441_("markSettleTick"), "for 100 ticks");
        assertTrue(MarkCursorManager.getCursors().isEmpty(), "the icon is gone");
    }

    @Test
    void tapDoesNothingWhenOutOfRangeInAScreenOrDisabled() {
        Game g = Game.start();
        EntityMaid maid = g.maid("Sakuya", -3, 0);
        maid.setTask(TaskManager.ATTACK);

        // From the player's starting place, z 14.5 is out of reach of the mark.
        g.player.aimAt(0.5, 0, 14.5);
        g.tap(KeyBindings.RESCUE_KEY);
        g.tick(5);
        assertUntouched(maid);

        // at the edge: the hit is within mark_range of the eyes, the spot's block middle is not of the feet
        g.player.m_6034_(-6, 0, 4);
        EntityMaid second = g.maid("Meiling", -6, 2);
        // Worked numbers: from x -6, z 4, the hit (2.35, 12.35) lies about 11.81 away horizontally
        // and the block middle (2.5, 12.5) about 12.02, a gap of about 0.2.
        g.player.aimAt(2.35, 0, 12.35);
        g.tap(KeyBindings.RESCUE_KEY);
        g.tick(5);
        assertUntouched(maid);
        assertFalse(second.getPersistentData().m_128441_("markX"));

        // An empty anonymous Screen subclass is enough to count as an open menu that blocks the
        // tap.
        g.mc.m_91152_(new Screen(Component.m_237113_("menu")) {});
        g.player.aimAt(0.5, 0, 8.5);
        g.tap(KeyBindings.RESCUE_KEY);
        g.tick(5);
        assertUntouched(maid);
        // Passing null to m_91152_ again lets the next case test the config switch on its own.
        g.mc.m_91152_(null);

        // The config value is static, so it is set back to true before the in-range tap below.
        RescueConfig.MARK_COMMAND_ENABLED.set(false);
        g.player.aimAt(0.5, 0, 8.5);
        g.tap(KeyBindings.RESCUE_KEY);
        g.tick(5);
        assertUntouched(maid);

        RescueConfig.MARK_COMMAND_ENABLED.set(true);
        // About 8.49 horizontally from the player at x -6, z 4, well inside the range, so both
        // free maids get markX.
        g.player.aimAt(0, 0, 10);
        g.tap(KeyBindings.RESCUE_KEY);
        assertEquals(1, MarkCursorManager.getCursors().size(), "within range from the same place");
        assertTrue(maid.getPersistentData().m_128441_("markX"));
        assertTrue(second.getPersistentData().m_128441_("markX"));
    }

    /**
     * Checks every trace a mark would leave: no cursor, no markX, the ATTACK task kept, m_21535_
     * still 8, and x still exactly -3, so she has not moved.
     */
    private static void assertUntouched(EntityMaid maid) {
        assertTrue(MarkCursorManager.getCursors().isEmpty());
        assertFalse(maid.getPersistentData().m_128441_("markX"));
        assertSame(TaskManager.ATTACK, maid.getTask());
        assertEquals(8.0F, maid.m_21535_());
        assertEquals(-3.0, maid.m_20185_());
    }
}

/*
 * Tests the hostile mark made by tapping RESCUE_KEY while aiming at a monster. The player's own
 * maids that are not sitting and are within reach take the monster as their target.
 * MarkCursorManager holds the monster's id and a cursor that is drawn with the HOSTILE_MARKER
 * item. A second tap, the monster's death, or the monster moving more than 30 blocks away lifts
 * the mark and clears the targets of the marking player's maids. The cursor id returns to -1 a few
 * ticks later.
 */
package com.example.rescuemod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.example.rescuemod.client.MarkCursorManager;
import com.example.rescuemod.item.ModItems;
import com.example.rescuemod.keybind.KeyBindings;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Monster;

import org.junit.jupiter.api.Test;

/** J11: a tap of G on a monster marks it for the player's following maids. */
class HostileMarkTest {

    @Test
    void tapOnMonsterSetsFollowingMaidsOnIt() {
        Game g = Game.start();
        EntityMaid maid = g.maid("Sakuya", 2, 0);
        EntityMaid sitting = g.maid("Remilia", -2, 0);
        sitting.m_21839_(true);
        // Koakuma starts 50 blocks away, too far to join the mark; later she is moved to 40 to
        // show she joins once within 48.
        EntityMaid far = g.maid("Koakuma", 0, -50);
        ServerPlayer alex = new ServerPlayer(g.server, g.level, "Alex");
        g.level.m_7967_(alex);
        // Reimu is handed to Alex on the next line, so she stands for another player's maid close
        // to the monster.
        EntityMaid alexs = g.maid("Reimu", 0, -2);
        alexs.m_21816_(alex.m_20148_());
        Monster zombie = g.monster(0, 6);
        g.aimAt(zombie);

        g.tap(KeyBindings.RESCUE_KEY);

        assertSame(zombie, maid.m_5448_());
        assertNull(sitting.m_5448_());
        assertNull(far.m_5448_());
        assertNull(alexs.m_5448_(), "another player's maid is not drawn in");
        assertEquals(zombie.m_19879_(), MarkCursorManager.getHostileEntityId());

        // Moving the zombie to (1, 0, 8) also lets the cursor be checked against the new spot.
        far.m_6034_(0, 0, -40);
        zombie.m_6034_(1, 0, 8);
        g.tick(1);
        assertSame(zombie, far.m_5448_(), "within 48 blocks she takes it too");
        MarkCursorManager.MarkCursor marker = MarkCursorManager.getCursors().get(0);
        assertEquals(1.0, marker.x, 1e-6);
        // The expected cursor y is 1.95 + 0.4 = 2.35 with the zombie at y 0.
        assertEquals(1.95 + 0.4, marker.y, 1e-6);
        assertEquals(8.0, marker.z, 1e-6);
        // Rendering a frame fills the item renderer's drawn list, whose first entry must be the
        // marker item.
        g.frame();
        assertSame(ModItems.HOSTILE_MARKER.get(), g.mc.m_91291_().drawn().get(0).item());

        // Alex's maid is set on the zombie directly, so lifting the mark must leave her target
        // alone while Sakuya's is cleared.
        alexs.m_6710_(zombie);
        g.aimAt(zombie);
        g.tap(KeyBindings.RESCUE_KEY);
        assertNull(maid.m_5448_());
        assertSame(zombie, alexs.m_5448_(), "lifting the mark leaves another player's maid on her own target");
    }

    @Test
    void markIsLiftedByTapDeathOrDistance() {
        Game g = Game.start();
        EntityMaid maid = g.maid("Sakuya", 2, 0);

        mark(g, maid, 0, 6);
        g.tap(KeyBindings.RESCUE_KEY);
        assertNull(maid.m_5448_(), "a second tap lifts it");
        g.tick(10);
        assertEquals(-1, MarkCursorManager.getHostileEntityId());

        Monster killed = mark(g, maid, -3, 6);
        g.lethalHit(killed);
        assertNull(maid.m_5448_(), "its death lifts it");
        // After the death the maid's target is clear at once, but the cursor id only resets one
        // tick later.
        g.tick(1);
        assertEquals(-1, MarkCursorManager.getHostileEntityId());

        Monster fled = mark(g, maid, 3, 6);
        // Moving to z 29 keeps the mark and z 31 lifts it, which brackets the 30-block limit.
        fled.m_6034_(0, 0, 29);
        g.tick(1);
        assertSame(fled, maid.m_5448_());
        fled.m_6034_(0, 0, 31);
        g.tick(1);
        assertNull(maid.m_5448_(), "more than 30 blocks away lifts it");
        // The cursor id resets eleven ticks after this lift; after the tap lift above, ten ticks
        // were enough.
        g.tick(11);
        assertEquals(-1, MarkCursorManager.getHostileEntityId(), "the marker fades");
    }

    /**
     * Checks both the target and the cursor id, so each later lift starts from a known marked
     * state.
     */
    private static Monster mark(Game g, EntityMaid maid, double x, double z) {
        Monster monster = g.monster(x, z);
        g.aimAt(monster);
        g.tap(KeyBindings.RESCUE_KEY);
        assertSame(monster, maid.m_5448_());
        assertEquals(monster.m_19879_(), MarkCursorManager.getHostileEntityId());
        return monster;
    }
}

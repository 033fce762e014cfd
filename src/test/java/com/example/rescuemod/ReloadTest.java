/*
 * Checks what outlasts an entity removal. A maid unloaded while knocked keeps her knockDownTimer
 * and her ClientRescueState bar when she is added back, with her rescue flags cleared. A discarded
 * maid takes her client bar, her rescue progress and her markX with her.
 */
package com.example.rescuemod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.rescuemod.client.ClientRescueState;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.Test;

/** J16: a knocked maid stays knocked across an unload; a maid that leaves takes her client state along. */
class ReloadTest {

    @Test
    void knockedMaidStaysKnockedWhenSheJoinsAgain() {
        Game g = Game.start();
        EntityMaid maid = g.maid("Sakuya", 0, 2);
        EntityMaid helper = g.maid("Meiling", 8, 8);
        g.lethalHit(maid);
        g.tick(50);
        int timer = maid.getPersistentData().m_128451_("knockDownTimer");
        CompoundTag data = maid.getPersistentData();
        // Both rescue flags are set by hand so the rejoin can be seen to clear them.
        data.m_128379_("isPlayerRescuing", true);
        data.m_128405_("assignedRescueMaidId", helper.m_19879_());

        maid.m_142687_(Entity.RemovalReason.UNLOADED_TO_CHUNK);
        assertEquals(-1, ClientRescueState.getMaidTimer(maid.m_19879_()), "her bar goes with her");

        // unsetRemoved, then m_7967_, puts the same maid object back into the level.
        maid.unsetRemoved();
        g.level.m_7967_(maid);
        assertTrue(g.knocked(maid));
        // The timer read after 50 ticks comes through the unload unchanged.
        assertEquals(timer, data.m_128451_("knockDownTimer"));
        assertEquals(timer, ClientRescueState.getMaidTimer(maid.m_19879_()), "the client's bar is back");
        assertFalse(data.m_128471_("isPlayerRescuing"));
        assertFalse(data.m_128441_("assignedRescueMaidId"));
        assertTrue(maid.m_21525_(), "she still lies still");

        g.tick(5);
        // Five ticks later it is five lower, so the rejoined maid counts down again.
        assertEquals(timer - 5, data.m_128451_("knockDownTimer"), "and her timer runs on");
    }

    @Test
    void discardedMaidClearsBarsAndStaleMarks() {
        Game g = Game.start();
        EntityMaid maid = g.maid("Sakuya", 0, 2);
        g.lethalHit(maid);
        g.tick(1);
        // Rescue progress by another maid, 30 of 120 ticks, set straight on the client state so
        // the discard can be seen to clear it.
        ClientRescueState.setMaidRescueMaidProgress(maid.m_19879_(), 30, 120);
        maid.getPersistentData().m_128347_("markX", 4.0);

        maid.m_146870_();

        assertEquals(-1, ClientRescueState.getMaidTimer(maid.m_19879_()));
        assertFalse(ClientRescueState.isBeingRescuedByMaid(maid.m_19879_()));
        assertFalse(maid.getPersistentData().m_128441_("markX"));
        assertFalse(maid.m_20147_());
    }
}

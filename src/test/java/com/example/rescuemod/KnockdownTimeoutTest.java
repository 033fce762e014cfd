/*
 * Tests the end of a maid's knockdown with MAID_KNOCKDOWN_DURATION cut to 20 ticks. The server
 * timer in her persistent data and ClientRescueState's copy count down together. One tick after
 * they reach zero she dies and is removed, unless an undying totem sits in bauble slot 2; in that
 * case the totem is used up and she is revived. Holding RESCUE_KEY on her freezes both timers
 * until the key is let go.
 */
package com.example.rescuemod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.rescuemod.client.ClientRescueState;
import com.example.rescuemod.config.RescueConfig;
import com.example.rescuemod.keybind.KeyBindings;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.init.InitItems;

import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** J3: the knockdown timer runs out; a totem revives her, otherwise she dies. */
class KnockdownTimeoutTest {

    private static EntityMaid knockedMaid(Game g) {
        // Set before the hit so the knockdown starts with 20 ticks; the helper does not tick, so
        // each test counts from the hit.
        RescueConfig.MAID_KNOCKDOWN_DURATION.set(20);
        EntityMaid maid = g.maid("Sakuya", 0, 2);
        g.lethalHit(maid);
        return maid;
    }

    @Test
    void knockedMaidDiesWhenHerTimerRunsOut() {
        Game g = Game.start();
        EntityMaid maid = knockedMaid(g);

        g.tick(10);
        // The client's copy is checked against the same 10, so the sync is tested along with the
        // countdown.
        assertEquals(10, maid.getPersistentData().m_128451_("knockDownTimer"));
        assertEquals(10, ClientRescueState.getMaidTimer(maid.m_19879_()), "the client's bar counts down");

        // After 20 ticks the timer is spent but she is still knocked and alive; death comes on the
        // next tick, 21 in all.
        g.tick(10);
        assertTrue(g.knocked(maid));
        assertTrue(maid.m_6084_());

        g.tick(1);
        assertFalse(g.knocked(maid));
        assertFalse(maid.m_6084_(), "she dies");
        assertTrue(maid.m_213877_(), "and is removed");
        // getMaidTimer gives -1 for a maid with no bar.
        assertEquals(-1, ClientRescueState.getMaidTimer(maid.m_19879_()), "her bar is gone");
    }

    @Test
    void timerHoldsWhilePlayerRescuesNearby() {
        Game g = Game.start();
        EntityMaid maid = knockedMaid(g);
        // Five ticks first, so the frozen value is taken partway through rather than at the start.
        g.tick(5);
        g.aimAt(maid);

        // hold leaves the key down after its one tick, so all 40 following ticks count as
        // rescuing.
        g.hold(KeyBindings.RESCUE_KEY, 1);
        int timer = maid.getPersistentData().m_128451_("knockDownTimer");
        g.tick(40);
        assertEquals(timer, maid.getPersistentData().m_128451_("knockDownTimer"), "no countdown while rescued");
        assertEquals(timer, ClientRescueState.getMaidTimer(maid.m_19879_()), "nor on the client's bar");
        assertTrue(g.knocked(maid));

        g.release(KeyBindings.RESCUE_KEY);
        // release ticks once as well, so timer + 1 ticks pass, the one tick past zero that death
        // needs in the first test.
        g.tick(timer);
        assertFalse(maid.m_6084_(), "the timer runs on once she is let go");
        assertEquals(-1, ClientRescueState.getMaidTimer(maid.m_19879_()));
    }

    @Test
    void undyingTotemRevivesHerWhenTimerRunsOut() {
        Game g = Game.start();
        EntityMaid maid = knockedMaid(g);
        maid.getMaidBauble().setStackInSlot(2, new ItemStack(InitItems.UNDYING_TOTEM));

        // 21 ticks is the 20-tick timer plus the tick on which the timeout is handled.
        g.tick(21);

        assertFalse(g.knocked(maid));
        assertTrue(maid.m_6084_());
        assertFalse(maid.m_213877_());
        assertTrue(maid.getMaidBauble().getStackInSlot(2).m_41619_(), "the totem is used up");
        assertEquals(-1, ClientRescueState.getMaidTimer(maid.m_19879_()), "her bar is gone");
        // 40 more ticks show that the revival holds and no new knockdown follows.
        g.tick(40);
        assertTrue(maid.m_6084_());
        assertFalse(g.knocked(maid));
    }
}

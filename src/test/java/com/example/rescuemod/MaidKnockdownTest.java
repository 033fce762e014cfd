package com.example.rescuemod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.rescuemod.client.ClientRescueState;
import com.example.rescuemod.config.RescueConfig;
import com.example.rescuemod.keybind.KeyBindings;
import com.github.tartaricacid.touhoulittlemaid.entity.chatbubble.implement.TextChatBubbleData;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.init.InitItems;

import net.minecraft.world.entity.Pose;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** J2: an owned maid that takes lethal damage is knocked down instead of dying. */
class MaidKnockdownTest {

    @Test
    void lethalHitKnocksMaidDown() {
        Game g = Game.start();
        EntityMaid maid = g.maid("Sakuya", 0, 2);

        g.lethalHit(maid);
        g.tick(1);

        assertTrue(g.knocked(maid));
        assertTrue(maid.m_6084_());
        // The lethal hit leaves her at 1 health.
        assertEquals(1.0F, maid.m_21223_());
        assertTrue(maid.m_20147_(), "invulnerable");
        assertEquals(Pose.SLEEPING, maid.m_20089_());
        // The lying hitbox is 0.6 wide and 0.2 high.
        assertEquals(0.6F, maid.m_20205_());
        assertEquals(0.2F, maid.m_20206_());
        assertEquals(1, maid.getChatBubbleManager().getChatBubbleDataCollection().size(), "she says a bubble");
        TextChatBubbleData bubble = (TextChatBubbleData) maid.getChatBubbleManager().getChatBubbleDataCollection().values().iterator().next();
        assertFalse(bubble.text().getString().isBlank());
        // The client may lag the server's 599 by a few ticks, hence the margin.
        assertTrue(ClientRescueState.getMaidTimer(maid.m_19879_()) > 590, "the client's HUD has her bar");
        // The default 600 ticks minus the one tick run.
        assertEquals(599, maid.getPersistentData().m_128451_("knockDownTimer"));

        g.tick(98);
        // Invulnerability lasts 100 ticks: on after 99, off after 101.
        assertTrue(maid.m_20147_(), "still invulnerable at tick 99");
        g.tick(2);
        assertFalse(maid.m_20147_(), "invulnerability ends after 100 ticks");
    }

    @Test
    void ysmMaidPlaysFallAnimationInsteadOfLyingDown() {
        Game g = Game.start();
        EntityMaid maid = g.maid("Remilia", 0, 2);
        maid.setYsmModel(true);
        g.tick(1);

        g.lethalHit(maid);
        g.tick(1);

        assertTrue(g.knocked(maid));
        // A YSM-model maid plays "climbing" and keeps the standing pose.
        assertEquals("climbing", maid.getRouletteAnim());
        assertEquals(Pose.STANDING, maid.m_20089_());
    }

    @Test
    void secondKnockdownWithinPenaltyWindowCountsUp() {
        Game g = Game.start();
        EntityMaid maid = g.maid("Sakuya", 0, 2);
        g.lethalHit(maid);
        g.tick(1);
        g.aimAt(maid);
        // Eighty held ticks finish the rescue. The first knockdown does not count itself.
        g.hold(KeyBindings.RESCUE_KEY, 80);
        g.release(KeyBindings.RESCUE_KEY);
        assertFalse(g.knocked(maid));
        assertEquals(0, maid.getPersistentData().m_128451_("consecutiveKnockdowns"));

        // A second knockdown 21 ticks after the rescue falls inside the penalty window, and the
        // count reaches the client too.
        g.tick(20);
        g.lethalHit(maid);
        g.tick(1);

        assertTrue(g.knocked(maid));
        assertEquals(1, maid.getPersistentData().m_128451_("consecutiveKnockdowns"));
        assertEquals(1, ClientRescueState.getKnockdownCount(maid.m_19879_()));
    }

    @Test
    void knockdownIsSkippedWhereItMustNotApply() {
        Game g = Game.start();

        EntityMaid voidMaid = g.maid("Void", 0, 2);
        voidMaid.m_6469_(voidMaid.m_269291_().m_269341_(), 100.0F);
        assertFalse(voidMaid.m_6084_(), "fell-out-of-world damage kills normally");
        assertFalse(g.knocked(voidMaid));

        EntityMaid saved = g.maid("Saved", 1, 2);
        // Bauble slot 0. With 3 health, the 5-damage hit would be lethal.
        saved.getMaidBauble().setStackInSlot(0, new ItemStack(InitItems.ULTRAMARINE_ORB_ELIXIR));
        saved.m_21153_(3.0F);
        saved.m_6469_(saved.m_269291_().m_269264_(), 5.0F);
        assertTrue(saved.m_6084_(), "the extra life bauble saves her");
        assertFalse(g.knocked(saved));
        assertTrue(saved.getMaidBauble().getStackInSlot(0).m_41619_(), "and is used up");

        // No owner is set on this maid.
        EntityMaid stray = new EntityMaid(g.level);
        stray.m_6034_(2, 0, 2);
        g.level.m_7967_(stray);
        g.lethalHit(stray);
        assertFalse(stray.m_6084_(), "an ownerless maid is left to vanilla");

        RescueConfig.MAID_KNOCKDOWN_APPLY_OWNERLESS.set(true);
        EntityMaid stray2 = new EntityMaid(g.level);
        g.level.m_7967_(stray2);
        g.lethalHit(stray2);
        assertTrue(g.knocked(stray2), "unless knockdown_apply_ownerless");

        // Knockdown is switched off last, because config is only reset by the next start().
        RescueConfig.MAID_KNOCKDOWN_ENABLED.set(false);
        EntityMaid unguarded = g.maid("Off", 3, 2);
        g.lethalHit(unguarded);
        assertFalse(unguarded.m_6084_(), "knockdown_enabled false lets her die");
    }

    @Test
    void knockedMaidTakesNoDamageAndCannotDie() {
        Game g = Game.start();
        EntityMaid maid = g.maid("Sakuya", 0, 2);
        g.lethalHit(maid);
        // Past the 100-tick invulnerability, so only the knockdown itself shields her.
        g.tick(120);
        assertFalse(maid.m_20147_());

        assertTrue(maid.m_6469_(maid.m_269291_().m_269264_(), 5.0F), "the hit lands");
        assertEquals(1.0F, maid.m_21223_(), "but its damage is cancelled");

        // A direct death call must be cancelled as well.
        maid.m_6667_(maid.m_269291_().m_269264_());
        g.tick(30);
        assertTrue(maid.m_6084_(), "her death is cancelled");
        assertFalse(maid.m_213877_());
    }
}

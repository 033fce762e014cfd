/*
 * Checks a film round trip for a knocked maid. ItemFilm.maidToFilm must drop the mod's persistent
 * keys and the NoAI and Invulnerable flags but keep other keys. filmToMaid must clear those same
 * keys if a film still carries them. The maid it brings back must be alive, not knocked, able to
 * act and be hurt, must keep the health set before filming, and must leave no HUD bar behind.
 */
package com.example.rescuemod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.item.ItemFilm;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** J15: a film keeps none of the mod's state, and the maid it brings back is free, with her saved health. */
class FilmTest {

    @Test
    void filmScrubsModKeysAndRestoresHealth() {
        Game g = Game.start();
        EntityMaid maid = g.maid("Sakuya", 0, 2);
        g.lethalHit(maid);
        g.tick(1);
        // markX is one of the mod's keys and keep belongs to no one here, so a targeted scrub can
        // be told apart from a wipe of all ForgeData; health 7 is the value checked after the way
        // back.
        maid.getPersistentData().m_128347_("markX", 4.0);
        maid.getPersistentData().m_128359_("keep", "mine");
        maid.m_21153_(7.0F);

        ItemStack film = ItemFilm.maidToFilm(maid);
        CompoundTag saved = film.m_41784_().m_128469_("MaidInfo");
        CompoundTag forgeData = saved.m_128469_("ForgeData");
        for (String key : new String[] {"isKnockDown", "knockDownTimer", "invulnerableTimer", "markX", "consecutiveKnockdowns"}) {
            assertFalse(forgeData.m_128441_(key), key);
        }
        assertEquals("mine", forgeData.m_128461_("keep"), "other mods' data stays");
        assertFalse(saved.m_128441_("NoAI"));
        assertFalse(saved.m_128441_("Invulnerable"));

        // a film made while she lay down without the ToItem scrub: the way back must scrub it
        forgeData.m_128379_("isKnockDown", true);
        forgeData.m_128405_("knockDownTimer", 250);
        forgeData.m_128405_("invulnerableTimer", 40);
        saved.m_128379_("NoAI", true);
        saved.m_128379_("Invulnerable", true);

        // The knocked keys were written back into the saved tag by hand, so this call alone must
        // clear them; the tick after it runs the world once before the checks.
        EntityMaid back = ItemFilm.filmToMaid(film, g.level, 1, 0, 1);
        g.tick(1);
        assertTrue(back.m_6084_());
        assertFalse(g.knocked(back));
        assertFalse(back.m_21525_(), "her AI is on");
        assertFalse(back.m_20147_(), "she can be hurt");
        assertEquals(7.0F, back.m_21223_());
        // Reuses HudBarTest's first-bar pixel and red: with no maid knocked, that spot must not be
        // red.
        assertNotEquals(HudBarTest.RED, g.frame().getRGB(HudBarTest.BAR_X, HudBarTest.BAR_Y), "no HUD bar");
    }
}

// Stand-in for Touhou Little Maid (1.20.1): holds only what maidreform calls.
package com.github.tartaricacid.touhoulittlemaid.item;

import com.github.tartaricacid.touhoulittlemaid.api.event.MaidAndItemTransformEvent;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.init.InitItems;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;

/** A photo film that holds a maid: her saved data goes into the stack and comes back out of it. */
public class ItemFilm extends Item {
    private static final String MAID_INFO = "MaidInfo";

    public ItemFilm() { super(new Item.Properties()); }

    /** Saves the maid into a film (ToItem may change the data that is kept) and takes her out of the world. */
    public static ItemStack maidToFilm(EntityMaid maid) {
        ItemStack film = new ItemStack(InitItems.FILM);
        CompoundTag data = maid.m_20240_(new CompoundTag());
        MinecraftForge.EVENT_BUS.post(new MaidAndItemTransformEvent.ToItem(maid, film, data));
        film.m_41784_().m_128365_(MAID_INFO, data);
        maid.m_146870_();
        return film;
    }

    /** Brings the film's maid back at a spot: ToMaid is posted (it may change the data), she loads the data, then she joins the level. */
    public static EntityMaid filmToMaid(ItemStack film, ServerLevel level, double x, double y, double z) {
        CompoundTag data = film.m_41784_().m_128469_(MAID_INFO);
        EntityMaid maid = new EntityMaid(level);
        MinecraftForge.EVENT_BUS.post(new MaidAndItemTransformEvent.ToMaid(maid, film, data));
        maid.m_20258_(data);
        maid.m_6034_(x, y, z);
        level.m_7967_(maid);
        film.m_41774_(1);
        return maid;
    }
}

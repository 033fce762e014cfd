// Stand-in for Touhou Little Maid (1.20.1): holds only what maidreform calls.
package com.github.tartaricacid.touhoulittlemaid.api.event;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Event;

/** Posted when a maid turns into an item (such as a film) and back; getData is the maid's saved data. */
public class MaidAndItemTransformEvent extends Event {
    private final EntityMaid maid;
    private final ItemStack item;
    private final CompoundTag data;

    protected MaidAndItemTransformEvent(EntityMaid maid, ItemStack item, CompoundTag data) {
        this.maid = maid;
        this.item = item;
        this.data = data;
    }

    public EntityMaid getMaid() { return maid; }

    public ItemStack getItem() { return item; }

    public CompoundTag getData() { return data; }

    public static class ToItem extends MaidAndItemTransformEvent {
        public ToItem(EntityMaid maid, ItemStack item, CompoundTag data) { super(maid, item, data); }
    }

    public static class ToMaid extends MaidAndItemTransformEvent {
        public ToMaid(EntityMaid maid, ItemStack item, CompoundTag data) { super(maid, item, data); }
    }
}

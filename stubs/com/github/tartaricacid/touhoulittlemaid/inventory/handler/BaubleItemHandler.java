// Stand-in for Touhou Little Maid (1.20.1): holds only what maidreform calls.
package com.github.tartaricacid.touhoulittlemaid.inventory.handler;

import com.github.tartaricacid.touhoulittlemaid.api.bauble.IMaidBauble;

import java.util.function.BiFunction;

import net.minecraft.world.item.ItemStack;

/** The maid's bauble slots. */
public class BaubleItemHandler {
    private final ItemStack[] slots;

    public BaubleItemHandler(int size) {
        slots = new ItemStack[size];
        java.util.Arrays.fill(slots, ItemStack.f_41583_);
    }

    public ItemStack getStackInSlot(int slot) { return slots[slot]; }

    public void setStackInSlot(int slot, ItemStack stack) { slots[slot] = stack; }

    /** Offers each non-empty bauble slot to the function, until one answers true. */
    public boolean fireEvent(BiFunction<IMaidBauble, ItemStack, Boolean> function) {
        for (ItemStack stack : slots) {
            IMaidBauble bauble = BaubleManager.getBauble(stack);
            if (bauble != null && function.apply(bauble, stack)) return true;
        }
        return false;
    }
}

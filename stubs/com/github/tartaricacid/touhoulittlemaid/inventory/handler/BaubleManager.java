// Stand-in for Touhou Little Maid (1.20.1): holds only what maidreform calls.
package com.github.tartaricacid.touhoulittlemaid.inventory.handler;

import com.github.tartaricacid.touhoulittlemaid.api.bauble.IMaidBauble;
import com.github.tartaricacid.touhoulittlemaid.init.InitItems;
import com.github.tartaricacid.touhoulittlemaid.item.bauble.ExtraLifeBauble;
import com.github.tartaricacid.touhoulittlemaid.item.bauble.UndyingTotemBauble;

import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Which bauble an item is. */
public class BaubleManager {
    /**
     * This stub knows only these two baubles; the mod's manager holds whatever baubles get
     * registered.
     */
    private static final Map<Item, IMaidBauble> BAUBLES = Map.of(
            InitItems.ULTRAMARINE_ORB_ELIXIR, new ExtraLifeBauble(),
            InitItems.UNDYING_TOTEM, new UndyingTotemBauble());

    public static IMaidBauble getBauble(ItemStack stack) {
        return stack.m_41619_() ? null : BAUBLES.get(stack.m_41720_());
    }
}

// Stand-in for Touhou Little Maid (1.20.1): holds only what maidreform calls.
package com.github.tartaricacid.touhoulittlemaid.init;

import com.github.tartaricacid.touhoulittlemaid.item.ItemFilm;

import net.minecraft.world.item.Item;

public class InitItems {
    public static final Item ULTRAMARINE_ORB_ELIXIR = new Item(new Item.Properties());
    public static final Item UNDYING_TOTEM = new Item(new Item.Properties());
    public static final Item FILM = new ItemFilm();
}

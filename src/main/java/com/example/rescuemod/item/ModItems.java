/*
 * Registers two item types, each with default Item.Properties and no custom behaviour, under the
 * "maidreform" namespace. ITEMS only takes effect once it is registered on the mod event bus, and
 * the RegistryObjects resolve only after registration has run.
 */
package com.example.rescuemod.item;

import net.minecraft.world.item.Item;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModItems {

    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "maidreform");

    public static final RegistryObject<Item> MARK_ICON = ITEMS.register("mark_icon", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> HOSTILE_MARKER = ITEMS.register("hostile_marker", () -> new Item(new Item.Properties()));
}

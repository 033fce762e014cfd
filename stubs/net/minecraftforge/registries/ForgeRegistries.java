// Stand-in for Forge 47: holds only what maidreform calls.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public class ForgeRegistries {
    /**
     * This starts empty, unlike Forge's, which holds the vanilla items.
     */
    public static final IForgeRegistry<Item> ITEMS = new ForgeRegistry<>(new ResourceLocation("minecraft", "item"));
}

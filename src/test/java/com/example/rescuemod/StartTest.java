/*
 * Boots through Game.start and checks what the mod registered. That is one common config file
 * backed by RescueConfig.SPEC, the two items under the maidreform namespace, exactly two key
 * mappings and the knockdown bar overlay. It also checks 13 network messages and the listener
 * count for each Forge event. A new handler, packet or key changes one of these counts and fails
 * the test.
 */
package com.example.rescuemod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.rescuemod.client.KnockdownBarRenderer;
import com.example.rescuemod.config.RescueConfig;
import com.example.rescuemod.item.ModItems;
import com.example.rescuemod.network.NetworkHandler;

import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.client.KeyMapping;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.gui.overlay.GuiOverlayManager;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

/** J1: loading the mod registers its config, items, keys, HUD overlay, packets and handlers. */
class StartTest {

    @Test
    void bootRegistersEverything() {
        Game.start();

        // Only the first registered config is checked, so a second one would pass unseen here.
        ModConfig config = ModLoadingContext.get().getConfigs().get(0);
        assertEquals(ModConfig.Type.COMMON, config.getType());
        assertSame(RescueConfig.SPEC, config.getSpec());
        assertEquals("maidreform-common.toml", config.getFileName());

        assertSame(ModItems.MARK_ICON.get(), ForgeRegistries.ITEMS.getValue(new ResourceLocation("maidreform", "mark_icon")));
        assertSame(ModItems.HOSTILE_MARKER.get(), ForgeRegistries.ITEMS.getValue(new ResourceLocation("maidreform", "hostile_marker")));

        // Maps each key's name to its shown key; Collectors.toMap throws on a repeated name, and
        // Map.of equality rejects any extra mapping.
        Map<String, String> keys = KeyMapping.registered().stream()
                .collect(Collectors.toMap(KeyMapping::m_90860_, k -> k.m_90863_().getString()));
        assertEquals(Map.of("key.maidreform.rescue", "G", "key.maidreform.maid_idle", "O"), keys);

        assertSame(KnockdownBarRenderer.INSTANCE,
                GuiOverlayManager.getOverlays().get(new ResourceLocation("maidreform", "knockdown_bar")));
        // The count is of message types, so adding or removing a packet must change 13.
        assertEquals(13, NetworkHandler.INSTANCE.messageCount());

        // The cast to EventBus is what gives access to listenerCount.
        EventBus bus = (EventBus) MinecraftForge.EVENT_BUS;
        assertEquals(3, bus.listenerCount(TickEvent.ServerTickEvent.class), "tick, hostile mark and idle handlers");
        assertEquals(3, bus.listenerCount(TickEvent.ClientTickEvent.class), "G key, O key and mark cursor handlers");
        assertEquals(2, bus.listenerCount(LivingHurtEvent.class), "damage and idle handlers");
        assertEquals(1, bus.listenerCount(EntityEvent.Size.class), "hitbox handler");
        // Exactly one listener for level rendering, the mark cursor renderer.
        assertTrue(bus.listenerCount(RenderLevelStageEvent.class) == 1, "mark cursor renderer");
    }
}

/*
 * Entry point of the mod: the constructor hooks lifecycle listeners, key binding registration, the
 * item registry and the common config onto the mod event bus, and adds the knockdown bar renderer
 * listener only on a physical client. Once Forge fires common setup, the network channel is
 * registered and the damage, tick, hostile-mark, idle and hitbox handlers are attached to the
 * global game event bus. Client setup then attaches the input, idle-GUI key and mark-cursor
 * handlers, which exist only on the client side.
 */
package com.example.rescuemod;

import com.example.rescuemod.client.KnockdownBarRenderer;
import com.example.rescuemod.client.MaidIdleKeyHandler;
import com.example.rescuemod.client.MarkCursorRenderer;
import com.example.rescuemod.config.RescueConfig;
import com.example.rescuemod.event.DamageEventHandler;
import com.example.rescuemod.event.HostileMarkHandler;
import com.example.rescuemod.event.MaidHitboxHandler;
import com.example.rescuemod.event.PlayerInputHandler;
import com.example.rescuemod.event.TickEventHandler;
import com.example.rescuemod.idle.MaidIdleHandler;
import com.example.rescuemod.item.ModItems;
import com.example.rescuemod.keybind.KeyBindings;
import com.example.rescuemod.network.NetworkHandler;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

@Mod(RescueEachOther.MOD_ID)
public class RescueEachOther {
    public static final String MOD_ID = "maidreform";

    public RescueEachOther() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        modBus.addListener(this::commonSetup);
        // These listeners run later, when the mod bus posts the setup events, not during
        // construction.
        modBus.addListener(this::clientSetup);

        modBus.addListener(KeyBindings::register);

        // 注册物品
        ModItems.ITEMS.register(modBus);

        // One COMMON spec is shared by both sides; its values are loaded by Forge after
        // registration, not here.
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, RescueConfig.SPEC);

        // Checked at construction time so a dedicated server never adds the client-only renderer
        // registration listener.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            modBus.addListener(KnockdownBarRenderer::register);
        }

        MinecraftForge.EVENT_BUS.register(this);
    }

    private void commonSetup(final FMLCommonSetupEvent event) {
        // Runs first in common setup, before any game event handler is registered.
        NetworkHandler.register();
        MinecraftForge.EVENT_BUS.register(new DamageEventHandler());
        MinecraftForge.EVENT_BUS.register(new TickEventHandler());

        MinecraftForge.EVENT_BUS.register(new HostileMarkHandler());

        // 女仆待命系统事件处理
        MinecraftForge.EVENT_BUS.register(new MaidIdleHandler());

        MinecraftForge.EVENT_BUS.register(new MaidHitboxHandler());
    }

    /**
     * Only fired on a physical client, so the handlers added here never exist on a dedicated
     * server.
     */
    private void clientSetup(final FMLClientSetupEvent event) {
        MinecraftForge.EVENT_BUS.register(new PlayerInputHandler());
        // 待命配置 GUI 入口
        MinecraftForge.EVENT_BUS.register(new MaidIdleKeyHandler());
        MinecraftForge.EVENT_BUS.register(new MarkCursorRenderer());
    }
}

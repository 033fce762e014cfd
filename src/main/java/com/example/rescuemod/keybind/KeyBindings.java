/*
 * Defines two client-side key mappings in one shared category, with G and O as the defaults, and
 * hands both to Forge's key-mapping registration event through register.
 */
package com.example.rescuemod.keybind;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;

import org.lwjgl.glfw.GLFW;

/**
 * Because of this annotation, referencing this class from server-side code would fail, so any use
 * of it must stay behind a client-only check.
 */
@OnlyIn(Dist.CLIENT)
public class KeyBindings {

    public static final KeyMapping RESCUE_KEY = new KeyMapping(
            "key.maidreform.rescue",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_G,
            "key.categories.maidreform"
    );

    public static final KeyMapping MAID_IDLE_KEY = new KeyMapping(
            "key.maidreform.maid_idle",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_O,
            "key.categories.maidreform"
    );

    /**
     * Call this from the RegisterKeyMappingsEvent handler. A mapping left out here is never
     * tracked by the game, however it is referenced.
     */
    public static void register(RegisterKeyMappingsEvent event) {
        event.register(RESCUE_KEY);
        event.register(MAID_IDLE_KEY);
    }
}

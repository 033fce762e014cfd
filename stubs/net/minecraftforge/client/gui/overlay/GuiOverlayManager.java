// Stand-in for Forge 47: the registered HUD overlays, drawn in order each frame.
package net.minecraftforge.client.gui.overlay;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class GuiOverlayManager {
    private static final Map<ResourceLocation, IGuiOverlay> OVERLAYS = new LinkedHashMap<>();

    public static void add(ResourceLocation id, IGuiOverlay overlay) {
        if (OVERLAYS.putIfAbsent(id, overlay) != null) throw new IllegalStateException("Overlay " + id + " registered twice");
    }

    /**
     * This gives a map; Forge returns a list of named overlays.
     */
    public static Map<ResourceLocation, IGuiOverlay> getOverlays() { return Collections.unmodifiableMap(OVERLAYS); }
}

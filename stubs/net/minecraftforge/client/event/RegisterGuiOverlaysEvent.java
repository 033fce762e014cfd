// Stand-in for Forge 47: holds only what maidreform calls.
package net.minecraftforge.client.event;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.overlay.GuiOverlayManager;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.eventbus.api.Event;

public class RegisterGuiOverlaysEvent extends Event {
    private final String modId;

    public RegisterGuiOverlaysEvent(String modId) { this.modId = modId; }

    /** Draws the overlay above all others, under the id modid:id. */
    public void registerAboveAll(String id, IGuiOverlay overlay) {
        GuiOverlayManager.add(new ResourceLocation(modId, id), overlay);
    }
}

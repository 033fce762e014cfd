// Stand-in for Forge 47: the HUD that hands itself to each overlay; the mod takes nothing from it.
package net.minecraftforge.client.gui.overlay;

public class ForgeGui {
}

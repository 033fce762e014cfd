// Stand-in for Forge 47: holds only what maidreform calls.
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER
}

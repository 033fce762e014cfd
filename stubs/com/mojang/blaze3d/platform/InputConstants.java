// Stand-in for Minecraft 1.20.1 (com.mojang.blaze3d): holds only what maidreform calls.
package com.mojang.blaze3d.platform;

public class InputConstants {
    public enum Type { KEYSYM, SCANCODE, MOUSE }
}

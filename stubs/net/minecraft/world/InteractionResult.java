// Stand-in for Minecraft 1.20.1: holds only what maidreform calls.
package net.minecraft.world;

public enum InteractionResult { SUCCESS, CONSUME, CONSUME_PARTIAL, PASS, FAIL }

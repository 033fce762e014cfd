// Stand-in for Minecraft 1.20.1: holds only what maidreform calls.
package net.minecraft.world.damagesource;

public record DamageType(String msgId) {
}

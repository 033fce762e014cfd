// Stand-in for Minecraft 1.20.1: the local player. In this one-JVM single-player stand-in the
// client's player and the integrated server's player are one entity.
package net.minecraft.client.player;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class LocalPlayer extends ServerPlayer {
    public LocalPlayer(MinecraftServer server, ServerLevel level, String name) { super(server, level, name); }
}

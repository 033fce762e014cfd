// Stand-in for Minecraft 1.20.1: holds only what maidreform calls.
package net.minecraft.server.level;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private final MinecraftServer server;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }

    @Override public ServerLevel m_9236_() { return (ServerLevel) super.m_9236_(); }
}

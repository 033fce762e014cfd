// Stand-in for Minecraft 1.20.1: holds only what maidreform calls.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class PlayerList {
    private final MinecraftServer server;

    public PlayerList(MinecraftServer server) { this.server = server; }

    /**
     * The players are gathered from the levels on each call, whereas the game's list holds the
     * players who have joined.
     */
    public List<ServerPlayer> m_11314_() {
        List<ServerPlayer> players = new ArrayList<>();
        for (ServerLevel level : server.m_129785_()) {
            for (Player p : level.m_6907_()) {
                if (p instanceof ServerPlayer sp) players.add(sp);
            }
        }
        return players;
    }

    public ServerPlayer m_11259_(UUID uuid) {
        for (ServerPlayer p : m_11314_()) {
            if (p.m_20148_().equals(uuid)) return p;
        }
        return null;
    }
}

// Stand-in for Minecraft 1.20.1: the integrated server, with one level.
package net.minecraft.server;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

public class MinecraftServer {
    private final ServerLevel overworld;
    private final PlayerList playerList;

    public MinecraftServer() {
        this.overworld = new ServerLevel(this);
        this.playerList = new PlayerList(this);
        ServerLifecycleHooks.setCurrentServer(this);
    }

    public ServerLevel m_129783_() { return overworld; }

    public Iterable<ServerLevel> m_129785_() { return List.of(overworld); }

    public PlayerList m_6846_() { return playerList; }

    /** isStopped: the integrated server runs as long as the game does. */
    public boolean m_129918_() { return false; }

    /** One server tick: ServerTickEvent START, the levels, ServerTickEvent END. */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        overworld.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
    }
}

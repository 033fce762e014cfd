// Stand-in for Minecraft 1.20.1: the client's view of the integrated server's level. It sees the
// same entities and game time, with isClientSide true.
package net.minecraft.client.multiplayer;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(ServerLevel serverLevel) { super(true, serverLevel); }

    /** The client has no server of its own. */
    @Override public MinecraftServer m_7654_() { return null; }
}

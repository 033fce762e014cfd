// Stand-in for Minecraft 1.20.1: holds only what maidreform calls, plus adding entities and ticking.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;

public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server) {
        super(false, null);
        this.server = server;
    }

    @Override public MinecraftServer m_7654_() { return server; }

    public Entity m_8791_(UUID uuid) {
        for (Entity e : world.entities.values()) {
            if (e.m_20148_().equals(uuid)) return e;
        }
        return null;
    }

    /** addFreshEntity: Forge's EntityJoinLevelEvent may refuse it. */
    public boolean m_7967_(Entity entity) {
        if (entity.m_213877_() || world.entities.containsKey(entity.m_19879_())) return false;
        entity.setLevel(this);
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) return false;
        world.entities.put(entity.m_19879_(), entity);
        return true;
    }

    /** Called by an entity's removal: it leaves the level, which posts EntityLeaveLevelEvent. */
    public void removeEntity(Entity entity) {
        if (world.entities.remove(entity.m_19879_()) != null) {
            MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
        }
    }

    /** One tick: time moves on, then each entity still in the level ticks. */
    public void tick() {
        world.gameTime++;
        for (Entity e : new ArrayList<>(world.entities.values())) {
            if (!e.m_213877_()) e.m_8119_();
        }
    }
}

// Stand-in for Minecraft 1.20.1: a flat world. The floor is the top of the blocks at y = -1, so a
// look can hit the ground at y = 0. A client level shares the server level's entities and time.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.entity.LevelEntityGetter;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Level {
    /** What a server level and the client's view of it share. */
    protected static final class World {
        public final Map<Integer, Entity> entities = new LinkedHashMap<>();
        public final DamageSources damageSources = new DamageSources();
        public long gameTime;
    }

    public final boolean f_46443_;
    protected final World world;

    protected Level(boolean clientSide, Level sharedWith) {
        this.f_46443_ = clientSide;
        this.world = sharedWith != null ? sharedWith.world : new World();
    }

    public boolean m_5776_() { return f_46443_; }

    public long m_46467_() { return world.gameTime; }

    public abstract MinecraftServer m_7654_();

    public DamageSources m_269111_() { return world.damageSources; }

    public Entity m_6815_(int id) { return world.entities.get(id); }

    public List<? extends Player> m_6907_() {
        List<Player> players = new ArrayList<>();
        for (Entity e : world.entities.values()) {
            if (e instanceof Player p) players.add(p);
        }
        return players;
    }

    public Player m_46003_(UUID uuid) {
        for (Player p : m_6907_()) {
            if (p.m_20148_().equals(uuid)) return p;
        }
        return null;
    }

    public LevelEntityGetter<Entity> m_142646_() {
        return () -> new ArrayList<>(world.entities.values());
    }

    /** getEntities: those other than except whose box meets the area and that pass the test. */
    public List<Entity> m_6249_(Entity except, AABB area, Predicate<? super Entity> test) {
        List<Entity> found = new ArrayList<>();
        for (Entity e : world.entities.values()) {
            if (e != except && e.m_20191_().m_82381_(area) && test.test(e)) found.add(e);
        }
        return found;
    }

    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB area) {
        List<T> found = new ArrayList<>();
        for (Entity e : world.entities.values()) {
            if (type.isInstance(e) && e.m_20191_().m_82381_(area)) found.add(type.cast(e));
        }
        return found;
    }

    /** The first point of the segment that meets the floor, else a miss at its end. */
    public BlockHitResult clip(Vec3 from, Vec3 to) {
        if (from.f_82480_ >= 0 && to.f_82480_ < 0) {
            double t = from.f_82480_ / (from.f_82480_ - to.f_82480_);
            Vec3 hit = new Vec3(from.f_82479_ + (to.f_82479_ - from.f_82479_) * t, 0.0,
                    from.f_82481_ + (to.f_82481_ - from.f_82481_) * t);
            return new BlockHitResult(hit, Direction.UP,
                    new BlockPos((int) Math.floor(hit.f_82479_), -1, (int) Math.floor(hit.f_82481_)), false);
        }
        return BlockHitResult.m_82426_(to, Direction.UP, BlockPos.m_274561_(to.f_82479_, to.f_82480_, to.f_82481_));
    }
}

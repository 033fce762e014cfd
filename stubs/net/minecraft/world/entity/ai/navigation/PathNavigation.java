// Stand-in for Minecraft 1.20.1: moves its mob straight toward the target, by the speed given in
// blocks per tick, while the mob's AI is on. It is done on arrival (within a block of an entity).
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    private static final double ENTITY_REACHED = 1.0;

    private final Mob mob;
    private Vec3 targetPos;
    private Entity targetEntity;
    private double speed;

    public PathNavigation(Mob mob) { this.mob = mob; }

    public boolean m_26519_(double x, double y, double z, double speed) {
        this.targetPos = new Vec3(x, y, z);
        this.targetEntity = null;
        this.speed = speed;
        return true;
    }

    public boolean m_5624_(Entity entity, double speed) {
        this.targetEntity = entity;
        this.targetPos = null;
        this.speed = speed;
        return true;
    }

    public boolean m_26572_() { return targetPos != null || targetEntity != null; }

    public void m_26573_() {
        targetPos = null;
        targetEntity = null;
    }

    /** One tick of movement. */
    public void m_7638_() {
        if (!m_26572_()) return;
        if (targetEntity != null && targetEntity.m_213877_()) {
            m_26573_();
            return;
        }
        Vec3 from = mob.m_20182_();
        Vec3 goal = targetEntity != null ? targetEntity.m_20182_() : targetPos;
        double dist = from.m_82554_(goal);
        if (targetEntity != null && dist <= ENTITY_REACHED) {
            m_26573_();
            return;
        }
        if (dist <= speed) {
            mob.m_6034_(goal.f_82479_, goal.f_82480_, goal.f_82481_);
            if (targetPos != null) m_26573_();
            return;
        }
        Vec3 step = goal.m_82546_(from).m_82490_(speed / dist);
        mob.m_6034_(from.f_82479_ + step.f_82479_, from.f_82480_ + step.f_82480_, from.f_82481_ + step.f_82481_);
    }
}

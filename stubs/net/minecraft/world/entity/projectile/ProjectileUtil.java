// Stand-in for Minecraft 1.20.1: holds only what maidreform calls.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    /** getEntityHitResult: the nearest entity that the segment meets, within maxDistanceSq of its start. */
    public static EntityHitResult m_37287_(Entity shooter, Vec3 start, Vec3 end, AABB area,
                                           Predicate<Entity> filter, double maxDistanceSq) {
        double best = maxDistanceSq;
        Entity found = null;
        Vec3 foundAt = null;
        for (Entity e : shooter.m_9236_().m_6249_(shooter, area, filter)) {
            // Minecraft inflates this box by the entity's pick radius and treats the shooter's own
            // vehicle apart; this stub does neither.
            AABB box = e.m_20191_();
            Optional<Vec3> hit = box.m_82371_(start, end);
            if (box.m_82390_(start)) {
                if (best >= 0.0) {
                    found = e;
                    foundAt = hit.orElse(start);
                    best = 0.0;
                }
            } else if (hit.isPresent()) {
                double d = start.m_82557_(hit.get());
                if (d < best || best == 0.0) {
                    found = e;
                    foundAt = hit.get();
                    best = d;
                }
            }
        }
        return found == null ? null : new EntityHitResult(found, foundAt);
    }
}

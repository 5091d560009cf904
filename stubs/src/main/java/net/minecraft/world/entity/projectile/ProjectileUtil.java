// Stand-in for the game's ProjectileUtil: the entity a ray meets first.
package net.minecraft.world.entity.projectile;

import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class ProjectileUtil {

    private ProjectileUtil() {
    }

    /// The nearest entity in the area, other than the shooter and passing the test, whose box the ray from `from` to
    /// `to` meets closer than the square root of `maxDistanceSqr`; an entity whose box holds `from` is met at once.
    @Nullable
    public static EntityHitResult getEntityHitResult(final Entity shooter, final Vec3 from, final Vec3 to, final AABB area,
                                                     final Predicate<Entity> predicate, final double maxDistanceSqr) {
        double nearest = maxDistanceSqr;
        Entity found = null;
        Vec3 at = null;
        for (final var entity : shooter.level().getEntities(shooter, area, predicate)) {
            final AABB box = entity.getBoundingBox();
            if (box.contains(from)) {
                if (nearest >= 0.0) {
                    found = entity;
                    at = from;
                    nearest = 0.0;
                }
                continue;
            }
            final var hit = box.clip(from, to);
            if (hit.isPresent()) {
                final double distance = from.distanceToSqr(hit.get());
                if (distance < nearest) {
                    found = entity;
                    at = hit.get();
                    nearest = distance;
                }
            }
        }
        return found == null ? null : new EntityHitResult(found, at);
    }
}

// Stand-in for the game's CollisionContext: who a collision shape is asked for; the stand-in shapes ignore it.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;

public interface CollisionContext {

    static CollisionContext empty() {
        return () -> null;
    }

    static CollisionContext of(final Entity entity) {
        return () -> entity;
    }

    /**
     * The entity asking, or null for none.
     */
    @Nullable
    Entity entity();
}

package org.belnedex.dsurround.effects.entity;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

import org.belnedex.dsurround.effects.particles.PointLights;

/** The light a burning entity gives off in a frame: a warm glow at the middle of its body. */
public final class BurningLight {

    private static final float RED = 1.0F;
    private static final float GREEN = 0.55F;
    private static final float BLUE = 0.2F;
    private static final float STRENGTH = 0.6F;
    /** Reach of the glow beyond the body's width. */
    private static final float REACH = 1.5F;

    private BurningLight() {
    }

    public static void add(final Entity entity, final float partialTick) {
        if (!PointLights.flameLightsOn())
            return;
        PointLights.add(Mth.lerp(partialTick, entity.xo, entity.getX()),
                Mth.lerp(partialTick, entity.yo, entity.getY()) + entity.getBbHeight() * 0.5,
                Mth.lerp(partialTick, entity.zo, entity.getZ()),
                RED, GREEN, BLUE, STRENGTH, REACH + entity.getBbWidth());
    }
}

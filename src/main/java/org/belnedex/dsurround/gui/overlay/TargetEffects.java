package org.belnedex.dsurround.gui.overlay;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;
import org.belnedex.dsurround.mixins.core.MixinLivingEntityAccessor;

/**
 * The effects a mob is showing, read from the effect particles in its synced entity data.
 * <p>
 * The colour (or, for non-colour options, the particle type) of those particles identifies the
 * effect. The lookup tables are indexed from each effect's {@code createParticleOptions} rather
 * than hardcoded.
 */
final class TargetEffects {
    private TargetEffects() {
    }

    /** 0xRRGGBB -> effect, built on first use from the registered effects. */
    private static final Int2ObjectOpenHashMap<Holder<MobEffect>> BY_COLOR = new Int2ObjectOpenHashMap<>();
    /**
     * Options that are not colours are keyed by particle type instead of RGB.
     */
    private static final Map<ParticleType<?>, Holder<MobEffect>> BY_TYPE = new HashMap<>();
    /**
     * Registry size at the last rebuild. It starts at 0, so the first lookup with a non-empty
     * registry builds the tables.
     */
    private static int known;

    /**
     * The distinct effects found, in the order their particles appear.
     */
    static List<Holder<MobEffect>> of(final LivingEntity entity) {
        final var particles = entity.getEntityData().get(MixinLivingEntityAccessor.dsurround$effectParticles());
        // Returns early before indexing, so mobs without effects never trigger a table build.
        if (particles.isEmpty())
            return List.of();

        index();

        // Many particles can carry the same effect. The linked set keeps one of each, in
        // first-seen order.
        final var result = new LinkedHashSet<Holder<MobEffect>>();
        for (final ParticleOptions particle : particles) {
            final var effect = find(particle);
            if (effect != null)
                result.add(effect);
        }

        return new ArrayList<>(result);
    }

    @Nullable
    private static Holder<MobEffect> find(final ParticleOptions particle) {
        // A colour that no registered effect produces gives null, and that particle is dropped.
        if (particle instanceof ColorParticleOption color)
            return BY_COLOR.get(rgb(color));
        // Non-colour options are matched by their particle type.
        return BY_TYPE.get(particle.getType());
    }

    private static void index() {
        // Rebuild the tables whenever the effect registry's size has changed.
        if (known == BuiltInRegistries.MOB_EFFECT.size())
            return;

        BY_COLOR.clear();
        BY_TYPE.clear();
        // Size is recorded before filling, so an effect that throws is skipped and not retried
        // until the size changes.
        known = BuiltInRegistries.MOB_EFFECT.size();

        BuiltInRegistries.MOB_EFFECT.listElements().forEach(effect -> {
            final ParticleOptions particle;
            // Each effect builds its particle from a default instance. One that throws is left
            // unindexed and its particles go unmatched.
            try {
                particle = effect.value().createParticleOptions(new MobEffectInstance(effect));
            } catch (final RuntimeException ignored) {
                return;
            }

            if (particle instanceof ColorParticleOption color) {
                // When two effects share a colour or type, the first in registry order wins.
                BY_COLOR.putIfAbsent(rgb(color), effect);
            } else if (particle != null) {
                BY_TYPE.putIfAbsent(particle.getType(), effect);
            }
        });
    }

    /**
     * Channels are floats in 0..1 scaled to bytes. Example: (1.0, 0.5, 0.0) gives 255 << 16 | 128
     * << 8 | 0 = 0xFF8000.
     */
    private static int rgb(final ColorParticleOption particle) {
        return Math.round(particle.getRed() * 255) << 16
                | Math.round(particle.getGreen() * 255) << 8
                | Math.round(particle.getBlue() * 255);
    }
}

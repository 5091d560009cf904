/*
 * Keeps one effect set per living entity near the player in an identity map. Each tick it ages the
 * footprints, finds the entities within a sphere of the configured range, and starts and activates
 * effects for new arrivals. It then ticks every entity in range and deactivates and drops each
 * entry whose entity was not found this tick. Disconnecting ends all effects and empties the
 * footprint and pop-off stores.
 */
package org.belnedex.dsurround.processing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.belnedex.dsurround.Configuration;
import org.belnedex.dsurround.config.libraries.IBlockLibrary;
import org.belnedex.dsurround.config.libraries.ITagLibrary;
import org.belnedex.dsurround.effects.entity.BurningEffect;
import org.belnedex.dsurround.effects.entity.EntityEffectBase;
import org.belnedex.dsurround.effects.entity.EntityEffectInfo;
import org.belnedex.dsurround.effects.entity.HealthPopoffEffect;
import org.belnedex.dsurround.effects.entity.HealthPopoffs;
import org.belnedex.dsurround.effects.entity.WaterBobEffect;
import org.belnedex.dsurround.effects.entity.WaterSplashEffect;
import org.belnedex.dsurround.effects.footprints.FootprintEffect;
import org.belnedex.dsurround.effects.footprints.Footprints;
import org.belnedex.dsurround.eventing.CollectDiagnosticsEvent;
import org.belnedex.dsurround.lib.logging.IModLog;
import org.belnedex.dsurround.lib.seasons.ISeasonalInformation;
import org.belnedex.dsurround.lib.system.ITickCount;

/**
 * Gives each living entity within the effect range of the player its effects (flames while it burns, rings in the
 * water, footprints, health pop-offs), ticks them with it and ends them once it is gone or out of range; ages the
 * footprints.
 */
public class EntityEffectHandler extends AbstractClientHandler {

    private final ITickCount tickCount;
    private final IBlockLibrary blockLibrary;
    private final ITagLibrary tagLibrary;
    private final Footprints footprints;
    private final ISeasonalInformation seasons;
    /**
     * The map is keyed by object identity rather than equals, so every new entity object gets its
     * own entry.
     */
    private final Map<LivingEntity, EntityEffectInfo> tracked = new IdentityHashMap<>();

    public EntityEffectHandler(final Configuration config, final ITickCount tickCount, final IBlockLibrary blockLibrary,
            final ITagLibrary tagLibrary, final Footprints footprints, final ISeasonalInformation seasons, final IModLog logger) {
        super("Entity Effects", config, logger);
        this.tickCount = tickCount;
        this.blockLibrary = blockLibrary;
        this.tagLibrary = tagLibrary;
        this.footprints = footprints;
        this.seasons = seasons;
    }

    @Override
    public void process(final Player player) {
        // Off a client level nothing runs this tick, footprints included.
        if (!(player.level() instanceof final ClientLevel level))
            return;
        this.footprints.tick(level);

        final int range = this.config.entityEffects.entityEffectRange;
        // The inflated box is only a cube prefilter, and the predicate trims it to a sphere; the
        // double cast keeps range squared from int overflow. With range 16, an entity at offsets
        // 12, 0, 12 is inside the box but sits at squared distance 288, above 256, so it is left
        // out.
        final var near = level.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(range),
                entity -> entity.distanceToSqr(player) <= (double) range * range);
        final Set<LivingEntity> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        for (final var entity : near) {
            seen.add(entity);
            // Effects are built and activated only on first sight, so an entity that leaves range
            // and comes back gets fresh ones.
            this.tracked.computeIfAbsent(entity, this::start).tick();
        }
        // Removing through the values view drops the map entry, and deactivate runs first so each
        // effect ends before its info is forgotten.
        this.tracked.values().removeIf(info -> {
            if (seen.contains(info.getEntity()))
                return false;
            info.deactivate();
            return true;
        });
    }

    /** The effects an entity gets as the configuration has them on, activated. */
    private EntityEffectInfo start(final LivingEntity entity) {
        // Options are read when an entity is first seen, so a config change reaches only entities
        // started later.
        final var options = this.config.entityEffects;
        final List<EntityEffectBase> effects = new ArrayList<>();
        if (options.enableBurningEffect)
            effects.add(new BurningEffect(options, this.tickCount));
        if (options.enableBobbingRings) {
            effects.add(new WaterBobEffect());
            effects.add(new WaterSplashEffect());
        }
        if (options.enableFootprints)
            effects.add(new FootprintEffect(options, this.blockLibrary, this.tagLibrary, this.footprints, this.seasons));
        // Pop-offs are added whatever the options say.
        effects.add(new HealthPopoffEffect());
        final var info = new EntityEffectInfo(entity, effects);
        // The info is activated here because computeIfAbsent goes straight on to tick it.
        info.activate();
        return info;
    }

    @Override
    protected void gatherDiagnostics(final CollectDiagnosticsEvent event) {
        event.add(CollectDiagnosticsEvent.Section.Systems, "Entity effects: %d entities, %d footprints, %d pop-offs".formatted(this.tracked.size(),
                this.footprints.count(), HealthPopoffs.count()));
    }

    @Override
    public void onDisconnect() {
        this.tracked.values().forEach(EntityEffectInfo::deactivate);
        this.tracked.clear();
        this.footprints.clear();
        HealthPopoffs.clear();
    }
}

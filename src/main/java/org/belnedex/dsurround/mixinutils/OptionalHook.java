/*
 * Tracks whether each optional mixin handler is really called from the class it was merged into.
 * While classes are transformed, record keeps the target ClassNode of every mixin named by some
 * hook's site. Then check computes a Status per hook through statusOf and calls, publishes the map
 * in statuses, drops the kept classes and logs the result. So every record call must come before
 * check. Until check runs, status reports UNKNOWN, and once it has run, record keeps nothing more.
 */
package org.belnedex.dsurround.mixinutils;

import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.belnedex.dsurround.lib.logging.IModLog;

/**
 * The mixed hooks that are allowed to not apply. Each hook names the mixin
 * handlers behind a feature; {@link #check} looks for calls to them in the
 * transformed target classes that {@link #record} collected.
 */
public enum OptionalHook {
   /**
    * Each constant pairs a feature text with one or more sites. A site names a mixin relative to
    * MIXIN_PACKAGE and a handler in it. Several hooks share the rainTick site, so one missing call
    * marks STORM_RAIN, RAIN_SOUNDS and RAIN_SPLASHES all MISSING.
    */
   SKY_TINT("Dust storm sky color", site("core.MixinSkyRenderer", "dsurround$tintSkyColor")),
   SUNSET_TINT("Dust storm sunrise and sunset color", site("core.MixinSkyRenderer", "dsurround$tintSunsetColor")),
   FOG_TINT("Dust storm fog color", site("core.MixinFogRenderer", "dsurround$tintFogColor")),
   EXTENDED_VIEW_FOG("Fog with mods that draw terrain past the render distance",
         site("core.MixinFogRenderer", "dsurround$finishFog")),
   PRECIPITATION("Particle rain and snow",
         site("core.MixinWeatherEffectRenderer", "dsurround$renderPrecipitation"),
         site("core.MixinLevelRenderer", "dsurround$enterMainPass"),
         site("core.MixinLevelRenderer", "dsurround$leaveMainPass")),
   VANILLA_WEATHER_SKIPPED("Vanilla's rain and snow left unprepared under particle rain and snow",
         site("core.MixinLevelExtractor", "dsurround$skipVanillaWeather")),
   WORLD_EFFECTS("Effects drawn over the world: ground fog, frost, particle weather and lightning",
         site("core.MixinLevelRenderer", "dsurround$renderWorld")),
   SOFT_PARTICLES_TRANSPARENCY("Soft particles with Improved Transparency",
         site("core.MixinLevelRenderer", "dsurround$beforeTransparency")),
   STORM_RAIN("Storm strength in vanilla's rain and snow",
         site("core.MixinWeatherEffectRenderer", "dsurround$stormRainLevelDrawn"),
         site("core.MixinClientLevel", "dsurround$rainTick"),
         site("core.MixinLevel", "dsurround$stormRainLevelTicked"),
         site("core.MixinAtmosphericFogEnvironment", "dsurround$stormRainFog")),
   RAIN_SOUNDS("Storm rain sounds",
         site("core.MixinClientLevel", "dsurround$rainTick"),
         site("core.MixinClientLevel", "dsurround$rainSound")),
   SPRAY_RIPPLES("Ripples where spray falls on water", site("core.MixinWaterDropParticle", "dsurround$landed")),
   RAIN_SPLASHES("Hiding vanilla's rain splashes under particle rain",
         site("core.MixinClientLevel", "dsurround$rainTick"),
         site("core.MixinClientLevel", "dsurround$vanillaRainSplash")),
   WIND_BLOWN_PARTICLES("Wind blowing particles",
         site("core.MixinParticleEngine", "dsurround$markWindBlown"),
         site("core.MixinParticle", "dsurround$driftX"),
         site("core.MixinParticle", "dsurround$driftZ")),
   PARTICLE_COSTS("Particles' times in /dsprofile recordings",
         site("core.MixinParticleGroup", "dsurround$timeTick"),
         site("core.MixinQuadParticleGroup", "dsurround$timeExtract"),
         site("core.MixinParticleEngine", "dsurround$countTick"),
         site("core.MixinParticleEngine", "dsurround$countFrame"),
         site("core.MixinQuadParticleFeatureRenderer", "dsurround$layerDrawn")),
   FIREFLY_BUSHES("Flashing fireflies at firefly bushes", site("core.MixinParticleEngine", "dsurround$firefly")),
   BURNING_ENTITIES("Flames on burning mobs", site("core.MixinEntityRenderer", "dsurround$vanillaFire")),
   DEATH_PUFFS("Dark mist when mobs die", site("core.MixinLivingEntity", "dsurround$deathPuffs")),
   LIGHTNING_BOLTS("Branching lightning in place of vanilla's bolts",
         site("core.MixinClientLevel", "dsurround$lightningBolt"),
         site("core.MixinLightningBoltRenderer", "dsurround$vanillaBolt")),
   DYNAMIC_CLOUDS("Dynamic clouds in place of vanilla's",
         site("core.MixinCloudRenderer", "dsurround$cloudsPrepared"),
         site("core.MixinCloudRenderer", "dsurround$clouds")),
   PRECIPITATION_AHEAD("Building rain and snow while the world is drawn", site("core.MixinGameRenderer", "dsurround$beginLevel")),
   LEVEL_PROJECTION("View bobbing in ground fog and the realistic aurora",
         site("core.MixinGameRenderer", "dsurround$levelProjection")),
   GLOBALS_AT_START("Global shader values before the first frame",
         site("core.MixinGameRenderer", "dsurround$globalsAtStart")),
   FRAME_TIMES("Frame times in profile recordings", site("core.MixinMinecraftClient", "dsurround$timeFrame"));

   public enum Status {
      /** Every site's handler is called from its target class. */
      APPLIED,
      /** A site's target class was found but doesn't call the handler. */
      MISSING,
      /** The hook couldn't be checked. */
      UNKNOWN
   }

   /**
    * The alternative is a second handler name accepted in place of handler. The site factory below
    * passes null for it, so as shown each site has a single handler.
    */
   record Site(String mixin, String handler, String alternative) {
      String mixinClassName() {
         return MIXIN_PACKAGE + this.mixin;
      }

      List<String> handlers() {
         // A site counts as applied when either name is called.
         return this.alternative == null ? List.of(this.handler) : List.of(this.handler, this.alternative);
      }
   }

   private static final String MIXIN_PACKAGE = "org.belnedex.dsurround.mixins.";

   // Markers in the names of methods generated by MixinExtras.
   private static final String MIXINEXTRAS = "$mixinextras$";
   /**
    * Yields "$mixinextras$wrapped$". Generated methods carrying this marker still hold the
    * original method body, so calls inside them are searched.
    */
   private static final String WRAPPED = MIXINEXTRAS + "wrapped$";

   // Transformed target classes, kept until check has run.
   private static final Map<String, ClassNode> TARGETS = new ConcurrentHashMap<>();
   /**
    * Stays null until check assigns a fully built map. The field is volatile, so a thread reading
    * it sees either null or the complete map.
    */
   private static volatile Map<OptionalHook, Status> statuses;

   private final String feature;
   private final List<Site> sites;

   OptionalHook(final String feature, final Site... sites) {
      this.feature = feature;
      // List.of keeps the varargs in an unmodifiable list, and it rejects null sites.
      this.sites = List.of(sites);
   }

   private static Site site(final String mixin, final String handler) {
      return new Site(mixin, handler, null);
   }

   public String feature() {
      return this.feature;
   }

   public String translationKey() {
      // For example, SKY_TINT becomes "dsurround.hook.sky_tint". Locale.ROOT keeps the lowercasing
      // the same under any default locale.
      return "dsurround.hook." + name().toLowerCase(Locale.ROOT);
   }

   List<Site> sites() {
      return this.sites;
   }

   public Status status() {
      // Reading the field once means the null test and the lookup use the same map.
      final var current = statuses;
      return current == null ? Status.UNKNOWN : current.get(this);
   }

   public Optional<String> describe() {
      // Only MISSING produces a line; APPLIED and UNKNOWN give an empty result, and check relies
      // on this when it warns.
      return status() == Status.MISSING
            ? Optional.of("%s: off (the game code it hooks was changed by another mod)".formatted(this.feature))
            : Optional.empty();
   }

   /** Remembers the target class of a mixin that carries an optional hook, until check has run. */
   static void record(final String mixinClassName, final ClassNode target) {
      // Once check has published statuses, later transformed classes are no longer kept, so
      // TARGETS cannot fill up again.
      if (statuses != null)
         return;
      for (final var hook : values())
         for (final var site : hook.sites)
            if (site.mixinClassName().equals(mixinClassName)) {
               // Keyed by the mixin's full name, so recording the same mixin again replaces the
               // earlier ClassNode. A mixin shared by several sites is stored once.
               TARGETS.put(mixinClassName, target);
               return;
            }
   }

   /**
    * Report which optional hooks didn't apply. A hook missing in a development
    * environment also fails the boot.
    */
   public static void check(final IModLog logger, final boolean development) {
      // An EnumMap iterates in declaration order, so the debug lines follow the constant order.
      final var found = new EnumMap<OptionalHook, Status>(OptionalHook.class);
      for (final var hook : values())
         found.put(hook, statusOf(hook, TARGETS::get));
      // Statuses are published before TARGETS is cleared. A second call to check would find no
      // targets and set every hook to UNKNOWN, since each hook has at least one site.
      statuses = found;
      TARGETS.clear();

      found.forEach((hook, status) -> logger.debug("Optional hook %s: %s", hook, status));

      final var missing = found.entrySet().stream().filter(e -> e.getValue() == Status.MISSING)
            .map(Map.Entry::getKey).toList();
      for (final var hook : missing)
         hook.describe().ifPresent(line -> logger.warn("%s", line));
      // This happens when no site's target class was recorded, for example when record never ran.
      if (found.values().stream().allMatch(s -> s == Status.UNKNOWN))
         logger.warn("Unable to tell whether the optional game hooks applied");

      // Warnings are logged first, so the missing hooks are described even when this throws.
      if (development && !missing.isEmpty())
         throw new IllegalStateException("Optional game hooks didn't apply: " + missing);
   }

   /**
    * MISSING wins over UNKNOWN, which wins over APPLIED. Take PRECIPITATION: if the LevelRenderer
    * target was never recorded but the WeatherEffectRenderer target lacks its call, the first site
    * sets UNKNOWN and the next returns MISSING. Once a site is MISSING, later sites are not
    * checked.
    */
   static Status statusOf(final OptionalHook hook, final Function<String, ClassNode> targets) {
      var status = Status.APPLIED;
      for (final var site : hook.sites) {
         final var target = targets.apply(site.mixinClassName());
         if (target == null) {
            status = Status.UNKNOWN;
            continue;
         }
         if (site.handlers().stream().noneMatch(handler -> calls(target, handler)))
            return Status.MISSING;
      }
      return status;
   }

   /**
    * A merged handler is called on the target itself, so only invoke instructions owned by
    * target.name count. For the handler "dsurround$landed", an exact name matches, as does a name
    * ending in "$dsurround$landed" or one containing "$dsurround$landed$mixinextras$".
    */
   static boolean calls(final ClassNode target, final String handler) {
      // Names a handler may carry once MixinExtras has renamed or bridged it
      final var renamed = "$" + handler;
      final var bridge = renamed + MIXINEXTRAS;
      for (final var method : target.methods) {
         // Skip MixinExtras' generated methods, except wrapped originals
         if (method.name.contains(MIXINEXTRAS) && !method.name.contains(WRAPPED))
            continue;
         // Calls in skipped generated methods are never seen, so a handler reached only from such
         // a method makes this return false.
         for (final var insn : method.instructions)
            if (insn instanceof MethodInsnNode call && call.owner.equals(target.name)
                  && (call.name.equals(handler) || call.name.endsWith(renamed)
                        || call.name.contains(bridge)))
               return true;
      }
      // Also reached when the target has no methods at all.
      return false;
   }
}

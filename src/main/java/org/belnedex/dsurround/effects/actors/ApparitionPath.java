package org.belnedex.dsurround.effects.actors;

import net.minecraft.util.Mth;

import org.belnedex.dsurround.lib.random.IRandomizer;
import org.belnedex.dsurround.lib.random.Randomizer;

/// An apparition's wandering: a looping circuit of scattered waypoints, crossed again and again, one
/// haunt per stretch of its life. Every question it answers is a function of the tick age and the seed,
/// so the same seed always replays the same path.
public final class ApparitionPath implements ActorPath {

   /// The bounds of its life, in ticks.
   static final int MIN_LIFETIME = 20 * 120;
   public static final int MAX_LIFETIME = 20 * 300;
   /// The fade that opens and closes every haunting.
   static final float FADE_TICKS = 20 * 4;
   /// How many places it drifts between.
   static final int HAUNTS = 4;
   /// How far the haunts fall from the starting point.
   private static final float MIN_HAUNT_DISTANCE = 8F;
   private static final float MAX_HAUNT_DISTANCE = 18F;
   /// How long it lingers in one place, in ticks.
   private static final int MIN_HAUNT_TICKS = 20 * 25;
   private static final int MAX_HAUNT_TICKS = 20 * 45;
   /// The ghosting that is not a walk: peak height, and how many ticks one drift up and down takes.
   static final float BOB = 0.07F;
   private static final float MIN_BOB_TICKS = 70F;
   private static final float MAX_BOB_TICKS = 110F;

   private final double[] hauntX = new double[HAUNTS];
   private final double[] hauntZ = new double[HAUNTS];
   private final int lifetime;
   private final int hauntTicks;
   private final float bobRate;
   private final float bobPhase;
   private final long seed;

   public static ApparitionPath of(final double x, final double z, final long seed) {
      return new ApparitionPath(x, z, seed);
   }

   private ApparitionPath(final double startX, final double startZ, final long seed) {
      this.seed = seed;
      // The constructor draws from this one randomizer in a fixed order: lifetime, haunt length,
      // start turn, then turn, distance per haunt, then bob rate and phase. Reordering or adding a
      // draw changes every path for a given seed.
      final IRandomizer random = Randomizer.create(seed);

      // nextInt's bound is exclusive, so the +1 makes the maximum reachable: 2400 to 6000 ticks.
      this.lifetime = MIN_LIFETIME + random.nextInt(MAX_LIFETIME - MIN_LIFETIME + 1);
      // 500 to 900 ticks per haunt, the same for every haunt of this path.
      this.hauntTicks = MIN_HAUNT_TICKS + random.nextInt(MAX_HAUNT_TICKS - MIN_HAUNT_TICKS + 1);

      this.hauntX[0] = startX;
      this.hauntZ[0] = startZ;

      // A looping circuit rather than a charge: each haunt turns about a quarter of the way round,
      // with a little jitter so the haunts never line up.
      var turn = random.nextFloat() * Mth.TWO_PI;
      for (int i = 1; i < HAUNTS; i++) {
         // A quarter turn plus jitter in [-0.5, 0.5) radians, so each step turns about 61 to 119
         // degrees.
         turn += Mth.HALF_PI + (random.nextFloat() - 0.5F);
         final float distance = Mth.lerp(random.nextFloat(), MIN_HAUNT_DISTANCE, MAX_HAUNT_DISTANCE);
         this.hauntX[i] = startX + Mth.cos(turn) * distance;
         this.hauntZ[i] = startZ + Mth.sin(turn) * distance;
      }

      // Radians per tick for a drift period of 70 to 110 ticks; a 90-tick period gives about
      // 0.0698.
      this.bobRate = Mth.TWO_PI / Mth.lerp(random.nextFloat(), MIN_BOB_TICKS, MAX_BOB_TICKS);
      this.bobPhase = random.nextFloat() * Mth.TWO_PI;
   }

   @Override
   public int lifetime() {
      return this.lifetime;
   }

   @Override
   public double x(final float age) {
      // Position jumps from one haunt to the next; nothing between haunts is interpolated.
      return this.hauntX[hauntAt(age)];
   }

   @Override
   public double z(final float age) {
      return this.hauntZ[hauntAt(age)];
   }

   /// Which haunt the path is in. Floored, so a negative age still maps to a valid index.
   public int hauntAt(final float age) {
      // With 500-tick haunts, age 1250 is haunt 2, and age 2100 gives 4, which wraps to haunt 0.
      return Math.floorMod((int) (age / this.hauntTicks), HAUNTS);
   }

   public double hauntX(final int haunt) {
      // Unlike hauntAt, the index is not wrapped and must be in 0..HAUNTS-1.
      return this.hauntX[haunt];
   }

   public double hauntZ(final int haunt) {
      return this.hauntZ[haunt];
   }

   /// Opacity across the lifetime, 0..1: fading in at the start and out at the end.
   public float presence(final float age) {
      if (age <= 0 || age >= this.lifetime) {
         return 0;
      }
      // With lifetime 3000: age 40 gives 0.5, age 2980 gives 20 / 80 = 0.25, and ages 80 to 2920
      // give 1.
      return Math.min(1F, Math.min(age, this.lifetime - age) / FADE_TICKS);
   }

   /// The lift of its drift, in blocks.
   public float bob(final float age) {
      // The sine is shifted up by one, so the lift runs from 0 to 2 * BOB = 0.14 and never goes
      // below the feet.
      return BOB * (1F + Mth.sin(age * this.bobRate + this.bobPhase));
   }

   public long seed() {
      return this.seed;
   }
}

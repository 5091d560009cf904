package org.belnedex.dsurround.effects.rainbow;

import org.belnedex.dsurround.lib.random.Randomizer;
import org.belnedex.dsurround.runtime.weather.StormIntensity;

/**
 * Decides when a rainbow exists. Nothing is rolled while it rains: when a storm clears, a single
 * roll is made ({@link #update(long, float, float)}), seeded by the time slot the clearing began
 * in. While the clearing lasts, {@link #strength(long)} gives how much of the rainbow shows.
 */
public final class RainbowConditions {
  /**
   * Rain level below which a clearing can begin; at or above it a clearing ends.
   */
  static final float FADING = 0.3F;
  /**
   * The storm a clearing has to follow.
   */
  static final float MIN_STORM = 0.1F;
  /**
   * Above this the clearing gets the second arch.
   */
  static final float STRONG_STORM = StormIntensity.HEAVY.level();
  /**
   * Three minutes after the last rain: past this the clearing and the storm are forgotten.
   */
  static final int CLEARING_TICKS = 3600;
  /**
   * Number of rain-level samples kept for reading a trend.
   */
  static final int TREND_TICKS = 40;
  /**
   * The slot length the roll is seeded by, in game ticks - one minute.
   */
  static final long SLOT_TICKS = 1200L;
  /**
   * Sun elevation at and above which the primary arch, and the secondary one, can no longer show.
   */
  static final float HIGHEST_SUN = 43F;
  static final float HIGHEST_SUN_SECONDARY = 51F;
  /**
   * Degrees of elevation above the horizon over which the rainbow fades in.
   */
  static final float SUN_FADE = 3F;
  private float stormPeak;
  private long lastRain = Long.MIN_VALUE;
  private final float[] history = new float[TREND_TICKS];
  private int historyAt;
  private int historyCount;
  private boolean clearing;
  private boolean hasRainbow;
  private boolean secondary;
  private float rainLevel;
  private float seed;

  /**
   * Feeds the current weather in.
   *
   * @param rainLevel the sky's current rain level
   * @param chance the configured odds of a clearing having a rainbow
   */
  public void update(long gameTime, float rainLevel, float chance) {
    // The sample from TREND_TICKS updates ago, read before it is overwritten. It stays NaN until
    // the history is full, and any comparison with NaN is false.
    final float before = this.historyCount == TREND_TICKS ? this.history[this.historyAt] : Float.NaN;
    this.history[this.historyAt] = rainLevel;
    this.historyAt = (this.historyAt + 1) % TREND_TICKS;
    this.historyCount = Math.min(this.historyCount + 1, TREND_TICKS);
    this.rainLevel = rainLevel;
    if (rainLevel > 0F) {
      this.lastRain = gameTime;
      this.stormPeak = Math.max(this.stormPeak, rainLevel);
    }

    if (this.clearing) {
      // Rain picking up again, or a long enough dry spell, ends the clearing.
      if (rainLevel >= FADING || rainLevel <= 0F && gameTime - this.lastRain > CLEARING_TICKS) {
        this.clearing = false;
        this.hasRainbow = false;
        this.secondary = false;
        // A dry sky also forgets the storm.
        if (rainLevel <= 0F)
          this.stormPeak = 0F;
      }
    } else if (this.stormPeak >= MIN_STORM && rainLevel < FADING && (rainLevel <= 0F || rainLevel < before)) {
      this.clearing = true;
      final long slot = gameTime / SLOT_TICKS;
      // Seeded from the slot, so the roll comes out the same throughout the slot.
      this.hasRainbow = Randomizer.create(slot * -7046029254386353131L + 1918986606L).nextFloat() < chance;
      // floorMod keeps the seed in 0 to 999 even for a negative slot.
      this.seed = Math.floorMod(slot, 1000L);
      this.secondary = this.stormPeak > STRONG_STORM;
    } else {
      if (rainLevel <= 0F && gameTime - this.lastRain > CLEARING_TICKS)
        this.stormPeak = 0F;
    }
  }

  /**
   * How much of the rainbow shows. While rain is still falling it grows as the rain level drops
   * below {@link #FADING}; once dry it stays full for the first two thirds of
   * {@link #CLEARING_TICKS} after the last rain and fades to zero over the rest.
   */
  public float strength(long gameTime) {
    if (!this.clearing || !this.hasRainbow)
      return 0F;
    // The edges are reversed, so less rain gives more: rain 0.3 gives 0, 0.21 gives 0.5 and 0.12
    // or less gives 1.
    final float sunshine = smoothstep(FADING, FADING * 0.4F, this.rainLevel);
    if (this.rainLevel > 0F)
      return sunshine;
    // 2400 dry ticks leave 1/3, so full strength; 3000 leave 1/6, so 0.5; 3600 leave zero.
    final float left = 1F - (gameTime - this.lastRain) / (float) CLEARING_TICKS;
    return Math.clamp(left * 3F, 0F, 1F);
  }

  /**
   * Whether the clearing's rainbow is doubled.
   */
  public boolean secondary() {
    return this.clearing && this.hasRainbow && this.secondary;
  }

  /**
   * Whether a clearing is in progress at all, rainbow or no.
   */
  public boolean isClearing() {
    return this.clearing;
  }

  public boolean hasRainbow() {
    return this.clearing && this.hasRainbow;
  }

  /**
   * A value taken from the clearing's time slot, stable for the clearing.
   */
  public float seed() {
    return this.seed;
  }

  /**
   * The highest rain level seen since the storm was last forgotten.
   */
  public float stormPeak() {
    return this.stormPeak;
  }

  public void reset() {
    this.stormPeak = 0F;
    this.lastRain = Long.MIN_VALUE;
    // The samples are not zeroed; with historyCount at zero none is read until all TREND_TICKS
    // slots are written again.
    this.historyAt = 0;
    this.historyCount = 0;
    this.clearing = false;
    this.hasRainbow = false;
    this.secondary = false;
    this.rainLevel = 0F;
    this.seed = 0F;
  }

  /**
   * Zero with the sun at or below the horizon or too high for the arch, ramping up over the first
   * {@link #SUN_FADE} degrees of elevation.
   */
  public static float sunFactor(float elevation, boolean secondary) {
    if (elevation <= 0F || elevation >= (secondary ? HIGHEST_SUN_SECONDARY : HIGHEST_SUN))
      return 0F;
    return Math.min(elevation / SUN_FADE, 1F);
  }

  /**
   * How well the moon can light a moonbow: full for a full moon, half for a nearly full one, none
   * otherwise.
   */
  public static float moonFactor(float moonSize) {
    if (moonSize >= 1F)
      return 1F;
    return moonSize >= 0.75F ? 0.5F : 0F;
  }

  /**
   * The sun's elevation over the horizon in degrees, from the celestial angle.
   */
  public static float sunElevation(float celestialAngle) {
    // An angle of 0 gives 90 degrees (sun overhead), 90 gives 0 and 180 gives -90.
    return (float) Math.toDegrees(Math.asin(Math.cos(Math.toRadians(celestialAngle))));
  }

  private static float smoothstep(float edge0, float edge1, float x) {
    // Works with edge0 above edge1, since the division then turns negative.
    final float t = Math.clamp((x - edge0) / (edge1 - edge0), 0F, 1F);
    return t * t * (3F - 2F * t);
  }
}

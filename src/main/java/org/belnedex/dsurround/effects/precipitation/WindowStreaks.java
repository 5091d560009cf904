package org.belnedex.dsurround.effects.precipitation;

import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

/**
 * Water streaks running down the faces of blocks. Each streak holds on the face for a while, then
 * runs down in short strokes separated by pauses, leaving a wet trail that dries from the top. When
 * its head reaches {@code bottom} it either fades out or, if it drips off, hands a drip to the
 * {@link Dripper} and is removed.
 */
public final class WindowStreaks implements PackedMarks.Source {
  /** Whole life in ticks, fade out included. */
  static final int MAX_LIFETIME = 300;
  /**
   * Fade in over the first three ticks and out over the last ten of the lifetime; see fadeFor.
   */
  static final int FADE_IN = 3;
  static final int FADE_OUT = 10;
  /**
   * Wait in ticks before the first run and between later runs; smaller streaks wait longer before
   * the first run.
   */
  static final int FIRST_PAUSE_MIN = 10;
  static final int FIRST_PAUSE_RANGE = 30;
  static final int PAUSE_MIN = 4;
  static final int PAUSE_RANGE = 26;
  /**
   * Length of a single run, blocks.
   */
  static final float RUN_MIN = 0.08F;
  static final float RUN_RANGE = 0.4F;
  /**
   * Blocks a tick.
   */
  static final float RUN_SPEED = 0.08F;
  /**
   * How fast the top of the wet trail follows the head down, blocks a tick.
   */
  static final float TRAIL_DRY = 0.01F;
  /**
   * Offset off the face the streak is drawn at, blocks.
   */
  static final float LIFT = 0.008F;
  /**
   * Random extra offset per streak, added to {@link #LIFT}.
   */
  static final float LIFT_RANGE = 0.004F;
  private final int capacity;
  final double[] x;
  final double[] z;
  /**
   * Height of the streak's head.
   */
  final float[] y;
  /**
   * {@code y} as of the current tick's start; interpolation draws between this and {@code y}.
   */
  final float[] prevY;
  final float[] bottom;
  /**
   * Height of the top of the wet trail; the drawn trail runs between it and {@code y}. Prev-copied
   * like {@code y}.
   */
  final float[] trailTop;
  final float[] prevTrailTop;
  /**
   * Wet distance left in the current run, blocks.
   */
  final float[] runLeft;
  /**
   * Ticks until the run starts; non-zero only at birth and after a run.
   */
  final int[] pause;
  final float[] size;
  final int[] age;
  final int[] lifetime;
  final int[] light;
  final byte[] face;
  /**
   * Whether the streak drips off at its bottom instead of fading out there.
   */
  final boolean[] dripsOff;

  int count;
  final PackedMarks packed = new PackedMarks();

  public WindowStreaks(int capacity) {
    this.capacity = capacity;
    x = new double[capacity];
    z = new double[capacity];
    y = new float[capacity];
    prevY = new float[capacity];
    bottom = new float[capacity];
    trailTop = new float[capacity];
    prevTrailTop = new float[capacity];
    runLeft = new float[capacity];
    pause = new int[capacity];
    size = new float[capacity];
    age = new int[capacity];
    lifetime = new int[capacity];
    light = new int[capacity];
    face = new byte[capacity];
    dripsOff = new boolean[capacity];
  }

  @Override
  public int count() {
    return this.count;
  }

  public void clear() {
    this.count = 0;
  }

  /** Adds a streak of {@code size}; {@code bottom} is the lowest height it runs down to. */
  public void add(double x, double y, double z, byte face, double bottom, boolean dripsOff, float size, int light, RandomSource random) {
    if (this.count == this.capacity)
      return;
    // All arrays are parallel: slot i of each holds one streak, and only slots below count are
    // live.
    int i = this.count++;
    final float lift = LIFT + random.nextFloat() * LIFT_RANGE;
    this.x[i] = x + SnowFlecks.normalX(face) * lift;
    this.z[i] = z + SnowFlecks.normalZ(face) * lift;
    this.y[i] = this.prevY[i] = (float) y;
    this.trailTop[i] = this.prevTrailTop[i] = (float) y;
    // Clamped so a streak never runs upward; with bottom at or above y it reaches its bottom on
    // the first tick.
    this.bottom[i] = (float) Math.min(bottom, y);
    this.face[i] = face;
    this.dripsOff[i] = dripsOff;
    this.size[i] = Mth.clamp(size, 0, 1);
    // Size 1 waits 10 to 39 ticks and size 0 waits 20 to 49 before the first run.
    this.pause[i] = FIRST_PAUSE_MIN + (int) ((1 - this.size[i]) * 10F) + random.nextInt(FIRST_PAUSE_RANGE);
    this.runLeft[i] = RUN_MIN + random.nextFloat() * RUN_RANGE;
    this.age[i] = 0;
    this.lifetime[i] = MAX_LIFETIME;
    this.light[i] = light;
  }

  public void tick(RandomSource random, Dripper dripper) {
    // i is not advanced after a removal, because remove moves the last streak into slot i and it
    // still needs this tick.
    for (int i = 0; i < this.count; ) {
      if (++this.age[i] >= this.lifetime[i]) {
        remove(i);
        continue;
      }
      // Copied before any movement, so interpolation runs from last tick's heights to this tick's.
      this.prevY[i] = this.y[i];
      this.prevTrailTop[i] = this.trailTop[i];
      if (this.y[i] <= this.bottom[i]) {
        if (this.dripsOff[i]) {
          dripper.drip(this.x[i], this.bottom[i], this.z[i]);
          remove(i);
          continue;
        }
        // Leaves ten ticks of fade from the first tick at the bottom; min stops later ticks there
        // from pushing the end back.
        this.lifetime[i] = Math.min(this.lifetime[i], this.age[i] + FADE_OUT);
      } else if (this.pause[i] > 0) {
        this.pause[i]--;
      } else {
        // A run ends exactly on its length; runLeft 0.2 moves 0.08, 0.08, then 0.04 over three
        // ticks.
        final float step = Math.min(RUN_SPEED, this.runLeft[i]);
        this.y[i] = Math.max(this.y[i] - step, this.bottom[i]);
        this.runLeft[i] -= step;
        if (this.runLeft[i] <= 0F) {
          this.pause[i] = PAUSE_MIN + random.nextInt(PAUSE_RANGE);
          this.runLeft[i] = RUN_MIN + random.nextFloat() * RUN_RANGE;
        }
      }
      // The trail's top moves down at most TRAIL_DRY a tick and never passes below the head.
      this.trailTop[i] = Math.max(this.y[i], this.trailTop[i] - TRAIL_DRY);
      i++;
    }
  }

  /**
   * Swaps the last streak into slot i, so streak order is not kept.
   */
  private void remove(int i) {
    final int last = --this.count;
    this.x[i] = this.x[last];
    this.z[i] = this.z[last];
    this.y[i] = this.y[last];
    this.prevY[i] = this.prevY[last];
    this.bottom[i] = this.bottom[last];
    this.trailTop[i] = this.trailTop[last];
    this.prevTrailTop[i] = this.prevTrailTop[last];
    this.runLeft[i] = this.runLeft[last];
    this.pause[i] = this.pause[last];
    this.size[i] = this.size[last];
    this.age[i] = this.age[last];
    this.lifetime[i] = this.lifetime[last];
    this.light[i] = this.light[last];
    this.face[i] = this.face[last];
    this.dripsOff[i] = this.dripsOff[last];
  }

  /** The fade for streak {@code i} at {@code partialTick}. */
  float fade(int i, float partialTick) {
    final float age = this.age[i] + partialTick;
    return fadeFor(age, this.lifetime[i]);
  }

  /** {@link #fade} for an absolute {@code age}. */
  static float fadeFor(float age, int lifetime) {
    // With lifetime 300, age 1.5 gives 0.5 (fading in) and age 295 gives 0.5 (fading out); a
    // negative fade is clamped to zero.
    return Mth.clamp(Math.min(age / FADE_IN, (lifetime - age) / (float) FADE_OUT), 0F, 1F);
  }

  PackedMarks packed(double cameraX, double cameraY, double cameraZ) {
    // Always hands back the same PackedMarks instance.
    this.packed.packIfStale(this, cameraX, cameraY, cameraZ);
    return this.packed;
  }

  /** {@inheritDoc} */
  @Override
  public void pack(int i, float[] r, int at, double anchorX, double anchorY, double anchorZ) {
    // Twelve floats a streak. Positions are taken relative to the anchor before narrowing to
    // float, which keeps precision far from the origin.
    r[at] = (float) (this.x[i] - anchorX);
    r[at + 1] = (float) (this.prevY[i] - anchorY);
    r[at + 2] = (float) (this.z[i] - anchorZ);
    r[at + 3] = this.face[i];
    r[at + 4] = this.age[i];
    r[at + 5] = this.lifetime[i];
    r[at + 6] = this.size[i];
    r[at + 7] = (float) (this.y[i] - anchorY);
    r[at + 8] = (float) (this.prevTrailTop[i] - anchorY);
    r[at + 9] = (float) (this.trailTop[i] - anchorY);
    r[at + 10] = PackedDrops.whole(this.light[i]);
    // Slot 11 is always zero.
    r[at + 11] = 0F;
  }

  /**
   * Receives a drip where a streak runs off its bottom.
   */
  @FunctionalInterface
  public interface Dripper {
    void drip(double x, double y, double z);
  }
}

package org.belnedex.dsurround.runtime.weather;

import java.util.Locale;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;

import org.belnedex.dsurround.Configuration;
import org.belnedex.dsurround.eventing.CollectDiagnosticsEvent;
import org.belnedex.dsurround.eventing.IClientDisconnect;
import org.belnedex.dsurround.eventing.IClientTickEnd;
import org.belnedex.dsurround.eventing.ICollectDiagnostics;
import org.belnedex.dsurround.lib.GameUtils;
import org.belnedex.dsurround.lib.random.IRandomizer;
import org.belnedex.dsurround.lib.random.Mixers;
import org.belnedex.dsurround.lib.random.Randomizer;
import org.belnedex.dsurround.lib.seasons.SeasonManager;

/**
 * Shapes the client's rendered rain level into storms.
 *
 * <p>Each day picks a repeatable storm <em>maximum</em>, and a <em>cap</em> surges smoothly below it
 * over game time; the rendered rain level is held to that cap. Once thunder has come and gone the
 * cap only ever lowers, so the storm winds down. When storm simulation is disabled the vanilla rain
 * level passes straight through. A seasonal cap further limits the precipitation level.</p>
 */
public final class WeatherSimulation implements IWeatherSimulation {

    // XOR salts separating the per-day storm maximum from the intra-storm surges.
    private static final long STORM_SALT = 0x2545_F491_4F6C_DD1DL; // per-day maximum
    private static final long SURGE_SALT = 0x5851_F42D_4C95_7F2DL; // intra-storm surges

    // A surge eases smoothly between random knots this many ticks apart, so the storm breathes
    // instead of stepping.
    static final int SURGE_TICKS = 600; // 30 seconds

    // The lowest maximum a storm can pick.
    static final float MIN_STORM_LEVEL = 0.01F;

    // The seasonal cap moves toward its target by no more than this per tick.
    static final float CAP_STEP = 0.01F;

    private final Configuration.WeatherOptions options;
    private float maxIntensity;
    private float intensity;

    /** The day's storm ceiling, held steady while it rains. The cap surges below it. */
    private float pickedMaximum;

    /**
     * The current ceiling on the rendered rain level: the surging maximum, or, once the storm is
     * waning, never raised again. {@link #rainLevel} holds the lower of this and the vanilla level.
     */
    private float cap;

    /**
     * A debug-set storm strength, or {@code NaN} when none is set.
     * While set, {@link #update} pins {@code cap} and {@code maxIntensity} to it, and
     * {@link #clearStrength} returns control to the day's maximum.
     */
    private float strengthSet = Float.NaN;

    private float vanillaLevel;

    /** Whether thunder has been seen this storm; once it stops, the storm is {@code waning}. */
    private boolean thundered;
    private boolean waning;

    /**
     * The season's ceiling on precipitation, eased a step per tick toward the target reported by
     * {@link SeasonManager}; 1.0 when nothing limits it.
     */
    private volatile float seasonalCap = 1F;

    /** Whether the seasonal cap has taken its first value since login. */
    private boolean seasonalCapTaken;

    public WeatherSimulation(Configuration.WeatherOptions options) {
        this.options = options;
        IClientTickEnd.EVENT.register(this::tick);
        // Disconnect zeroes the storm and drops any debug strength, and the next login takes the
        // seasonal target outright instead of easing from the old world's value.
        IClientDisconnect.EVENT.register(client -> {
            this.reset();
            this.clearStrength();
            this.seasonalCap = 1F;
            this.seasonalCapTaken = false;
        });
        ICollectDiagnostics.EVENT.register(this::gatherDiagnostics);
    }

    @Override
    public float rainLevel(float vanillaLevel) {
        // A debug strength is checked before the simulation switch, so it limits rain even while
        // simulation is disabled.
        if (!Float.isNaN(this.strengthSet)) {
            // A debug-set strength limits the rain whether simulating or not (only ever lowering
            // vanilla's level, never raising it).
            return Math.min(vanillaLevel, this.strengthSet);
        }
        if (this.options.storms.enableStormSimulation)
            return Math.min(vanillaLevel, this.cap);
        // Not simulating: pass vanilla weather through untouched.
        return vanillaLevel;
    }

    /**
     * The seasonal ceiling applies on top of rainLevel, so it limits precipitation even when storm
     * simulation is off.
     */
    @Override
    public float precipitationLevel(float vanillaLevel) {
        // The simulated rain, held to the season's ceiling.
        return Math.min(this.rainLevel(vanillaLevel), this.seasonalCap);
    }

    @Override
    public float seasonalCap() {
        return this.seasonalCap;
    }

    @Override
    public float intensity() {
        return this.intensity;
    }

    @Override
    public float maxIntensity() {
        return this.maxIntensity;
    }

    @Override
    public float vanillaLevel() {
        return this.vanillaLevel;
    }

    @Override
    public StormIntensity band() {
        return StormIntensity.of(this.intensity);
    }

    @Override
    public boolean isSimulating() {
        return this.options.storms.enableStormSimulation;
    }

    @Override
    public void setStrength(float strength) {
        this.strengthSet = Mth.clamp(strength, 0F, 1F);
        // During a storm, apply the strength at once; otherwise the next update picks it up.
        if (this.pickedMaximum > 0F)
        	this.maxIntensity = this.cap = this.strengthSet;
    }

    @Override
    public void clearStrength() {
        this.strengthSet = Float.NaN;
        // Drop back to the day's ceiling.
        this.maxIntensity = this.cap = this.pickedMaximum;
    }

    @Override
    public Optional<Float> strengthSet() {
        return Float.isNaN(this.strengthSet) ? Optional.empty() : Optional.of(this.strengthSet);
    }

    private void tick(Minecraft client) {
        final Optional<ClientLevel> theWorld = GameUtils.getWorld();
        if (theWorld.isPresent()) {
            final ClientLevel world = theWorld.get();
            // Sample the vanilla rain and thunder levels (partialTicks=1F) and shape them here.
            this.update(world.getRainLevel(1F), world.getThunderLevel(1F), world.getDefaultClockTime() / 24_000L, world.getGameTime());
            this.updateSeasonalCap(SeasonManager.HANDLER.getRainCap());
        } else {
            this.reset();
        }
    }

    void update(float vanillaLevel, long day, long gameTime) {
        this.update(vanillaLevel, 0F, day, gameTime);
    }

    /**
     * Tracks the storm from the live weather each tick.
     *
     * @param vanillaLevel the world's current rain level; the storm follows it whenever it is wet and
     *        resets the moment it clears
     * @param thunderLevel the world's current thunder level; once thunder has come and gone the storm
     *        is waning and its cap only lowers
     * @param day the current day, which keys the storm's maximum
     * @param gameTime the total world time, which keys the surges
     */
    void update(float vanillaLevel, float thunderLevel, long day, long gameTime) {
        // The reset also clears thundered and waning, so the next rain starts a fresh storm that
        // can rise again.
        if (vanillaLevel <= 0F) {
            // A clear sky resets the storm outright.
            this.reset();
            return;
        }

        this.vanillaLevel = vanillaLevel;

        // Thunder marks the storm's peak; once it stops, the storm is waning.
        if (thunderLevel > 0F) this.thundered = true;
        else if (this.thundered) this.waning = true;

        // Pick the day's ceiling once per storm; after that it's held steady and only the cap moves.
        if (this.pickedMaximum == 0F)
            this.pickedMaximum = stormMaximum(day, this.options.storms.minStormIntensity,
            		this.options.storms.maxStormIntensity);

        if (Float.isNaN(this.strengthSet)) {
            // Surges are keyed to the game clock. While waning the cap only eases down.
            this.maxIntensity = this.pickedMaximum;
            float target = this.pickedMaximum * surge(gameTime, this.options.storms.stormVariation);
            // While waning, a rising surge cannot lift the cap, so the cap only ever falls.
            this.cap = this.waning ? Math.min(this.cap, target) : target;
        } else
            // The debug-set strength is a direct ceiling: no surge, no wind-down.
            this.maxIntensity = this.cap = this.strengthSet;

        // Going through rainLevel makes intensity honour a debug strength and a disabled
        // simulation the same way the renderer does.
        this.intensity = this.rainLevel(vanillaLevel);
    }

    /**
     * Eases the seasonal ceiling toward the season's current target. A non-finite target means no
     * limit, so the ceiling eases toward {@code 1.0}.
     */
    void updateSeasonalCap(float target) {
        // Infinite or NaN targets mean no limit, and any target is clamped to [0, 1].
        target = Float.isFinite(target) ? Mth.clamp(target, 0F, 1F) : 1F;
        if (!this.seasonalCapTaken) {
            // The first observation since login takes the target outright rather than gliding to it.
            this.seasonalCapTaken = true;
            this.seasonalCap = target;
        } else
            // Ease at most one step a tick toward the season's target.
            this.seasonalCap += Mth.clamp(target - this.seasonalCap, -CAP_STEP, CAP_STEP);
    }

    private void reset() {
        this.cap = 0F;
        this.pickedMaximum = 0F;
        this.vanillaLevel = 0F;
        this.intensity = 0F;
        this.maxIntensity = 0F;
        this.waning = false;
        this.thundered = false;
    }

    /**
     * The factor in {@code [1 - variation, 1]} that scales a storm's maximum at {@code gameTime}: a
     * smooth noise between random knots {@link #SURGE_TICKS} apart. Zero variation returns {@code 1}.
     */
    static float surge(long gameTime, int variationPercent) {
        // 30 percent becomes 0.3, so the factor stays within [0.7, 1].
        float variation = Mth.clamp(variationPercent / 100F, 0F, 1F);
        if (variation <= 0F)
            return 1F;

        // floorDiv keeps t within [0, 1) even for negative game times.
        final long knot = Math.floorDiv(gameTime, SURGE_TICKS);
        // For example, gameTime 900 gives knot 1 and t = 0.5.
        final float t = (gameTime - knot * SURGE_TICKS) / (float) SURGE_TICKS;
        final float a = surgeHeight(knot);
        final float b = surgeHeight(knot + 1L);
        // Smoothstep has zero slope at t = 0 and t = 1, so consecutive segments join without a
        // kink.
        final float curve = t * t * (3F - 2F * t); // smoothstep
        // For example, variation 0.3, a = 0.2, b = 0.6 and curve 0.5 give a lerp of 0.4 and a
        // factor of 1 - 0.3 * 0.6 = 0.82.
        return 1F - variation * (1F - Mth.lerp(curve, a, b));
    }

    /** A repeatable height for one surge knot, derived from its index and {@link #SURGE_SALT}. */
    private static float surgeHeight(long knot) {
        // The height is seeded only by the knot index, so each knot gives the same value on every
        // call.
        return Randomizer.create(Mixers.splitMix64(knot ^ SURGE_SALT)).nextFloat();
    }

    /**
     * The day's storm maximum: a repeatable value within the range, averaging two draws (a triangular
     * distribution) so it rarely lands at either edge.
     */
    static float stormMaximum(long day, int minIntensityPercent, int maxIntensityPercent) {
        // Seeding by day gives the same maximum for every storm that day, including after a
        // reconnect.
        final IRandomizer random = Randomizer.create(Mixers.splitMix64(day ^ STORM_SALT));
        final float min = Mth.clamp(minIntensityPercent / 100F, 0F, 1F);
        // If the configured maximum is below the minimum, it is raised to the minimum, so every
        // storm picks that single level.
        final float max = Math.max(min, Mth.clamp(maxIntensityPercent / 100F, 0F, 1F));
        // For example, min 0.2, max 0.8 and draws 0.1 and 0.5 average to 0.3, giving 0.2 + 0.3 *
        // 0.6 = 0.38.
        final float drawn = min + (random.nextFloat() + random.nextFloat()) / 2F * (max - min);
        // The floor keeps the result above zero even for a 0 percent range, which the
        // pickedMaximum sentinel depends on.
        return Mth.clamp(drawn, MIN_STORM_LEVEL, 1F);
    }

    /** Wording for the current storm state. */
    String diagnosticText() {
        final boolean set = !Float.isNaN(this.strengthSet);
        String state;
        if (!this.options.storms.enableStormSimulation && !set)
            state = "Storm: simulation disabled";
        else if (this.vanillaLevel == 0F)
            state = "Storm: none";
        else {
            // The intensity's band first, then the intensity against the maximum.
            state = String.format(Locale.ROOT, "Storm: %s %.2f/%.2f", this.band(), this.intensity, this.maxIntensity);
            // The 0.005 margin matches %.2f rounding, so the note appears only when the two
            // printed values differ.
            if (this.cap < this.maxIntensity - 0.005F)
                // The cap is currently below the maximum.
                state += String.format(Locale.ROOT, " (easing to %.2f)", this.cap);
            if (this.waning && !set)
                state += " (winding down)";
        }

        final String suffix = (set ? String.format(Locale.ROOT, " (set to %.2f)", this.strengthSet) : "")
            + String.format(Locale.ROOT, " (vanilla %.2f)", this.vanillaLevel);
        // Show the seasonal ceiling only when it actually limits the rain.
        final String season = this.seasonalCap < 0.995F
            ? String.format(Locale.ROOT, " (season cap %.2f)", this.seasonalCap)
            : "";
        return state + suffix + season;
    }

    private void gatherDiagnostics(CollectDiagnosticsEvent event) {
        event.add(CollectDiagnosticsEvent.Section.Systems, this.diagnosticText());
    }
}

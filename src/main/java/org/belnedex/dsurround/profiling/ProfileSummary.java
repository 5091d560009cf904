/*
 * Reads a JFR recording event by event and sorts each known event type into its own accumulator:
 * environment fields, per-second frame figures, per-effect render timers, per-tick handler times,
 * GC pauses, feature states and block-query tallies. The package-level feeding methods fill the
 * same accumulators without a recording. Once fed, headline() picks the effect with the largest
 * share of average drawing time. text(scene) builds a multi-line report kept within LIMIT by
 * fitting the effects and Changed lists into whatever room the fixed lines leave.
 */
package org.belnedex.dsurround.profiling;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;

import jdk.jfr.consumer.RecordedEvent;
import jdk.jfr.consumer.RecordingFile;

import org.jetbrains.annotations.Nullable;

/// Plain-text summary of a profiling recording
final class ProfileSummary {

    /// The most characters the summary text may hold
    static final int LIMIT = 1900;

    /// Effects costing less than this, GPU and CPU together, are left out
    private static final double TRIVIAL_MS = 0.01;

    /// Game ticks per second, used to turn per-tick cost into per-frame cost
    private static final double TICKS_PER_SECOND = 20;

    /**
     * How many handlers, ranked by total tick time, are named on the Ticks line.
     */
    private static final int TOP_HANDLERS = 3;

    /**
     * Keyed by event field name in first-seen order; a later Environment event overwrites values
     * under the same keys.
     */
    private final Map<String, Object> environment = new LinkedHashMap<>();
    private final List<FrameSecond> frames = new ArrayList<>();
    /**
     * One {gpu, cpu} row per RenderTimer event for each effect; insertion order matters because
     * effects() treats a name starting with "- " as belonging to the nearest plain name before it.
     */
    private final Map<String, List<double[]>> timers = new LinkedHashMap<>();
    private final Set<String> perTick = new HashSet<>();
    /**
     * Tick number to nanoseconds summed over all handlers in that tick; text() uses only the count
     * and spread of these totals.
     */
    private final Map<Long, Long> ticks = new TreeMap<>();
    private final Map<String, Long> handlerTotals = new HashMap<>();
    private final List<Double> pauses = new ArrayList<>();
    private final List<String> hooksMissing = new ArrayList<>();
    private final List<String> standingAside = new ArrayList<>();
    private final List<String> changed = new ArrayList<>();
    /**
     * Each key holds {units, nanos} summed over all BlockQueries events.
     */
    private final Map<String, long[]> queries = new LinkedHashMap<>();

    record FrameSecond(int frames, double mean, double p95, double max, double gpu, double cpu) {}

    /**
     * Events are added in file order; the file is closed whether reading finishes or throws, and
     * IOException reaches the caller.
     */
    static ProfileSummary of(final Path recording) throws IOException {
        final var summary = new ProfileSummary();
        try (RecordingFile file = new RecordingFile(recording)) {
            while (file.hasMoreEvents())
                summary.add(file.readEvent());
        }
        return summary;
    }

    private void add(final RecordedEvent event) {
        switch (event.getEventType().getName()) {
            // Every field except the standard JFR ones becomes a key, so names such as "gpu" or
            // "width" are what text() later looks up.
            case "dsurround.Environment" -> {
                for (final var field : event.getFields()) {
                    if (field.getName().equals("startTime") || field.getName().equals("duration")
                            || field.getName().equals("eventThread") || field.getName().equals("stackTrace"))
                        continue;
                    this.environment.put(field.getName(), event.getValue(field.getName()));
                }
            }
            case "dsurround.Frames" -> this.frame(new FrameSecond(event.getInt("frames"), event.getDouble("mean"), event.getDouble("p95"),
                    event.getDouble("max"), event.getDouble("gpu"), event.getDouble("cpu")));
            case "dsurround.RenderTimer" -> this.timer(event.getString("effect"), event.getDouble("gpuAverage"), event.getDouble("cpuAverage"),
                    event.getBoolean("perTick"));
            case "dsurround.HandlerTick" -> this.handlerTick(event.getLong("tick"), event.getString("handler"), event.getLong("time"));
            // Pause duration is converted from nanoseconds to milliseconds.
            case "jdk.GCPhasePause" -> this.pause(event.getDuration("duration").toNanos() / 1E6D);
            case "dsurround.BlockQueries" -> {
                this.query("scanner", "block", event.getLong("scannerBlocks"), event.getLong("scannerNanos"));
                this.query("rays", "block", event.getLong("rayBlocks"), event.getLong("traceNanos"));
                this.query("random", "sample", event.getLong("randomSamples"), event.getLong("randomNanos"));
                this.query("biome", "", event.getLong("biomeLookups"), event.getLong("biomeNanos"));
                this.query("temperature", "", event.getLong("temperatureLookups"), event.getLong("temperatureNanos"));
                this.query("precipitation", "", event.getLong("precipitationLookups"), event.getLong("precipitationNanos"));

                // Season lookups are tallied like the others; a key whose unit count stays zero is
                // left out of the Queries line.
                this.query("season temperature", "", event.getLong("seasonTemperatureLookups"), event.getLong("seasonTemperatureNanos"));
                this.query("season precipitation", "", event.getLong("seasonPrecipitationLookups"), event.getLong("seasonPrecipitationNanos"));
            }
            case "dsurround.Feature" -> this.feature(event.getString("kind"), event.getString("name"), event.getString("state"),
                    event.getBoolean("usual"));
            default -> {
                // Other events are ignored
            }
        }
    }

    /**
     * The key is "kind/unit", or just the kind when the unit is empty, e.g. "scanner/block" or
     * "biome". Sums build up across events so text() can divide: 100 and 300 units costing 5000
     * and 7000 ns give 12000 / 400 = 30 ns each.
     */
    void query(final String kind, final String unit, final long units, final long nanos) {
        final var key = unit.isEmpty() ? kind : kind + "/" + unit;
        final var tally = this.queries.computeIfAbsent(key, k -> new long[2]);
        tally[0] += units;
        tally[1] += nanos;
    }

    /// Feeds the summary directly, without a recording
    void environment(final String field, final Object value) {
        this.environment.put(field, value);
    }

    void frame(final FrameSecond second) {
        this.frames.add(second);
    }

    /**
     * Shorthand for a timer that is measured per frame.
     */
    void timer(final String effect, final double gpu, final double cpu) {
        this.timer(effect, gpu, cpu, false);
    }

    void timer(final String effect, final double gpu, final double cpu, final boolean perTick) {
        this.timers.computeIfAbsent(effect, k -> new ArrayList<>()).add(new double[] {gpu, cpu});
        if (perTick)
            this.perTick.add(effect);
    }

    /**
     * Time is recorded two ways: per tick for the tick-time distribution, and per handler for the
     * most-expensive list.
     */
    void handlerTick(final long tick, final String handler, final long nanos) {
        this.ticks.merge(tick, nanos, Long::sum);
        this.handlerTotals.merge(handler, nanos, Long::sum);
    }

    void pause(final double ms) {
        this.pauses.add(ms);
    }

    /**
     * Names go to one of three lists by kind: hooks not applied, conflicts with their state, or
     * settings shown as name=state.
     */
    void feature(final String kind, final String name, final String state, final boolean usual) {
        // Only features away from their usual state are listed
        if (usual)
            return;
        switch (kind) {
            case "hook" -> this.hooksMissing.add(name);
            case "conflict" -> this.standingAside.add(name + " (" + state + ")");
            case "setting" -> this.changed.add(name + "=" + state);
            default -> {
                // Unknown kinds are ignored
            }
        }
    }

    /**
     * Plain mean of GPU and CPU drawing time over the recorded seconds, not weighted by frame
     * count; {0, 0} when nothing was recorded, so callers can test it without dividing by zero.
     */
    private double[] drawing() {
        if (this.frames.isEmpty())
            return new double[] {0, 0};
        double gpu = 0;
        double cpu = 0;
        for (final var second : this.frames) {
            gpu += second.gpu();
            cpu += second.cpu();
        }
        return new double[] {gpu / this.frames.size(), cpu / this.frames.size()};
    }

    /**
     * Weights each second's mean frame time by its frame count to get total milliseconds. For
     * example, 60 frames at 16 ms and 30 frames at 40 ms total 2160 ms, so 1000 × 90 / 2160 rounds
     * to 42 fps. Returns 0 when there are no frames.
     */
    private int fps() {
        long frames = 0;
        double mean = 0;
        for (final var second : this.frames) {
            frames += second.frames();
            mean += second.mean() * second.frames();
        }
        return frames == 0 || mean <= 0 ? 0 : (int) Math.round(1E3D * frames / mean);
    }

    /**
     * Averages each effect's rows and folds in sub-entries, then keeps only non-trivial effects,
     * costliest (GPU plus CPU) first.
     */
    private List<Map.Entry<String, double[]>> effects() {
        final var effects = new ArrayList<Map.Entry<String, double[]>>();
        var effect = "";
        var effectMeans = new double[] {0, 0};
        final var fps = this.fps();
        for (final var entry : this.timers.entrySet()) {
            double gpu = 0;
            double cpu = 0;
            for (final var row : entry.getValue()) {
                gpu += row[0];
                cpu += row[1];
            }
            final var n = entry.getValue().size();
            final var means = new double[] {gpu / n, cpu / n};
            var name = entry.getKey();
            // Per-tick cost is turned into per-frame cost at the recording's frame rate
            if (this.perTick.contains(name) && fps > 0) {
                means[0] *= TICKS_PER_SECOND / fps;
                means[1] *= TICKS_PER_SECOND / fps;
            }
            // A sub-entry such as "- Bands" after "Aurora" becomes "Aurora bands". Unless it is
            // per-tick, it is dropped when it costs no more than its parent on both GPU and CPU.
            if (name.startsWith("- ")) {
                if (!this.perTick.contains(entry.getKey()) && means[0] <= effectMeans[0] && means[1] <= effectMeans[1])
                    continue;
                name = effect + " " + name.substring(2).toLowerCase(Locale.ROOT);
            } else {
                // A parent becomes the reference for the sub-entries after it even when its own
                // cost is too small to be listed.
                effect = name;
                effectMeans = means;
            }
            if (means[0] + means[1] >= TRIVIAL_MS)
                effects.add(Map.entry(name, means));
        }
        // Sorted by combined GPU and CPU cost in descending order.
        effects.sort(Comparator.<Map.Entry<String, double[]>>comparingDouble(e -> e.getValue()[0] + e.getValue()[1]).reversed());
        return effects;
    }

    /// The frame rate and the effect taking the largest share of drawing time
    Optional<ProfileHeadline> headline() {
        // Empty when no frames were recorded, when drawing time is zero, or when no effect passes
        // the trivial filter.
        final var drawing = this.drawing();
        if (this.frames.isEmpty() || (drawing[0] <= 0 && drawing[1] <= 0))
            return Optional.empty();
        ProfileHeadline headline = null;
        for (final var effect : this.effects()) {
            final var gpuShare = share(effect.getValue()[0], drawing[0]);
            final var cpuShare = share(effect.getValue()[1], drawing[1]);
            // Ranked by the larger of the two shares; because the test is strict, a tie keeps the
            // earlier effect, which has the higher combined cost.
            if (headline == null || Math.max(gpuShare, cpuShare) > Math.max(headline.gpuShare(), headline.cpuShare()))
                headline = new ProfileHeadline(this.fps(), effect.getKey(), gpuShare, cpuShare);
        }
        return Optional.ofNullable(headline);
    }

    /**
     * Zero when the whole is not positive, which avoids division by zero.
     */
    private static double share(final double part, final double whole) {
        return whole > 0 ? part / whole : 0;
    }

    String text(final String scene) {
        final var lines = new ArrayList<String>();
        final var e = this.environment;
        // One frame record per second; without them, ticks are divided by 20 using integer
        // division, so 130 ticks count as 6 s.
        final var seconds = this.frames.isEmpty() ? this.ticks.size() / (int) TICKS_PER_SECOND : this.frames.size();
        lines.add(f("Dynamic Surroundings profile: %s, %d s", scene, seconds));
        lines.add(f("%s, %s mods; Java %s; %s", e.getOrDefault("mod", "?"), e.getOrDefault("mods", "?"),
                e.getOrDefault("java", "?"), e.getOrDefault("os", "?")));
        lines.add(f("GPU: %s (%s; %s, driver %s)", e.getOrDefault("gpu", "?"), e.getOrDefault("gpuType", "?"),
                e.getOrDefault("backend", "?"), e.getOrDefault("driver", "?")));

        var display = f("Display: %sx%s, %s, render distance %s, vsync %s, frame limit %s",
                e.getOrDefault("width", "?"), e.getOrDefault("height", "?"), e.getOrDefault("graphics", "?"),
                e.getOrDefault("renderDistance", "?"), Boolean.TRUE.equals(e.get("vsync")) ? "on" : "off",
                ProfileSummary.limit(e.get("frameRateLimit")));
        if (Boolean.TRUE.equals(e.get("shaderPack")))
            display += ", shader pack";
        // A dev run is shown only when the field is a non-empty string.
        if (e.get("devRun") instanceof String run && !run.isEmpty())
            display += ", dev run " + run;
        lines.add(display);

        final var drawing = this.drawing();
        if (!this.frames.isEmpty()) {
            // The per-second p95 values are sorted, so the middle element is their median (the
            // upper middle for an even count) and the last one is the worst second.
            final var p95s = this.frames.stream().mapToDouble(FrameSecond::p95).sorted().toArray();
            final var longest = this.frames.stream().mapToDouble(FrameSecond::max).max().orElse(0);
            lines.add(f("Frames: %d fps, mean %.1f ms, p95 %.1f (worst second %.1f), longest %.1f; drawing GPU %.2f ms, CPU %.2f ms",
                    this.fps(), this.fps() > 0 ? 1E3D / this.fps() : 0, p95s[p95s.length / 2], p95s[p95s.length - 1], longest,
                    drawing[0], drawing[1]));
        }
        if (!this.ticks.isEmpty()) {
            // Per-tick totals in milliseconds, sorted; the p95 index below is floor(n × 0.95)
            // capped at n − 1, so 100 ticks use index 95 and 20 ticks use index 19.
            final var totals = this.ticks.values().stream().mapToDouble(n -> n / 1E6D).sorted().toArray();
            var mean = 0D;
            for (final var t : totals)
                mean += t;
            mean /= totals.length;
            // Each handler's total is divided by the number of ticks recorded, not by the number
            // of ticks that handler ran in.
            final var top = this.handlerTotals.entrySet().stream().sorted(Map.Entry.<String, Long>comparingByValue().reversed())
                    .limit(TOP_HANDLERS).map(h -> f("%s %.2f", h.getKey(), h.getValue() / 1E6D / totals.length)).toList();
            lines.add(f("Ticks: mean %.2f ms, p95 %.2f; most: %s", mean, totals[Math.min(totals.length - 1, (int) (totals.length * 0.95))],
                    String.join(", ", top)));
        }
        // Average cost of one call of each query
        final var queried = this.queries.entrySet().stream().filter(q -> q.getValue()[0] > 0)
                .map(q -> f("%s %.0f", q.getKey(), (double) q.getValue()[1] / q.getValue()[0])).toList();
        if (!queried.isEmpty() )
            lines.add("Queries (ns): " + String.join(", ", queried));
        if (!this.pauses.isEmpty()) {
            // Sorted so the middle element gives the median (upper middle for an even count) and
            // the last gives the longest pause.
            final var sorted = this.pauses.stream().mapToDouble(Double::doubleValue).sorted().toArray();
            lines.add(f("GC: %d pauses, median %.1f ms, longest %.1f ms", sorted.length, sorted[sorted.length / 2],
                    sorted[sorted.length - 1]));
        }
        if (!this.hooksMissing.isEmpty())
            lines.add("Hooks not applied: " + String.join(", ", this.hooksMissing));
        if (!this.standingAside.isEmpty())
            lines.add("Standing aside: " + String.join(", ", this.standingAside));

        // Shares of drawing time are shown only when frame records exist; otherwise only
        // milliseconds.
        final var effects = this.effects().stream().map(entry -> {
            final var ms = entry.getValue();
            return this.frames.isEmpty() ? f("%s %.2f/%.2f", entry.getKey(), ms[0], ms[1])
                    : f("%s %.2f/%.2f (%.0f%%/%.0f%%)", entry.getKey(), ms[0], ms[1],
                    100 * share(ms[0], drawing[0]), 100 * share(ms[1], drawing[1]));
        }).toList();
        final var effectsLabel = "Effects (ms GPU/CPU" + (this.frames.isEmpty() ? "" : ", share of drawing") + "): ";
        // Room for the Changed line is reserved before the effects line is fitted, so a long
        // effect list can't crowd it out
        final var fixed = length(lines);
        // The budget takes LIMIT, subtracts the length of the lines so far, 1 for the line break
        // before the effects line, and the least room the Changed line needs.
        final var effectsLine = fit(effectsLabel, effects, LIMIT - fixed - 1 - minimum("Changed: ", changed));
        if (effectsLine != null)
            lines.add(this.frames.isEmpty() ? 4 : 5, effectsLine);
        // Changed gets whatever room remains once the effects line is in place, and always comes
        // last.
        final var changedLine = fit("Changed: ", changed, LIMIT - length(lines) - 1);
        if (changedLine != null)
            lines.add(changedLine);
        return String.join("\n", lines);
    }

    private static String limit(@Nullable final Object frameRateLimit) {
        // A numeric limit of 260 or more is printed as "none"; any other value, null included,
        // goes through String.valueOf.
        return frameRateLimit instanceof Number n && n.intValue() >= 260 ? "none" : String.valueOf(frameRateLimit);
    }

    /// Length of the lines joined with line breaks
    private static int length(final List<String> lines) {
        var length = 0;
        for (final var line : lines)
            length += line.length() + 1;
        // Each line counts one separator, and the trailing one is taken off; an empty list gives
        // 0.
        return Math.max(0, length - 1);
    }

    /// The least room a section needs to show anything, or zero when it has no items
    private static int minimum(final String title, final List<String> items) {
        // The 12 characters match the least room fit() accepts beyond its prefix.
        return items.isEmpty() ? 0 : title.length() + 12;
    }

    /// `items` joined after `prefix`, cut at the first item that would not fit and never breaking
    /// one; the cut says how much was left out. Null when there are no items or no room for them.
    private static @Nullable String fit(final String prefix, final List<String> items, final int budget) {
        // With under 12 characters beyond the prefix there is no room even for a "+N more" cut, so
        // the section is left out.
        if (items.isEmpty() || budget < prefix.length() + 12)
            return null;
        final var line = new StringBuilder(prefix);
        var shown = 0;
        for (final var item : items) {
            final var remaining = items.size() - shown - 1;
            // Room is kept for the ", +N more" suffix that would be needed if the later items were
            // dropped, so the cut added below always stays within budget.
            final var margin = remaining > 0 ? f(", +%d more", remaining).length() : 0;
            if (line.length() + (shown > 0 ? 2 : 0) + item.length() + margin > budget)
                break;
            if (shown > 0)
                line.append(", ");
            line.append(item);
            shown++;
        }
        // When nothing fits, the line is just the prefix and "+N more", with no leading comma.
        if (shown < items.size())
            line.append(shown > 0 ? ", " : "").append(f("+%d more", items.size() - shown));
        return line.toString();
    }

    private static String f(final String format, final Object... args) {
        // Locale.ROOT makes numbers format with a '.' decimal point whatever the default locale.
        return String.format(Locale.ROOT, format, args);
    }
}

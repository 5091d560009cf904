package org.belnedex.dsurround.profiling;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.ParseException;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import jdk.jfr.Configuration;
import jdk.jfr.Event;
import jdk.jfr.FlightRecorder;
import jdk.jfr.Recording;
import jdk.jfr.consumer.RecordingFile;

import org.jetbrains.annotations.Nullable;
import org.belnedex.dsurround.config.AuroraQuality;
import org.belnedex.dsurround.effects.RenderTimers;
import org.belnedex.dsurround.effects.aurora.Aurora;
import org.belnedex.dsurround.effects.aurora.RealisticAurora;

/**
 * Flight Recorder profiling, limited to an allowed set of events plus the mod's
 * own, and written out redacted.
 *
 * <p>
 * Some of the mod's events are written by the code they measure as things
 * happen. Others are sampled here once a second from totals the code collects.</p>
 */
final class ProfileRecording {

    /**
     * The JDK and game event types kept in a recording, each named so that a new
     * one stays out until it is added here.
     *
     * <p>
     * The mod's own events are let in by their {@code dsurround.} prefix in
     * {@link #isAllowed(String)}.</p>
     */
    static final Set<String> ALLOWED = Set.of(
            // The game: the frame, the tick, and loading a world.
            "minecraft.ClientFps",
            "minecraft.ServerTickTime",
            "minecraft.LoadWorld",

            // The CPU and the clock.
            "jdk.CPUInformation",
            "jdk.CPULoad",
            "jdk.CPUTimeStampCounter",
            "jdk.ThreadCPULoad",
            "jdk.ThreadContextSwitchRate",

            // Memory the process was granted and used.
            "jdk.PhysicalMemory",
            "jdk.SwapSpace",
            "jdk.ResidentSetSize",
            "jdk.NativeMemoryUsage",
            "jdk.NativeMemoryUsageTotal",

            // Virtualization.
            "jdk.VirtualizationInformation",

            // What each thread was doing.
            "jdk.ExecutionSample",
            "jdk.NativeMethodSample",

            // Allocation, threads, classes and exceptions.
            "jdk.ObjectAllocationSample",
            "jdk.ThreadAllocationStatistics",
            "jdk.JavaThreadStatistics",
            "jdk.ThreadStart",
            "jdk.ThreadEnd",
            "jdk.ClassLoadingStatistics",
            "jdk.ExceptionStatistics",
            "jdk.DirectBufferStatistics",

            // Garbage collection, in full.
            "jdk.GarbageCollection",
            "jdk.YoungGarbageCollection",
            "jdk.OldGarbageCollection",
            "jdk.G1GarbageCollection",
            "jdk.ParallelOldGarbageCollection",
            "jdk.ZYoungGarbageCollection",
            "jdk.ZOldGarbageCollection",
            "jdk.ZAllocationStall",
            "jdk.GCPhasePause",
            "jdk.GCPhasePauseLevel1",
            "jdk.GCPhasePauseLevel2",
            "jdk.GCPhaseConcurrent",
            "jdk.GCPhaseConcurrentLevel1",
            "jdk.GCPhaseConcurrentLevel2",
            "jdk.GCPhaseParallel",
            "jdk.GCCPUTime",
            "jdk.GCHeapSummary",
            "jdk.G1HeapSummary",
            "jdk.PSHeapSummary",
            "jdk.MetaspaceSummary",
            "jdk.GCHeapMemoryUsage",
            "jdk.GCHeapMemoryPoolUsage",
            "jdk.GCReferenceStatistics",
            "jdk.GCConfiguration",
            "jdk.GCHeapConfiguration",
            "jdk.YoungGenerationConfiguration",
            "jdk.SystemGC",
            "jdk.EvacuationFailed",
            "jdk.PromotionFailed",
            "jdk.ConcurrentModeFailure",
            "jdk.MetaspaceOOM",

            // Contention, parking and sleeping.
            "jdk.JavaMonitorEnter",
            "jdk.JavaMonitorWait",
            "jdk.ThreadPark",
            "jdk.ThreadSleep",
            "jdk.VirtualThreadPinned",

            // The JIT, the code cache and VM operations.
            "jdk.Compilation",
            "jdk.CompilationFailure",
            "jdk.CompilerConfiguration",
            "jdk.CompilerStatistics",
            "jdk.CodeCacheConfiguration",
            "jdk.CodeCacheStatistics",
            "jdk.CodeCacheFull",
            "jdk.Deoptimization",
            "jdk.SafepointBegin",
            "jdk.ExecuteVMOperation",

            // Non-text JVM flags, and data loss.
            "jdk.BooleanFlag",
            "jdk.IntFlag",
            "jdk.UnsignedIntFlag",
            "jdk.LongFlag",
            "jdk.UnsignedLongFlag",
            "jdk.DoubleFlag",
            "jdk.DataLoss");

    /**
     * Whether an event type may go into a recording: one of ours or an allowed
     * one, and never a private one.
     */
    static boolean isAllowed(final String type) {
        // PRIVATE is checked last, so a type listed there stays out even with the dsurround.
        // prefix or an ALLOWED entry.
        return (type.startsWith("dsurround.") || ALLOWED.contains(type)) && !PRIVATE.contains(type);
    }

    /**
     * Event types never kept, because they can carry paths, addresses, the
     * environment or other data about the machine and its user.
     */
    static final Set<String> PRIVATE = Set.of(
            // The machine and its environment
            "jdk.JVMInformation",
            "jdk.InitialEnvironmentVariable",
            "jdk.InitialSystemProperty",
            "jdk.InitialSecurityProperty",
            "jdk.SecurityPropertyModification",
            "jdk.SecurityProviderService",
            "jdk.OSInformation",
            // Which programs were running.
            "jdk.SystemProcess",
            "jdk.ProcessStart",
            // Libraries and agents, which carry paths.
            "jdk.NativeLibrary",
            "jdk.NativeLibraryLoad",
            "jdk.NativeLibraryUnload",
            "jdk.JavaAgent",
            "jdk.NativeAgent",

            // Addresses, file paths and the bytes in between
            "jdk.NetworkUtilization",
            "jdk.FileRead",
            "jdk.FileWrite",
            "jdk.FileForce",
            "jdk.SocketRead",
            "jdk.SocketWrite",
            // The certificate chain and every name on it.
            "jdk.TLSHandshake",
            "jdk.X509Certificate",
            "jdk.X509Validation",

            // Exceptions, deserialization and thread dumps.
            "jdk.JavaExceptionThrow",
            "jdk.JavaErrorThrow",
            "jdk.Deserialization",
            "jdk.ThreadDump",
            // Other recordings.
            "jdk.ActiveRecording",
            // Which can name what was ready to be finalised.
            "jdk.FinalizerStatistics",
            // Which packages each module exports to and requires of.
            "jdk.ModuleExport",
            "jdk.ModuleRequire",
            // Text flags, which can hold paths.
            "jdk.StringFlag",
            "jdk.StringFlagChanged",
            // Heap dumps.
            "jdk.HeapDump",

            // Network traffic, and world generation and storage.
            "minecraft.NetworkSummary",
            "minecraft.PacketReceived",
            "minecraft.PacketSent",
            "minecraft.ChunkGeneration",
            "minecraft.StructureGeneration",
            "minecraft.ChunkRegionRead",
            "minecraft.ChunkRegionWrite");

    /**
     * Static helpers only; never instantiated.
     */
    private ProfileRecording() {
    }

    /**
     * False on runtimes without Flight Recorder, where record and warmUp cannot run.
     */
    static boolean isAvailable() {
        return FlightRecorder.isAvailable();
    }

    /**
     * One recording of the length given, filtered to allowed events and redacted.
     *
     * @param file        where it lands. Moved in whole, never written into.
     * @param length      how long to leave it rolling
     * @param environment what the report already knows, written in as events
     * @throws IOException          if the recording could not be made or read back
     * @throws ParseException       if the profile settings could not be parsed
     * @throws InterruptedException if interrupted while recording
     */
    static void record(final Path file, final Duration length, final ProfileEnvironment environment) throws IOException, ParseException, InterruptedException {
        // Settings are built before the mod's types are registered. Those types still pass by
        // their prefix, and enable switches them on directly.
        final var settings = settings();
        // Each call builds fresh totals, so this recording shares no running counts with a warm-up
        // or an earlier run.
        final var events = sources();
        // Types must be registered before the periodic hooks and enable below refer to them.
        register(events);

        // Scratch files next to the target.
        final var unfinished = file.resolveSibling(file.getFileName() + ".part");
        // For "profile.jfr" this gives "profile-unredacted.jfr.part"; the first scratch file is
        // "profile.jfr.part". Both sit in the target's directory, so the final move stays in one
        // directory.
        final var unredacted = file.resolveSibling(file.getFileName().toString().replace(".jfr", "-unredacted.jfr") + ".part");

        // Periodic hooks for the sources that are written once a second.
        for (final var source : events) {
            // Only sources with a writer get a periodic hook. The same test in the finally block
            // removes exactly these.
            if (source.write() != null)
                FlightRecorder.addPeriodicEvent(source.type(), source.write());
        }

        try {
            try (final var recording = new Recording(settings)) {
                recording.setName("Dynamic Surroundings");
                recording.setToDisk(true);
                // Types are enabled before start, so the one-second periods apply from the first
                // second.
                enable(recording, events);
                recording.start();
                // Collection hooks start only after the recording runs, so what they commit from
                // the start is captured.
                for (final var source : events)
                    source.start().run();

                // The one-shot snapshot events.
                EnvironmentEvent.write(environment);
                FeatureEvent.write(environment.features());
                ModEvent.write(environment.modList());

                // Blocks the calling thread for the whole length. An interrupt skips to the
                // finally block, and no file is produced.
                Thread.sleep(length.toMillis());

                // Hooks stop before the final flush, so totals stop growing while the last write
                // reads them. They run again in the finally block, so each stop hook is run twice
                // on a normal finish.
                stop(events);

                // Write out what the sampled sources gathered since their last period.
                for (final var source : events) {
                    // Only sampled sources set flush, and they always carry a writer, so the null
                    // check holds. The render-timer and frame sources have writers but are not
                    // flushed.
                    if (source.flush())
                        Objects.requireNonNull(source.write()).run();
                }

                // The flush writes come before stop, so they land inside the recording.
                recording.stop();
                recording.dump(unfinished);
            }

            // Keep only the allowed event types.
            try (final var recorded = new RecordingFile(unfinished)) {
                // Types registered after settings were built got no "#enabled=false" entry. This
                // pass by name keeps them out of the file.
                recorded.write(unredacted, event -> ProfileRecording.isAllowed(event.getEventType().getName()));
            }

            // The target is replaced only after redaction returns without throwing.
            Redaction.redact(unredacted);
            // Any earlier file at the target is overwritten.
            Files.move(unredacted, file, StandardCopyOption.REPLACE_EXISTING);
        } finally {
            // Undo the hooks and remove the scratch files however the run ended.
            stop(events);
            // Removes exactly the hooks added above, however the run ended.
            for (final var source : events) {
                if (source.write() != null)
                    FlightRecorder.removePeriodicEvent(source.write());
            }
            // On success the redacted file was already moved, so only a leftover is deleted; on
            // failure both scratch files go.
            Files.deleteIfExists(unfinished);
            Files.deleteIfExists(unredacted);
        }
    }

    /** Set once a warm-up recording has run. */
    private static volatile boolean warm;

    /** Whether a warm-up has completed. */
    static boolean isWarm() {
        return warm;
    }

    /**
     * Runs an in-memory recording with the same sources and settings for the
     * length given, so they are up before a real recording starts.
     */
    static void warmUp(final Duration length) throws IOException, ParseException, InterruptedException {
        // Already warm: only wait out the same time.
        if (warm) {
            // Waits the same length without recording, so callers see the same timing either way.
            Thread.sleep(length.toMillis());
            return;
        }

        // Only registers and enables types. No start hooks or periodic writers run here, so the
        // mod's sampled events stay empty.
        final var events = sources();
        register(events);
        try (final var recording = new Recording(settings())) {
            recording.setName("Dynamic Surroundings warm-up");
            // Kept in memory, so a warm-up writes nothing to disk.
            recording.setToDisk(false);
            enable(recording, events);
            recording.start();
            Thread.sleep(length.toMillis());
            recording.stop();
        }
        // Set only after a full warm-up. An exception or interrupt leaves it false, so the next
        // call warms up again.
        warm = true;
    }

    /**
     * The JDK's {@code profile} settings for allowed event types only, with every
     * other registered type switched off.
     */
    private static HashMap<String, String> settings() throws IOException, ParseException {
        final var settings = new HashMap<String, String>();
        // A key such as "jdk.CPULoad#period" is kept when "jdk.CPULoad" is allowed. indexOf's -1
        // is clamped to 0, giving the empty type.
        Configuration.getConfiguration("profile").getSettings().forEach((key, value) -> {
            // Keys are "type#setting"; a key without '#' gives an empty type and is dropped.
            if (isAllowed(key.substring(0, Math.max(key.indexOf('#'), 0))))
                settings.put(key, value);
        });

        // Turn off every registered type that is not allowed.
        for (final var type : FlightRecorder.getFlightRecorder().getEventTypes()) {
            // Applies to types already registered. It touches no key kept above, since those types
            // are allowed.
            if (!isAllowed(type.getName()))
                settings.put(type.getName() + "#enabled", "false");
        }
        return settings;
    }

    /**
     * An event type and how it is fed: an optional writer run once a second,
     * whether that writer runs once more at the end, and hooks to start and stop
     * its collection.
     */
    record Source(Class<? extends Event> type, @Nullable Runnable write, boolean flush, Runnable start, Runnable stop) {
        /**
         * One shared no-op for sources without start or stop hooks.
         */
        private static final Runnable NOTHING = () -> {
        };

        /** Written once by hand, with no hooks. */
        static Source once(final Class<? extends Event> type) {
            return new Source(type, null, false, NOTHING, NOTHING);
        }

        /** Written by its own hooks as things happen. */
        static Source live(final Class<? extends Event> type, final Runnable start, final Runnable stop) {
            return new Source(type, null, false, start, stop);
        }

        /** Written once a second from collected totals, and once more at the end. */
        static Source sampled(final Class<? extends Event> type, final Runnable write, final Runnable start, final Runnable stop) {
            return new Source(type, write, true, start, stop);
        }
    }

    /**
     * The totals objects are shared by each source's start hook, which feeds them, and its writer,
     * which drains them.
     */
    static List<Source> sources() {
        // Running totals between periodic writes.
        final var samples = new SampleTotals();
        final var auroras = new AuroraTotals();
        final var realistic = new RealisticAuroraTotals();
        // Render timers and frames are written once a second but are not flushed again at the end.
        return List.of(
                // Written once at the start.
                Source.once(EnvironmentEvent.class),
                Source.once(FeatureEvent.class),
                Source.once(ModEvent.class),

                Source.live(HandlerTickEvent.class, () -> HandlerTicks.start(ProfileRecording::writeHandlerTick), HandlerTicks::stop),
                new Source(RenderTimerEvent.class, ProfileRecording::writeTimers, false, Source.NOTHING, Source.NOTHING),
                new Source(FramesEvent.class, ProfileRecording::writeFrames, false, FrameTimes::start, FrameTimes::stop),
                Source.sampled(RandomBlockSamplesEvent.class, samples::write, () -> RandomBlockSamples.start(samples::add), RandomBlockSamples::stop),
                Source.sampled(AuroraEvent.class, auroras::write, () -> AuroraSamples.start(auroras::add), AuroraSamples::stop),
                Source.sampled(RealisticAuroraEvent.class, realistic::write, () -> RealisticAuroraSamples.start(realistic::add), RealisticAuroraSamples::stop),
                Source.sampled(ParticlesEvent.class, ProfileRecording::writeParticles, ParticleSamples::start, ParticleSamples::stop),
                Source.sampled(EnhancedSoundsEvent.class, ProfileRecording::writeSounds, SoundSamples::start, SoundSamples::stop),
                Source.sampled(BlockQueriesEvent.class, ProfileRecording::writeBlockQueries, BlockQuerySamples::start, BlockQuerySamples::stop));
    }

    private static void register(final List<Source> sources) {
        for (final var source : sources)
            FlightRecorder.register(source.type());
    }

    private static void enable(final Recording recording, final List<Source> sources) {
        for (final var source : sources) {
            // Every source is enabled; only those with a writer get the one-second period.
            final var settings = recording.enable(source.type());
            if (source.write() != null)
                settings.withPeriod(Duration.ofSeconds(1));
        }
    }

    private static void stop(final List<Source> sources) {
        for (final var source : sources)
            source.stop().run();
    }

    /**
     * Reads the timers as they stand and resets nothing here. Each non-stale timer gives one event
     * per period.
     */
    private static void writeTimers() {
        for (final var timer : RenderTimers.ALL) {
            // Stale timers are skipped rather than written.
            if (timer.isStale())
                continue;
            final var event = new RenderTimerEvent();
            event.effect = timer.name();
            event.gpuAverage = timer.getMSecs();
            event.gpuPeak = timer.getPeakMSecs();
            event.cpuAverage = timer.getCpuMSecs();
            event.cpuPeak = timer.getCpuPeakMSecs();
            event.count = timer.getCount();
            event.perTick = timer.isPerTick();
            event.commit();
        }
    }

    /**
     * Handed to HandlerTicks.start as its sink; each call commits one event.
     */
    private static void writeHandlerTick(final long tick, final String handler, final long nanos, final boolean ran) {
        final var event = new HandlerTickEvent();
        event.tick = tick;
        event.handler = handler;
        event.time = nanos;
        event.ran = ran;
        event.commit();
    }

    /** Writes the last second of frame times, if there is one. */
    private static void writeFrames() {
        final var second = FrameTimes.take();
        if (second != null)
            FramesEvent.write(second);
    }

    /** One event per particle type for the last second. */
    private static void writeParticles() {
        // One take per period; every per-type event carries that second's shared tick and frame
        // counts.
        final var second = ParticleSamples.take();
        for (final var taken : second.types()) {
            final var event = new ParticlesEvent();
            event.type = taken.type();
            event.ticks = second.ticks();
            event.frames = second.frames();
            event.ticked = taken.ticked();
            event.tickTime = taken.tickNanos();
            event.extracted = taken.extracted();
            event.extractTime = taken.extractNanos();
            event.commit();
        }
    }

    private static void writeSounds() {
        EnhancedSoundsEvent.write(SoundSamples.isAvailable(), SoundSamples.take());
    }

    private static void writeBlockQueries() {
        BlockQueriesEvent.write(BlockQuerySamples.take());
    }

    /** Random block sample counts, summed per shell between writes. */
    private static final class SampleTotals {

        // 65 shells of 6 counts each: samples, tail samples, effect blocks, starts, sounds, particles.
        private final long[] totals = new long[390];
        private int ticks;
        private int range;

        /**
         * counts must hold at least 390 entries in shell-major order; fewer throws. Locked against
         * write, which runs on the recorder's periodic thread. The range kept is the last one
         * given.
         */
        synchronized void add(final int range, final int[] counts) {
            for (int i = 0; i < totals.length; i++)
                totals[i] += counts[i];
            this.ticks++;
            this.range = range;
        }

        synchronized void write() {
            // Nothing was added since the last write.
            if (ticks == 0)
                return;

            // Shell 3 reads entries 18 to 23.
            for (int shell = 0; shell < 65; shell++) {
                final var row = shell * 6;

                // Shells with no counts at all are not written.
                boolean any = false;
                for (int field = 0; field < 6; field++)
                    any |= totals[row + field] != 0;
                if (!any)
                    continue;

                final var event = new RandomBlockSamplesEvent();
                event.shell = shell;
                event.ticks = ticks;
                event.range = range;
                event.samples = totals[row];
                event.tailSamples = totals[row + 1];
                event.effectBlocks = totals[row + 2];
                event.starts = totals[row + 3];
                event.sounds = totals[row + 4];
                event.particles = totals[row + 5];
                event.commit();
            }
            // Totals reset only after a write that had ticks.
            Arrays.fill(totals, 0);
            ticks = 0;
        }
    }

    /** Aurora draw figures, averaged over the frames between writes. */
    private static final class AuroraTotals {

        private @Nullable Aurora aurora;
        private int frames;
        private double strength;
        private double pixels;
        private double share;

        /**
         * A frame with a zero total still counts, adding 0 to the share. For example, 1,000 pixels
         * of 2,000,000 adds 0.0005.
         */
        synchronized void add(final Aurora aurora, final float intensity, final double pixels, final int total) {
            this.aurora = aurora;
            ++this.frames;
            this.strength += intensity;
            this.pixels += pixels;
            this.share += total > 0 ? pixels / total : 0;
        }

        /**
         * The shape fields come from the last aurora added; the strength, pixel and share figures
         * are averaged over every frame since the last write.
         */
        synchronized void write() {
            // Nothing was drawn since the last write.
            if (aurora == null || frames == 0)
                return;

            final var event = new AuroraEvent();
            event.frames = frames;
            event.bands = aurora.bands();
            event.distance = aurora.distance();
            event.length = aurora.length();
            event.altitude = aurora.altitude();
            event.height = aurora.height();
            // The heading is stored in radians and written in degrees.
            event.heading = (float) Math.toDegrees(aurora.heading());
            event.strength = (float) (strength / frames);
            event.pixels = pixels / frames;
            event.screenShare = share / frames;
            event.commit();

            aurora = null;
            frames = 0;
            strength = 0;
            pixels = 0;
            share = 0;
        }
    }

    /** Realistic aurora figures, averaged over the frames between writes. */
    private static final class RealisticAuroraTotals {

        private @Nullable RealisticAurora aurora;
        private @Nullable RealisticAurora.Phase phase;
        private @Nullable AuroraQuality quality;
        private int frames;
        private int width;
        private int height;
        private double strength;
        private double rayField;
        private double share;
        private double pixels;

        /** Pixels are counted as {@code marchedShare} times {@code width} times {@code height}. */
        synchronized void add(final RealisticAurora aurora, final RealisticAurora.Moment moment,
                              final AuroraQuality quality, final float intensity, final int width, final int height, final double marchedShare) {
            this.aurora = aurora;
            this.phase = moment.phase();
            this.quality = quality;
            this.width = width;
            this.height = height;
            ++this.frames;
            this.strength += intensity;
            // Each frame's ray field is weighted by its gain before averaging.
            this.rayField += moment.rayField() * moment.gain();
            this.share += marchedShare;
            this.pixels += marchedShare * width * height;
        }

        synchronized void write() {
            // add sets these fields together, so they are either all set or all cleared.
            if (aurora == null || phase == null || quality == null || frames == 0)
                return;

            final var event = new RealisticAuroraEvent();
            event.frames = frames;
            event.activity = aurora.activity().name();
            event.color = aurora.color().name();
            event.phase = phase.name();
            // The arc count is capped at 4.
            event.arcs = Math.min(aurora.arcs().size(), 4);
            event.rayField = (float) (rayField / frames);
            event.quality = quality.name();
            event.fieldSamples = quality.fieldSamples();
            event.width = width;
            event.height = height;
            event.strength = (float) (strength / frames);
            event.marchedShare = share / frames;
            event.pixels = pixels / frames;
            event.commit();

            aurora = null;
            phase = null;
            quality = null;
            frames = 0;
            strength = 0;
            rayField = 0;
            share = 0;
            pixels = 0;
        }
    }
}

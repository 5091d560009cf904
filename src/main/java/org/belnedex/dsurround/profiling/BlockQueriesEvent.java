/*
 * Defines a JFR event holding one second of block scanner, ray trace, random tick and biome query
 * totals, which write fills from a BlockQuerySamples.Second and commits. Each category carries the
 * calls made where it has them, the units those calls handled and their summed nanoseconds, so
 * dividing time by units gives a per-block or per-lookup cost. The totals are reset as they are
 * taken, so consecutive events cover separate seconds.
 */
package org.belnedex.dsurround.profiling;

import jdk.jfr.Category;
import jdk.jfr.Description;
import jdk.jfr.Event;
import jdk.jfr.Label;
import jdk.jfr.Name;
import jdk.jfr.StackTrace;

/**
 * What the mod's block and biome queries cost, per second, every category in one event.
 */
@Name("dsurround.BlockQueries")
@Label("Block Queries")
@Category({"Dynamic Surroundings"})
@Description("What the mod's block and biome queries cost over a second: each kind's count and time, for its time a block or lookup")
@StackTrace(false)
public final class BlockQueriesEvent extends Event {

    // Counts only ticks that read at least one block, since scanned drops ticks reporting zero
    // blocks.
    @Label("Scanner Ticks")
    @Description("Block scanner ticks that read blocks")
    int scannerTicks;
    @Label("Scanner Blocks")
    @Description("Blocks the scanner read from chunk sections, and handed to the effect systems")
    long scannerBlocks;
    @Label("Scanner Time")
    @Description("The scanner's time over those ticks, in nanoseconds")
    long scannerNanos;

    // One per traced calculation; a calculation casting 3 rays through 40 blocks in 2000 ns adds 1
    // here, 3 to rays, 40 to rayBlocks and 2000 to traceNanos.
    @Label("Trace Calculations")
    @Description("Enhanced sound calculations that traced rays")
    int traceCalculations;
    // Kept in its own adder because the ray work's units hold the blocks tested, not the rays
    // cast.
    @Label("Rays")
    @Description("Rays those calculations traced")
    long rays;
    @Label("Ray Blocks")
    @Description("Blocks the rays tested: each block's state, fluid and shape")
    long rayBlocks;
    @Label("Trace Time")
    @Description("The calculations' tracing time, in nanoseconds")
    long traceNanos;

    @Label("Random Ticks")
    @Description("Random block effect ticks")
    int randomTicks;
    @Label("Random Samples")
    @Description("Blocks random block effects sampled through the level")
    long randomSamples;
    @Label("Random Time")
    @Description("Random block effects' time over those ticks, effects and sounds started included, in nanoseconds")
    long randomNanos;

    // Each lookup adds one unit per call, so this is the call count; lookups begun while nothing
    // was recording add nothing.
    @Label("Biome Lookups")
    long biomeLookups;
    @Label("Biome Time")
    @Description("The biome lookups' time, in nanoseconds")
    long biomeNanos;
    @Label("Temperature Lookups")
    long temperatureLookups;
    @Label("Temperature Time")
    @Description("The temperature lookups' time, their biome lookup included, in nanoseconds")
    long temperatureNanos;
    @Label("Precipitation Lookups")
    long precipitationLookups;
    @Label("Precipitation Time")
    @Description("The precipitation lookups' time, their biome lookup included, in nanoseconds")
    long precipitationNanos;

    @Label("Season Temperature Questions")
    @Description("Temperatures asked of the season provider: a seasons mod's, or the level oracle's without one")
    long seasonTemperatureLookups;
    @Label("Season Temperature Time")
    @Description("Their time, in nanoseconds")
    long seasonTemperatureNanos;
    @Label("Season Precipitation Questions")
    @Description("Whether anything falls, and what, asked of the season provider")
    long seasonPrecipitationLookups;
    @Label("Season Precipitation Time")
    @Description("Their time, in nanoseconds")
    long seasonPrecipitationNanos;

    // Call once per second with freshly taken totals, because taking them also resets every
    // counter and a second take would return the next interval.
    static void write(final BlockQuerySamples.Second second) {
        final var event = new BlockQueriesEvent();

        // The tick and calculation counts are narrowed to int, while units and times stay long.
        event.scannerTicks = (int) second.scanner().batches();
        event.scannerBlocks = second.scanner().units();
        event.scannerNanos = second.scanner().nanos();

        event.traceCalculations = (int) second.rays().batches();
        event.rays = second.raysTraced();
        event.rayBlocks = second.rays().units();
        event.traceNanos = second.rays().nanos();

        event.randomTicks = (int) second.random().batches();
        event.randomSamples = second.random().units();
        event.randomNanos = second.random().nanos();

        // Lookup categories copy only units and time, because each call adds exactly one unit and
        // their batch totals would repeat the same number.
        event.biomeLookups = second.biome().units();
        event.biomeNanos = second.biome().nanos();
        event.temperatureLookups = second.temperature().units();
        event.temperatureNanos = second.temperature().nanos();
        event.precipitationLookups = second.precipitation().units();
        event.precipitationNanos = second.precipitation().nanos();

        event.seasonTemperatureLookups = second.seasonTemperature().units();
        event.seasonTemperatureNanos = second.seasonTemperature().nanos();
        event.seasonPrecipitationLookups = second.seasonPrecipitation().units();
        event.seasonPrecipitationNanos = second.seasonPrecipitation().nanos();

        // commit hands the event to JFR, which keeps it only when this event type is enabled in
        // the running recording.
        event.commit();
    }
}

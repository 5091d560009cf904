package org.belnedex.dsurround.lib.scanner;

import it.unimi.dsi.fastutil.longs.LongCollection;
import it.unimi.dsi.fastutil.longs.LongIterator;

import java.util.ArrayDeque;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;

import org.jetbrains.annotations.Nullable;
import org.belnedex.dsurround.Constants;
import org.belnedex.dsurround.lib.random.IRandomizer;

/**
 * Base for scanners that want to do something depending on blocks in a sphere around the scan center. Scanning is
 * time boxed to 1 ms in a tick or 65536 blocks, whichever comes first. The scanning is carried out by a queue of
 * jobs, worked in the order they were queued.
 * <p>
 * Whenever the scan center moves, jobs are added to scan the difference between the new and the old sphere. If
 * doBlockUnscan returns true, a job to unscan the blocks that left the sphere is queued ahead of the scan job.
 * <p>
 * If the pending blocks exceed twice the sphere volume, or the spheres don't overlap, the whole range is rescanned.
 * <p>
 * Chunks that load get a scan job queued; blocks that update are passed on directly.
 */
public abstract class SphereScanner extends Scanner {

    private final ArrayDeque<ScanJob> jobs = new ArrayDeque<>();
    private final ScanStats stats = new ScanStats();

    private long deadline;
    private int blocksLeft;
    private int untilClockCheck;
    private int blocksRead;
    private int sectionsSkipped;

    private int radius;
    private long volume;
    protected @Nullable ScanSphere activeSphere;
    protected @Nullable Level lastWorld = null;

    protected SphereScanner(final ScanContext locus, final String name, final int radius) {
        super(locus, name);
        this.radius = radius;
        this.volume = ScanSphere.volumeOf(radius);
    }

    /**
     * The sphere around the locus scan center, or null when the scan center is outside of the allowed sections because
     * it is below the bottom or above the top.
     */
    protected @Nullable ScanSphere getSphereFor(final BlockPos pos) {
        // The sphere is kept while any part of it reaches into the allowed Y range. For example,
        // with minY -64, maxY 319 and radius 16, a center at y 335 still qualifies (319 <= 319)
        // but y 336 gives null.
        if (pos.getY() - this.radius <= this.locus.getMaxY() && pos.getY() + this.radius >= this.locus.getMinY())
            return ScanSphere.around(pos, this.radius);
        else
            return null;
    }

    protected void setRange(final int radius) {
        // Only an actual change of radius recomputes the volume and throws away the queue. The
        // volume is set before the reset so later backlog checks use the new size.
        if (this.radius != radius) {
            this.radius = radius;
            this.volume = ScanSphere.volumeOf(radius);
            resetFullScan();
        }
    }

    /**
     * Number of blocks in the scan sphere.
     */
    public long getVolume() {
        return this.volume;
    }

    /**
     * Whether the block is inside the scan sphere around the locus. Shorthand for get the active sphere and call
     * contains on it.
     */
    public boolean isInRange(final BlockPos pos) {
        final ScanSphere sphere = this.activeSphere;
        return sphere != null && sphere.contains(pos);
    }

    /**
     * Empties the queue and queues a full scan of the sphere around the locus scan center.
     */
    public void resetFullScan() {
        this.stats.countReset();
        startFullScan();
    }

    /**
     * Like resetFullScan, but counted as a rescan rather than as an explicit reset.
     */
    protected final void rescan() {
        this.stats.countRescan();
        startFullScan();
    }

    private void startFullScan() {
        // Recording the world here keeps tick from treating the same world as new and resetting
        // again.
        this.lastWorld = this.locus.getWorld();
        this.activeSphere = getSphereFor(this.locus.getScanCenter());

        // Pending difference and column jobs belong to the old range, so they are dropped before
        // the full job. With no sphere the queue stays empty.
        this.jobs.clear();
        if (this.activeSphere != null)
            queue(ScanJob.full(this.activeSphere, this.locus.getMinY(), this.locus.getMaxY()));
    }

    private void queue(final ScanJob job) {
        // Jobs with nothing to visit never enter the queue, so getPendingJobs reaches zero once
        // the work is done.
        if (!job.isDone())
            this.jobs.add(job);
    }

    public ScanStats getStats() {
        return this.stats;
    }

    /**
     * Jobs currently waiting, the active job included. Zero once a range has been fully scanned.
     */
    public int getPendingJobs() {
        return this.jobs.size();
    }

    /**
     * Blocks left to visit across all pending jobs. Walks the queue.
     */
    public long getPendingBlocks() {
        long pending = 0;
        for (final ScanJob job : this.jobs)
            pending += job.remaining();
        return pending;
    }

    @Override
    public void tick() {
        final ScanSphere newSphere = getSphereFor(this.locus.getScanCenter());
        // With no sphere the active sphere is cleared. The next valid center then takes the full
        // reset path below.
        if (newSphere == null) {
            this.activeSphere = null;
            this.jobs.clear();
            return;
        }
        final var world = this.locus.getWorld();
        final var old = this.activeSphere;
        // Worlds are compared by identity, so a new world instance always triggers a full reset.
        if (old == null || world != this.lastWorld) {
            // First scan for this world instance.
            this.locus.getLogger().debug("[%s] full range reset", this.name);
            resetFullScan();
        } else if (!newSphere.equals(old)) {
            moveTo(old, newSphere);
        }
        processJobs(world);
    }

    private void moveTo(final ScanSphere old, final ScanSphere moved) {
        if (!old.overlaps(moved)) {
            // The two spheres are disjoint, so scanning the differences would not help. Rescan instead.
            this.locus.getLogger().debug("[%s] no intersection: %s, %s", this.name, old, moved);
            rescan();
            return;
        }
        final int minY = this.locus.getMinY();
        final int maxY = this.locus.getMaxY();
        // The unscan job goes ahead of the scan job, so blocks leaving the range are handled
        // before the new blocks arrive.
        if (doBlockUnscan())
            queue(ScanJob.difference(true, old, moved, minY, maxY));
        queue(ScanJob.difference(false, moved, old, minY, maxY));
        this.activeSphere = moved;

        // When the backlog grows past twice the volume, scanning the whole range is cheaper.
        if (getPendingBlocks() > this.volume * 2L) {
            this.locus.getLogger().debug("[%s] scan backlog exceeds volume; rescanning", this.name);
            rescan();
        }
    }

    private void processJobs(final Level world) {
        final long start = System.nanoTime();
        // A budget of 1,000,000 ns is 1 ms. Both this and the 65536-unit block budget start fresh
        // each tick.
        this.deadline = start + 1000000L;
        this.blocksLeft = 65536;
        // Reading the clock on every visit is costly; sample it only every 256th visit.
        this.untilClockCheck = 256;
        this.blocksRead = 0;
        this.sectionsSkipped = 0;
        while (this.blocksLeft > 0 && !this.jobs.isEmpty()) {
            final ScanJob job = this.jobs.peekFirst();
            runJob(job, world);
            // A job is removed only once it is finished. An unfinished job stays at the head and
            // resumes next tick.
            if (job.isDone())
                this.jobs.pollFirst();
        }
        final long elapsed = System.nanoTime() - start;
        this.stats.record(elapsed, this.blocksRead, this.sectionsSkipped);
        onTickWorked(elapsed, this.blocksRead);
    }

    /**
     * Called after each tick's scanning with the time spent and the blocks read.
     */
    protected void onTickWorked(final long nanos, final int blocksRead) {
    }

    /**
     * Spends one unit of the tick budget: a block visit or the skip of an empty section. Reads the clock only every
     * 256th time.
     */
    private void spend() {
        this.blocksLeft--;
        if (--this.untilClockCheck == 0) {
            this.untilClockCheck = 256;
            // Because the clock is sampled only every 256 units, a tick can run up to 255 units
            // past the deadline.
            if (System.nanoTime() >= this.deadline)
                // Out of time: end this tick's work.
                this.blocksLeft = 0;
        }
    }

    private void runJob(final ScanJob job, final Level world) {
        final var pos = workingPos;
        // The sphere cannot change while jobs run, so it is read once.
        final var inScan = this.activeSphere;
        while (this.blocksLeft > 0 && !job.isDone()) {
            final var section = getSection(world, job.currentSection());
            // A skipped section costs one budget unit, the same as one block.
            if (section == null || section.hasOnlyAir()) {
                // Unloaded or all-air sections hold nothing to scan; skip them whole.
                job.finishSection();
                spend();
                this.sectionsSkipped++;
                continue;
            }
            while (this.blocksLeft > 0) {
                // A false result means this section has been swept; the job then moves on to its
                // next section.
                if (!job.next(pos)) {
                    job.finishSection();
                    break;
                }
                spend();
                this.blocksRead++;
                // Scan jobs report only blocks inside the current sphere. Unscan jobs report every
                // position they visit.
                if (!job.isUnscan() && (inScan == null || !inScan.contains(pos)))
                    // A Y sweep column reaches outside of the sphere
                    continue;
                // Masking with 15 gives the 0 to 15 coordinate within the section, and it also
                // works for negative positions: -1 & 15 = 15.
                final var state = section.getBlockState(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15);
                if (job.isUnscan())
                    unscanBlock(world, state, pos);
                else
                    scanBlock(world, state, pos);
            }
        }
    }

    /**
     * Looks up the section without loading its chunk. Null when the chunk isn't loaded or the section index is out of
     * range.
     */
    private static @Nullable LevelChunkSection getSection(final Level world, final long sectionPos) {
        final LevelChunk chunk = world.getChunkSource().getChunkNow(SectionPos.x(sectionPos), SectionPos.z(sectionPos));
        if (chunk == null)
            return null;
        // Sections above or below the world's range give an index outside the array and are
        // treated as unloaded.
        final int index = world.getSectionIndexFromSectionY(SectionPos.y(sectionPos));
        final var sections = chunk.getSections();
        return index >= 0 && index < sections.length ? sections[index] : null;
    }

    /**
     * If true, blocks that leave the scan sphere are passed to blockUnscan.
     */
    public boolean doBlockUnscan() {
        return false;
    }

    /**
     * Called for a block that has left the scan sphere.
     */
    public void blockUnscan(final Level world, final BlockState blockState, final BlockPos blockPos, final IRandomizer rand) {
    }

    protected final void unscanBlock(final Level world, final BlockState blockState, final BlockPos blockPos) {
        // Ignored blocks never reach blockUnscan. A throw from a subclass is passed to
        // onBlockError, so one block cannot end the tick's scan.
        if (!Constants.BLOCKS_TO_IGNORE.contains(blockState.getBlock()))
            try {
                blockUnscan(world, blockState, blockPos, this.random);
            } catch (final Throwable t) {
                onBlockError(t, "blockUnscan", blockState, blockPos);
            }
    }

    /**
     * Queues a scan of the columns of a newly loaded chunk, widened by one block on each side, within the current
     * sphere.
     */
    public void onChunkLoaded(final Level world, final ChunkPos chunkPos) {
        final var inRange = this.activeSphere;
        // Loads reported for any other world than the one scanned are ignored.
        if (inRange == null || world != this.lastWorld)
            // A new world arrives with a rescan, which covers this chunk anyway.
            return;
        queue(ScanJob.column(inRange, this.locus.getMinY(), this.locus.getMaxY(),
                chunkPos.getMinBlockX() - 1, chunkPos.getMaxBlockX() + 1,
                chunkPos.getMinBlockZ() - 1, chunkPos.getMaxBlockZ() + 1));
    }

    /**
     * Passes blocks that have recently updated and lie inside the scan sphere to updateBlock.
     */
    public void onBlockUpdates(final LongCollection blockPos) {
        final var inRange = this.activeSphere;
        if (blockPos.isEmpty() || inRange == null)
            return;
        final var world = this.locus.getWorld();
        final var pos = new BlockPos.MutableBlockPos();
        final LongIterator updates = blockPos.iterator();
        while (updates.hasNext()) {
            // Each entry is unpacked from the packed long form of a BlockPos.
            pos.set(updates.nextLong());
            if (inRange.contains(pos))
                updateBlock(world, world.getBlockState(pos), pos);
        }
    }
}

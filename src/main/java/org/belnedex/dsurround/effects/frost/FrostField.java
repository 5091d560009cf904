package org.belnedex.dsurround.effects.frost;

import it.unimi.dsi.fastutil.longs.Long2FloatMap;
import it.unimi.dsi.fastutil.longs.Long2FloatOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunkSection;

/**
 * The frosted faces around the player, found section by section with {@link FrostFaces#facesOf} and kept until their
 * section leaves the range or changes. Each update eases every face's shown frost toward its target.
 */
public final class FrostField {

    /** How far from the player, in blocks, sections are scanned: the distance frost is drawn to. */
    static final int RANGE = 32;
    /** Fraction of the gap between a face's shown frost and its target closed each tick: half in about 7 seconds. */
    static final float EASE_PER_TICK = 0.005F;
    /** How far a block change reaches: the face's front cell and the edge's growth into neighbours. */
    private static final int CHANGE_REACH = (int) FrostFaces.EDGE_REACH + 1;

    /** The frost a face heads for. */
    @FunctionalInterface
    public interface FrostTarget {
        float target(FrostFace face);
    }

    /** The faces of each scanned section, by packed section position. */
    private final Long2ObjectMap<List<FrostFace>> sections = new Long2ObjectOpenHashMap<>();
    /** Scanned sections to scan again. */
    private final LongSet stale = new LongOpenHashSet();

    /**
     * Scans the sections within {@link #RANGE} of the player's block that are new or changed, drops those out of
     * range, then sets each face's target and eases its shown frost toward it.
     */
    public void update(final ClientLevel level, final IFrostWorld world, final int x, final int y, final int z, final FrostTarget target) {
        final int minX = SectionPos.blockToSectionCoord(x - RANGE);
        final int maxX = SectionPos.blockToSectionCoord(x + RANGE);
        final int minY = Math.max(level.getMinSectionY(), SectionPos.blockToSectionCoord(y - RANGE));
        final int maxY = Math.min(level.getMaxSectionY(), SectionPos.blockToSectionCoord(y + RANGE));
        final int minZ = SectionPos.blockToSectionCoord(z - RANGE);
        final int maxZ = SectionPos.blockToSectionCoord(z + RANGE);

        this.sections.keySet().removeIf(section -> SectionPos.x(section) < minX || SectionPos.x(section) > maxX
                || SectionPos.y(section) < minY || SectionPos.y(section) > maxY
                || SectionPos.z(section) < minZ || SectionPos.z(section) > maxZ);
        for (int sx = minX; sx <= maxX; sx++) {
            for (int sz = minZ; sz <= maxZ; sz++) {
                if (!level.hasChunk(sx, sz))
                    continue;
                for (int sy = minY; sy <= maxY; sy++) {
                    final long section = SectionPos.asLong(sx, sy, sz);
                    if (!this.sections.containsKey(section) || this.stale.contains(section))
                        this.sections.put(section, scan(level, world, sx, sy, sz, this.sections.get(section)));
                }
            }
        }
        this.stale.clear();

        forEachFace(face -> {
            face.target = target.target(face);
            face.shown += (face.target - face.shown) * EASE_PER_TICK;
        });
    }

    /** The faces of one section; a face found again keeps the frost it showed. */
    private static List<FrostFace> scan(final ClientLevel level, final IFrostWorld world, final int sx, final int sy, final int sz,
                                        final List<FrostFace> old) {
        final LevelChunkSection blocks = level.getChunk(sx, sz).getSection(level.getSectionIndexFromSectionY(sy));
        final List<FrostFace> faces = new ArrayList<>();
        if (blocks.hasOnlyAir())
            return faces;
        final Long2FloatMap shown = new Long2FloatOpenHashMap();
        if (old != null)
            old.forEach(face -> shown.put(face.key(), face.shown));
        final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int ly = 0; ly < 16; ly++) {
            for (int lz = 0; lz < 16; lz++) {
                for (int lx = 0; lx < 16; lx++) {
                    final BlockState state = blocks.getBlockState(lx, ly, lz);
                    if (!world.frosts(state))
                        continue;
                    pos.set(SectionPos.sectionToBlockCoord(sx, lx), SectionPos.sectionToBlockCoord(sy, ly), SectionPos.sectionToBlockCoord(sz, lz));
                    FrostFaces.facesOf(world, pos, state, face -> {
                        face.shown = shown.getOrDefault(face.key(), 0.0F);
                        faces.add(face);
                    });
                }
            }
        }
        return faces;
    }

    public void forEachFace(final Consumer<FrostFace> action) {
        for (final List<FrostFace> faces : this.sections.values())
            faces.forEach(action);
    }

    public int faceCount() {
        int count = 0;
        for (final List<FrostFace> faces : this.sections.values())
            count += faces.size();
        return count;
    }

    /** Sections holding at least one face. */
    public int sectionCount() {
        int count = 0;
        for (final List<FrostFace> faces : this.sections.values())
            if (!faces.isEmpty())
                count++;
        return count;
    }

    /** A block changed: its faces and those of its neighbours that reach it are found again. */
    public void blockChanged(final int x, final int y, final int z) {
        markStale(x - CHANGE_REACH, y - CHANGE_REACH, z - CHANGE_REACH, x + CHANGE_REACH, y + CHANGE_REACH, z + CHANGE_REACH);
    }

    /** A section's light changed: its faces and those in front of it are found again. */
    public void lightChanged(final int sx, final int sy, final int sz) {
        for (int x = sx - 1; x <= sx + 1; x++)
            for (int z = sz - 1; z <= sz + 1; z++)
                this.stale.add(SectionPos.asLong(x, sy, z));
    }

    /** A chunk arrived: its faces and those of its neighbours facing it are found again. */
    public void chunkChanged(final int chunkX, final int chunkZ) {
        this.sections.keySet().forEach(section -> {
            if (Math.abs(SectionPos.x(section) - chunkX) <= 1 && Math.abs(SectionPos.z(section) - chunkZ) <= 1)
                this.stale.add(section);
        });
    }

    public void clear() {
        this.sections.clear();
        this.stale.clear();
    }

    private void markStale(final int minX, final int minY, final int minZ, final int maxX, final int maxY, final int maxZ) {
        for (int sx = SectionPos.blockToSectionCoord(minX); sx <= SectionPos.blockToSectionCoord(maxX); sx++)
            for (int sy = SectionPos.blockToSectionCoord(minY); sy <= SectionPos.blockToSectionCoord(maxY); sy++)
                for (int sz = SectionPos.blockToSectionCoord(minZ); sz <= SectionPos.blockToSectionCoord(maxZ); sz++)
                    this.stale.add(SectionPos.asLong(sx, sy, sz));
    }
}

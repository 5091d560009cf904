package org.belnedex.dsurround.effects.actors;

import it.unimi.dsi.fastutil.longs.Long2ByteOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2DoubleOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayList;

import java.util.PriorityQueue;

import net.minecraft.core.BlockPos;

import org.jetbrains.annotations.Nullable;

/// Route finding for apparitions: an A* search in eight directions over standable positions, able to
/// climb one block and drop a few. Every step up costs a little more than the level walk, so the search
/// prefers level ground. The search ends once the route is beside the target.
public final class ApparitionRoute {

   /// How many blocks a single step may climb.
   static final int CLIMB = 1;
   /// How many blocks a single step may drop.
   static final int DROP = 3;
   /// How many positions the search expands before giving up.
   static final int MAX_NODES = 3_000;

   private static final int ARRIVE = 1;
   private static final int ARRIVE_Y = 2;
   private static final double DIAGONAL = Math.sqrt(2);
   private static final double CLIMB_COST = 0.5;

   private static final int[][] DIRECTIONS = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}, {1, 1}, {1, -1}, {-1, 1}, {-1, -1}};

   /// Whether the position at these block coordinates can be stood on.
   @FunctionalInterface
   public interface Footing {
      boolean standable(int x, int y, int z);
   }

   private record Open(long pos, double f) {
   }

   private ApparitionRoute() {
   }

   /// The positions to walk through, first step first, or null if no route was found within
   /// `MAX_NODES` expanded positions. An empty route means the start is already beside the target.
   public static long @Nullable [] find(final Footing footing, final BlockPos from, final BlockPos to) {
      return find(footing, from, to, MAX_NODES);
   }

   static long @Nullable [] find(final Footing footing, final BlockPos from, final BlockPos to, final int maxNodes) {
      // Each position's footing is asked for at most once.
      final var known = new Long2ByteOpenHashMap();
      final Footing standable = (x, y, z) -> {
         final long pos = BlockPos.asLong(x, y, z);
         byte value = known.getOrDefault(pos, (byte) -1);
         if (value < 0) {
            value = (byte) (footing.standable(x, y, z) ? 1 : 0);
            known.put(pos, value);
         }
         return value == 1;
      };

      final long start = from.asLong();
      // This check runs before any search state is built, so a start beside the target costs no
      // footing queries.
      if (arrived(from.getX(), from.getY(), from.getZ(), to)) {
         return new long[0];
      }

      final var cost = new Long2DoubleOpenHashMap();
      // Unreached positions read as infinitely costly, so any real cost beats them.
      cost.defaultReturnValue(Double.MAX_VALUE);
      final var cameFrom = new Long2LongOpenHashMap();
      final var open = new PriorityQueue<Open>((a, b) -> Double.compare(a.f(), b.f()));

      cost.put(start, 0D);
      open.add(new Open(start, heuristic(from.getX(), from.getY(), from.getZ(), to)));

      var looked = 0;
      while (!open.isEmpty() && looked < maxNodes) {
         final var node = open.poll();
         final long pos = node.pos();
         final int x = BlockPos.getX(pos);
         final int y = BlockPos.getY(pos);
         final int z = BlockPos.getZ(pos);

         // A cheaper way here has been found since this entry was queued.
         if (node.f() > cost.get(pos) + heuristic(x, y, z, to) + 1e-9) {
            continue;
         }
         // Counted only after the stale check, so skipped duplicates use none of the node budget.
         looked++;

         if (arrived(x, y, z, to)) {
            return route(cameFrom, start, pos);
         }

         final double here = cost.get(pos);
         for (final var d : DIRECTIONS) {
            final int nx = x + d[0];
            final int nz = z + d[1];
            // Climb and drop are measured from the current height, so a route can rise one block
            // per step.
            final int ny = step(standable, nx, y, nz);
            if (ny == Integer.MIN_VALUE) {
               continue;
            }
            // No cutting corners: a diagonal step needs both straight neighbours passable.
            final boolean diagonal = d[0] != 0 && d[1] != 0;
            // The corner columns are tested with step at the current height, so they may sit
            // higher or lower than the target column.
            if (diagonal
                  && (step(standable, x + d[0], y, z) == Integer.MIN_VALUE || step(standable, x, y, z + d[1]) == Integer.MIN_VALUE)) {
               continue;
            }

            // A straight step costs 1 and a diagonal about 1.414. A climb adds 0.5, while a drop
            // adds nothing.
            final double next = here + (diagonal ? DIAGONAL : 1D) + (ny > y ? CLIMB_COST : 0D);
            final long key = BlockPos.asLong(nx, ny, nz);
            if (next < cost.get(key)) {
               cost.put(key, next);
               cameFrom.put(key, pos);
               open.add(new Open(key, next + heuristic(nx, ny, nz, to)));
            }
         }
      }

      return null;
   }

   /// The height a step into this column lands at: level if standable, else up to `CLIMB` blocks up,
   /// else the shallowest drop of up to `DROP` blocks; `Integer.MIN_VALUE` if none.
   static int step(final Footing footing, final int x, final int y, final int z) {
      if (footing.standable(x, y, z)) {
         return y;
      }
      for (int up = 1; up <= CLIMB; up++) {
         if (footing.standable(x, y + up, z)) {
            // A climb is preferred over any drop, and the shallowest drop over deeper ones.
            return y + up;
         }
      }
      for (int down = 1; down <= DROP; down++) {
         if (footing.standable(x, y - down, z)) {
            return y - down;
         }
      }
      return Integer.MIN_VALUE;
   }

   /// Within one block of the target horizontally and two vertically.
   private static boolean arrived(final int x, final int y, final int z, final BlockPos to) {
      // The arrival box is 3 by 3 columns and 5 blocks tall around the target.
      return Math.abs(x - to.getX()) <= ARRIVE && Math.abs(z - to.getZ()) <= ARRIVE && Math.abs(y - to.getY()) <= ARRIVE_Y;
   }

   /// Octile distance plus a tenth of the height difference.
   private static double heuristic(final int x, final int y, final int z, final BlockPos to) {
      final int dx = Math.abs(x - to.getX());
      final int dz = Math.abs(z - to.getZ());
      // For dx = 3, dz = 1 and a height gap of 2, this gives 3 + 0.414 + 0.2 = 3.614.
      return Math.max(dx, dz) + (DIAGONAL - 1D) * Math.min(dx, dz) + 0.1D * Math.abs(y - to.getY());
   }

   private static long[] route(final Long2LongOpenHashMap cameFrom, final long start, final long end) {
      final var steps = new LongArrayList();
      // The walk runs back from the end, including the end and excluding the start. Every position
      // but the start has a cameFrom entry.
      for (long pos = end; pos != start; pos = cameFrom.get(pos)) {
         steps.add(pos);
      }
      final var result = new long[steps.size()];
      for (int i = 0; i < result.length; i++) {
         // Steps were gathered end first; reversing puts the first step at index 0.
         result[i] = steps.getLong(result.length - 1 - i);
      }
      return result;
   }
}

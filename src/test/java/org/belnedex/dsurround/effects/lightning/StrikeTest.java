/*
 * Checks that BoltShape depends only on its seed: the same seed gives the same bolt and a
 * different seed gives a different one. It also checks where the trunk starts and ends and that
 * every branch keeps falling and stops at the ground. A last test shows how a ground strike and a
 * cloud strike differ in their bolt shape and cloud glow. Bolts are compared by flattening every
 * station of every channel into one list.
 */
package org.belnedex.dsurround.effects.lightning;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/// A bolt's shape follows from its seed and lands on its foot; the kinds differ in their bolt and how the cloud lights.
class StrikeTest {

    @Test
    void sameSeedGivesSameBolt() {
        // Two bolts built from the same seed must give equal flattened lists, which means the same
        // geometry and the same timing.
        assertEquals(stations(new BoltShape(42L, 120.0f)), stations(new BoltShape(42L, 120.0f)));
        assertFalse(stations(new BoltShape(42L, 120.0f)).equals(stations(new BoltShape(43L, 120.0f))));
    }

    @Test
    void trunkRunsFromTheCloudBaseToTheFoot() {
        // The test takes the first channel as the trunk, which has depth 0.
        final var trunk = new BoltShape(7L, 120.0f).channels().iterator().next();
        final int foot = trunk.size() - 1;
        assertEquals(0, trunk.depth());
        // The trunk starts straight above the foot at the height the shape was given (120) and
        // ends at the origin, each within 1e-4.
        assertArrayEquals(new float[]{0.0f, 120.0f, 0.0f}, new float[]{trunk.x(0), trunk.y(0), trunk.z(0)}, 1.0e-4f);
        assertArrayEquals(new float[]{0.0f, 0.0f, 0.0f}, new float[]{trunk.x(foot), trunk.y(foot), trunk.z(foot)}, 1.0e-4f);
        // The leader reaches the foot exactly after LEADER_TICKS.
        assertEquals(BoltShape.LEADER_TICKS, trunk.arrival()[foot], 1.0e-4f);
    }

    @Test
    void branchesEndWhereTheyReachTheGround() {
        // Each of 200 seeds is built with a low height of 10.
        for (long seed = 0; seed < 200; seed++)
            for (final var channel : new BoltShape(seed, 10.0f).channels())
                for (int i = 1; i < channel.size() && channel.depth() > 0; i++) {
                    // Each station of a branch lies lower than the one before it and never below
                    // zero.
                    assertTrue(channel.y(i) >= 0.0f && channel.y(i) < channel.y(i - 1), "seed " + seed);
                    // No station is left unset at the foot.
                    assertFalse(channel.x(i) == 0.0f && channel.z(i) == 0.0f, "seed " + seed);
                }
    }

    @Test
    void kindsDifferInBoltAndCloud() {
        // The two strikes differ only in their kind and their y argument (64 for the ground
        // strike, 184 for the cloud strike).
        final var ground = new Strike(Strike.Kind.GROUND, 0, 64, 0, 120.0f, 0, 10.0f, 5L);
        final var cloud = new Strike(Strike.Kind.CLOUD, 0, 184, 0, 120.0f, 0, 10.0f, 5L);
        assertNotNull(ground.shape());
        assertNull(cloud.shape());
        // A bolt's cloud waits for the leader to reach the ground; a flash in the cloud lights it at once.
        assertEquals(0.0f, ground.glowBrightness(0, 0.5f));
        assertTrue(cloud.glowBrightness(0, 0.5f) > 0.0f);
        // The ground strike's glow sits at y 120, while the cloud strike's glow sits at y 0.
        assertEquals(120.0f, ground.glow().y(0));
        assertEquals(0.0f, cloud.glow().y(0));
        // An age of 100.0 is taken to be past the end of both strikes.
        assertTrue(ground.isDone(ground.age(100.0)) && cloud.isDone(cloud.age(100.0)));
    }

    /**
     * For each channel in order, adds x, y, z and the arrival time of every station, so both
     * geometry and timing affect equality.
     */
    private static List<Float> stations(final BoltShape shape) {
        final List<Float> all = new ArrayList<>();
        for (final var channel : shape.channels())
            for (int i = 0; i < channel.size(); i++) {
                all.add(channel.x(i));
                all.add(channel.y(i));
                all.add(channel.z(i));
                all.add(channel.arrival()[i]);
            }
        return all;
    }
}

package org.belnedex.dsurround.processing.fog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.renderer.fog.FogData;

import org.junit.jupiter.api.Test;

import org.belnedex.dsurround.Configuration;

/// Thickening pulls the fog in and never pushes it out; fog stretched past the render distance stays within the game's.
class FogRangeTest {

    private static FogData fog(final float start, final float end, final float sky, final float renderDistance) {
        final var data = new FogData();
        data.environmentalStart = start;
        data.environmentalEnd = end;
        data.skyEnd = sky;
        data.cloudEnd = sky;
        data.renderDistanceEnd = renderDistance;
        return data;
    }

    @Test
    void thickenPullsInButNeverOut() {
        final var calculator = new VanillaFogRangeCalculator("test", new Configuration.FogOptions());

        final var open = calculator.thicken(fog(96, 128, 128, 128), 128, 0.85F, 2);
        assertEquals(19.2F, open.environmentalEnd, 1e-3F);
        assertTrue(open.environmentalStart >= 2 && open.environmentalStart <= open.environmentalEnd);
        assertEquals(open.environmentalEnd, open.skyEnd);

        // A fog already closer than the dust's (under water, say) is left where it is.
        final var close = calculator.thicken(fog(0, 8, 8, 128), 128, 0.85F, 2);
        assertEquals(0, close.environmentalStart);
        assertEquals(8, close.environmentalEnd);
    }

    @Test
    void extendedFogStretchesOursWithinTheTarget() {
        // The game's fog reaches 400 blocks though 128 are drawn; the fog given for 128 ends there, ours at 60.
        final var target = fog(300, 400, 400, 400);
        ExtendedViewFog.apply(target, fog(96, 128, 128, 400), fog(30, 60, 60, 400), 128);

        assertTrue(target.environmentalEnd > 60 && target.environmentalEnd <= 400, "end " + target.environmentalEnd);
        assertTrue(target.environmentalStart <= target.environmentalEnd);
        assertTrue(target.skyEnd <= 128);
    }
}

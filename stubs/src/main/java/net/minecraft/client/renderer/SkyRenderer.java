// Stand-in for the game's SkyRenderer: the sky's colour from the time of day and the rain, and the colour the sun
// gives the sky around it near the horizon at sunrise and sunset; both noted in the frame log as a [sky] line.
package net.minecraft.client.renderer;

import com.mojang.renderpearl.api.commands.FrameLog;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;
import org.joml.Vector3fc;

public class SkyRenderer {
    /// How far from the horizon, in the sine of the sun's height, the sun colours the sky around it.
    private static final float SUNSET_REACH = 0.4F;

    /// The sine of the sun's height over the horizon: 1 at day time 6000, -1 at 18000.
    public static float sunHeight(final ClientLevel level, final float partialTick) {
        return Mth.cos((float) ((level.getDayTime() % 24000L + partialTick) / 24000.0 - 0.25) * Mth.TWO_PI);
    }

    /// Blue by day, dark at night, dimmer in rain.
    public Vector3f getSkyColor(final ClientLevel level, final float partialTick) {
        final float daylight = Mth.clamp(sunHeight(level, partialTick) * 2.0F + 0.5F, 0.0F, 1.0F);
        final float rainBrightness = 1.0F - level.getRainLevel(partialTick);
        return new Vector3f(0.47F, 0.65F, 1.0F).mul(daylight * (0.4F + 0.6F * rainBrightness));
    }

    /// Red to orange, yellower the higher the sun, most opaque with the sun on the horizon; null away from it.
    public float @Nullable [] getSunriseOrSunsetColor(final ClientLevel level, final float partialTick) {
        final float height = sunHeight(level, partialTick);
        if (Math.abs(height) >= SUNSET_REACH)
            return null;
        final float nearness = 1.0F - Math.abs(height) / SUNSET_REACH;
        return new float[]{1.0F, 0.35F + 0.45F * (height + SUNSET_REACH) / (2.0F * SUNSET_REACH), 0.2F, nearness * nearness};
    }

    /// Notes the frame's sky colours.
    static void note(final Vector3fc sky, final float @Nullable [] sunset) {
        FrameLog.note("[sky] color %.3f %.3f %.3f sunset %s".formatted(sky.x(), sky.y(), sky.z(),
                sunset == null ? "none" : "%.3f %.3f %.3f %.3f".formatted(sunset[0], sunset[1], sunset[2], sunset[3])));
    }
}

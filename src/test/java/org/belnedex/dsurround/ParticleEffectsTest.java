package org.belnedex.dsurround;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import dev.architectury.event.events.client.ClientTickEvent;

import net.minecraft.client.particle.Particle;
import net.minecraft.core.particles.ParticleTypes;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import org.belnedex.dsurround.runtime.weather.SceneWind;

/// Particle effects in the played game: fireflies at a firefly bush at night, a firespout's flames and sparks drawn
/// with their streaks, point lights and soft pipelines, a smoke puff carried by a storm's wind, and ripples where a
/// waterspout's spray lands; the hooks behind them applied.
class ParticleEffectsTest {

    static {
        System.setProperty("dsurround.debug", "true");
    }

    @Test
    void firefliesFlamesWindAndSprayRipples(@TempDir final Path gameDir) throws Exception {
        // At game time 100 a smoke puff is made in the open; 10 ticks on, how far it went and the wind there.
        final List<double[]> drift = new ArrayList<>();
        final Particle[] smoke = new Particle[1];
        ClientTickEvent.CLIENT_POST.register(minecraft -> {
            if (minecraft.level == null)
                return;
            final long time = minecraft.level.getGameTime();
            if (time == 100)
                smoke[0] = minecraft.particleEngine.createParticle(ParticleTypes.SMOKE, 10.5, 70.0, 10.5, 0.0, 0.0, 0.0);
            else if (time == 110)
                drift.add(new double[]{coordinate(smoke[0], "x") - 10.5, coordinate(smoke[0], "z") - 10.5, SceneWind.x(10.5, 10.5),
                        SceneWind.z(10.5, 10.5)});
        });
        final List<String> script = new ArrayList<>(List.of("weather thunder", "tick 90",
                "fill -30 63 -30 30 63 30 minecraft:lava", "block 3 64 3 minecraft:firefly_bush", "time 18000", "/dsactor firespout 7", "tick 40",
                "particles"));
        // A frame every few ticks, so some firefly is lit in one of them.
        for (int i = 0; i < 8; i++)
            script.addAll(List.of("tick 7", "frame"));
        script.addAll(List.of("fill -40 63 -40 40 63 40 minecraft:water", "/dsactor waterspout 3"));
        // The spray lands now and then; its rings are looked for a few times.
        for (int i = 0; i < 8; i++)
            script.addAll(List.of("tick 10", "particles"));
        script.add("exit");
        final var out = GameRun.play(gameDir, List.of(), script.toArray(String[]::new));

        for (final String hook : List.of("WIND_BLOWN_PARTICLES", "FIREFLY_BUSHES", "SPRAY_RIPPLES"))
            assertTrue(out.contains("[dsurround] DEBUG Optional hook " + hook + ": APPLIED"), out);
        assertTrue(!out.contains(": MISSING"), out);
        assertTrue(out.contains("[particles] org.belnedex.dsurround.effects.particles.FireflyParticle "), out);
        assertTrue(out.contains("[particles] org.belnedex.dsurround.effects.particles.FlameSpark "), out);
        assertTrue(out.contains(" streaks -> Main / Color: dsurround:pipeline/soft_flame, 1 draw"), out);
        assertTrue(out.contains("[frame] Particles -> Main / Color: dsurround:pipeline/soft_flame"), out);
        assertTrue(out.contains(" point lights -> Main / Color: dsurround:pipeline/point_light, 1 draw"), out);
        assertTrue(out.contains("[frame] Copy -> dsurround scene depth: copy of Main / Depth"), out);
        assertTrue(out.contains("[particles] org.belnedex.dsurround.effects.WaterRippleHandler$Ring "), out);
        // The puff went the way the wind blows, about ten ticks of it.
        final double[] moved = drift.getFirst();
        final double wind = Math.hypot(moved[2], moved[3]);
        assertTrue(wind > 0.0, () -> "no wind: " + out);
        assertTrue((moved[0] * moved[2] + moved[1] * moved[3]) / wind > 5.0 * wind, () -> "moved " + moved[0] + ", " + moved[1] + " in wind " + moved[2] + ", " + moved[3]);
    }

    private static double coordinate(final Particle particle, final String name) {
        try {
            final var field = Particle.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.getDouble(particle);
        } catch (final ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}

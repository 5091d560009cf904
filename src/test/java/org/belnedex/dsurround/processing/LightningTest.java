package org.belnedex.dsurround.processing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import org.belnedex.dsurround.GameRun;
import org.belnedex.dsurround.effects.clouds.CloudLights;
import org.belnedex.dsurround.effects.lightning.Strike;
import org.belnedex.dsurround.eventing.IClientTickEnd;
import org.belnedex.dsurround.eventing.IWorldRender;
import org.belnedex.dsurround.lib.di.ContainerManager;
import org.belnedex.dsurround.mixinutils.OptionalHook;

/// In a thunderstorm, a bolt the level receives is drawn as the mod's branching bolt in place of vanilla's and lights
/// the dynamic clouds above it; once it is over nothing is drawn, and a strike asked for lands near the player.
class LightningTest {

    private static final String MOD_BOLT = "dsurround:pipeline/lightning_channels";
    private static final String VANILLA_BOLT = "minecraft:pipeline/lightning";

    @Test
    void boltIsTheModsAndLightsTheClouds(@TempDir final Path gameDir) throws Exception {
        // Each frame: the cloud lights offered, as horizontal distance from the camera and height above it.
        final List<List<float[]>> lights = new ArrayList<>();
        final List<Boolean> lit = new ArrayList<>();
        final List<Boolean> struck = new ArrayList<>();
        IWorldRender.EVENT.register(() -> {
            final var minecraft = Minecraft.getInstance();
            final var camera = minecraft.gameRenderer.mainCamera().position();
            final var offered = new CloudLights();
            ContainerManager.resolve(LightningHandler.class).offerLights(offered,
                    minecraft.getDeltaTracker().getGameTimeDeltaPartialTick(false), camera.x, camera.y, camera.z);
            final List<float[]> frame = new ArrayList<>();
            for (int i = 0; i < offered.count(); i++)
                frame.add(new float[]{(float) Math.hypot(offered.x(i), offered.z(i)), offered.y(i)});
            lights.add(frame);
            lit.add(ContainerManager.resolve(CloudHandler.class).isLit());
        });
        IClientTickEnd.EVENT.register(client -> {
            if (client.level.getGameTime() == 62)
                struck.add(ContainerManager.resolve(LightningHandler.class).strikeNow(Strike.Kind.GROUND));
        });

        final var out = GameRun.play(gameDir, List.of(), "weather thunder", "tick 20", "lightning 10 64 10", "tick 1", "frame",
                "tick 40", "frame", "tick 2", "frame", "exit");

        assertEquals(OptionalHook.Status.APPLIED, OptionalHook.LIGHTNING_BOLTS.status());
        final int first = out.indexOf("[host] game time 21");
        final int second = out.indexOf("[host] game time 61");
        final int third = out.indexOf("[host] game time 63");
        final var bolt = out.substring(first, second);
        assertTrue(bolt.contains(" lightning -> Main / Color: " + MOD_BOLT), out);
        assertFalse(out.contains(VANILLA_BOLT), out);
        // The dynamic clouds are lit by the bolt, so the bolt draws no cloud patches of its own.
        assertFalse(out.contains("lightning_glow"), out);
        assertEquals(List.of(true, true, true), lit);
        assertFalse(lights.get(0).isEmpty());
        // The bolt at 10 64 10 lights the cloud base over it, within the patches' spread.
        assertTrue(lights.get(0).stream().allMatch(light -> light[0] < 14.0F + 24.0F && light[1] > 0.0F), out);

        assertFalse(out.substring(second, third).contains(MOD_BOLT), out);
        assertTrue(lights.get(1).isEmpty());

        assertEquals(List.of(true), struck);
        assertTrue(out.substring(third).contains(MOD_BOLT), out);
        assertTrue(lights.get(2).stream().allMatch(light -> light[0] < LightningHandler.MAX_REACH + 24.0F), out);
        assertFalse(lights.get(2).isEmpty());
    }
}

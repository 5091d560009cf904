// Stand-in for the game's global settings uniform: the screen size, glint strength, time and camera position in
// one uniform buffer.
package net.minecraft.client.renderer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.buffers.GpuBuffer;

import net.minecraft.world.phys.Vec3;

public class GlobalSettingsUniform implements AutoCloseable {
    private static final int SIZE = 48;

    private final GpuBuffer buffer = RenderSystem.getDevice().createBuffer(() -> "Global Settings", GpuBuffer.USAGE_UNIFORM | GpuBuffer.USAGE_COPY_DST, SIZE);

    public void update(final int width, final int height, final double glintStrength, final long gameTime, final float partialTick,
            final int menuBlurRadius, final Vec3 cameraPos, final boolean useRgss) {
        final var bytes = ByteBuffer.allocateDirect(SIZE).order(ByteOrder.nativeOrder());
        bytes.putInt(width).putInt(height).putFloat((float) glintStrength).putFloat((gameTime % 24000L + partialTick) / 24000.0F);
        bytes.putInt(menuBlurRadius).putInt(useRgss ? 1 : 0).putInt(0).putInt(0);
        bytes.putFloat((float) cameraPos.x).putFloat((float) cameraPos.y).putFloat((float) cameraPos.z).putFloat(0.0F);
        RenderSystem.getDevice().createCommandEncoder().writeToBuffer(this.buffer.slice(), bytes.flip());
    }

    @Override
    public void close() {
        this.buffer.close();
    }
}

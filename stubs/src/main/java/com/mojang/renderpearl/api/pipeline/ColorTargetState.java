// Stand-in for the render device's colour target state: how a pipeline blends into its colour target, the target's
// format and which channels it writes.
package com.mojang.renderpearl.api.pipeline;

import java.util.Optional;

import com.mojang.renderpearl.api.GpuFormat;

public record ColorTargetState(Optional<BlendFunction> blend, GpuFormat format, int writeMask) {
    /// Red, green, blue and alpha.
    public static final int WRITE_ALL = 15;
    /// Replaces what an RGBA target holds, writing every channel.
    public static final ColorTargetState DEFAULT = new ColorTargetState(Optional.empty(), GpuFormat.RGBA8_UNORM, WRITE_ALL);

    /// Blends into an RGBA target, writing every channel.
    public ColorTargetState(final BlendFunction blend) {
        this(Optional.of(blend), GpuFormat.RGBA8_UNORM, WRITE_ALL);
    }
}

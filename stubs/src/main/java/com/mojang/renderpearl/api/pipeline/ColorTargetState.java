// Stand-in for the render device's colour target state: how a pipeline blends into its colour target.
package com.mojang.renderpearl.api.pipeline;

public record ColorTargetState(BlendFunction blend) {
}

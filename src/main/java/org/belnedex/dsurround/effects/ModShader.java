package org.belnedex.dsurround.effects;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import org.belnedex.dsurround.lib.compat.IrisCompat;
import org.belnedex.dsurround.lib.logging.IModLog;

/**
 * One of the mod's pipelines: whether it compiled, and its draws run under a fail-safe. A pipeline that doesn't
 * compile, or a draw that fails, is logged once with what it shows and what that costs, and the shader stands down.
 */
public final class ModShader {

    private final RenderPipeline pipeline;
    private final String what;
    private final String consequence;
    private final IModLog logger;
    private final RenderFailSafe failSafe;
    /** Null until the pipeline is first asked for, on the render thread. */
    private Boolean compiled;

    /**
     * @param what        What the shader draws, for the log: "the rainbow".
     * @param consequence What its failure costs, for the log: "rainbows will not be drawn".
     */
    public ModShader(final RenderPipeline pipeline, final String what, final String consequence, final IModLog logger) {
        this.pipeline = pipeline;
        this.what = what;
        this.consequence = consequence;
        this.logger = logger;
        this.failSafe = new RenderFailSafe(what + " (" + consequence + ")", logger);
    }

    public RenderPipeline pipeline() {
        return this.pipeline;
    }

    /** Whether the pipeline compiled and no draw with it has failed. */
    public boolean isAvailable() {
        if (this.compiled == null) {
            final var result = RenderSystem.getDevice().precompilePipeline(this.pipeline);
            this.compiled = result.isValid();
            result.error().ifPresent(error -> this.logger.warn("The shader for %s is unusable (%s: %s); %s",
                    this.what, this.pipeline.getLocation(), error, this.consequence));
        }
        return this.compiled && !this.failSafe.isFailed();
    }

    /** Whether the shader can draw now: it is available and no shader pack replaces the mod's drawing. */
    public boolean isUsable() {
        return isAvailable() && !IrisCompat.isShaderPackInUse();
    }

    /**
     * Runs {@code draw} under the shader's fail-safe, or {@code onFail} when the shader is unavailable or the draw
     * fails.
     *
     * @return Whether {@code draw} ran to its end.
     */
    public boolean run(final Runnable draw, final Runnable onFail) {
        if (!isAvailable()) {
            onFail.run();
            return false;
        }
        return this.failSafe.run(draw, onFail);
    }
}

// Stand-in for a pipeline the render device compiled: valid when both its shader sources were found as resources.
package com.mojang.renderpearl.api.pipeline;

import java.util.Optional;

public record CompiledRenderPipeline(RenderPipeline info, Optional<String> error) {

    public boolean isValid() {
        return this.error.isEmpty();
    }
}

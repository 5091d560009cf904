// Stand-in for the game's vertex formats: the layouts the mod and the host's level parts draw with.
package com.mojang.blaze3d.vertex;

import com.mojang.renderpearl.api.vertex.VertexFormat;

public final class DefaultVertexFormat {
    /// Position (3 floats).
    public static final VertexFormat POSITION = new VertexFormat("POSITION", 12);
    /// Position, colour (4 bytes).
    public static final VertexFormat POSITION_COLOR = new VertexFormat("POSITION_COLOR", 16);
    /// Position, UV (2 floats), colour.
    public static final VertexFormat POSITION_TEX_COLOR = new VertexFormat("POSITION_TEX_COLOR", 24);
    /// Position, UV, colour, light (2 shorts).
    public static final VertexFormat PARTICLE = new VertexFormat("PARTICLE", 28);

    private DefaultVertexFormat() {
    }
}

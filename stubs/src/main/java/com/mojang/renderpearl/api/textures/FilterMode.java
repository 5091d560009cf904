// Stand-in for the render device's texture filtering: the nearest texel, or a blend of the nearest ones.
package com.mojang.renderpearl.api.textures;

public enum FilterMode {
    NEAREST,
    LINEAR
}

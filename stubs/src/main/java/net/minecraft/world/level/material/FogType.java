// Stand-in for the game's FogType: what the camera's eye is in, open air or a fluid.
package net.minecraft.world.level.material;

public enum FogType {
    LAVA,
    WATER,
    NONE
}

// Stand-in for the game's SimpleWaterloggedBlock: a block that can hold water; no block of the stand-in does.
package net.minecraft.world.level.block;

public interface SimpleWaterloggedBlock {
}

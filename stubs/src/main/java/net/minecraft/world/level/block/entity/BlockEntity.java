// Stand-in for the game's BlockEntity: the extra data some blocks carry; the stand-in level holds none.
package net.minecraft.world.level.block.entity;

public abstract class BlockEntity {
}

// Stand-in for the game's NeutralMob: marks mobs that only attack when provoked.
package net.minecraft.world.entity;

public interface NeutralMob {
}

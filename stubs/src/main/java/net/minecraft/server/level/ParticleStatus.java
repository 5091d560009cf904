// Stand-in for the game's ParticleStatus: how many particles the player asked for.
package net.minecraft.server.level;

public enum ParticleStatus {
    ALL,
    DECREASED,
    MINIMAL
}

// Stand-in for the game's cloud setting: no clouds, flat ones or full ones.
package net.minecraft.client;

public enum CloudStatus {
    OFF,
    FAST,
    FANCY
}

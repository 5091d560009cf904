// Stand-in for the game's PackSource: where a pack comes from.
package net.minecraft.server.packs.repository;

public enum PackSource {
    DEFAULT,
    BUILT_IN,
    WORLD,
    SERVER
}

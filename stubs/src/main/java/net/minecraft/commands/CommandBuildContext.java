// Stand-in for the game's CommandBuildContext: the registries commands may look up while they are built.
package net.minecraft.commands;

public interface CommandBuildContext {
}

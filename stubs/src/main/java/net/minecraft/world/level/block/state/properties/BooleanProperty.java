// Stand-in for the game's BooleanProperty: a named true-or-false value a block state holds.
package net.minecraft.world.level.block.state.properties;

public final class BooleanProperty {
    private final String name;

    private BooleanProperty(final String name) {
        this.name = name;
    }

    public static BooleanProperty create(final String name) {
        return new BooleanProperty(name);
    }

    public String getName() {
        return this.name;
    }
}

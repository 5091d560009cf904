// Stand-in for the game's StateDefinition: the states a block can be in; a stand-in block has one.
package net.minecraft.world.level.block.state;

import java.util.List;

public final class StateDefinition<O, S> {
    private final List<S> states;

    public StateDefinition(final List<S> states) {
        this.states = List.copyOf(states);
    }

    public List<S> getPossibleStates() {
        return this.states;
    }
}

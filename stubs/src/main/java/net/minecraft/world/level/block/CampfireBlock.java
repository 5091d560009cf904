// Stand-in for the game's CampfireBlock: a campfire whose one state is lit.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class CampfireBlock extends Block {
    public static final BooleanProperty LIT = BooleanProperty.create("lit");

    public CampfireBlock(final Properties properties) {
        super(properties);
        registerDefaultState(new BlockState(this, Map.of(LIT, true)));
    }

    /// Whether the state is a campfire that burns.
    public static boolean isLitCampfire(final BlockState state) {
        return state.getBlock() instanceof CampfireBlock && state.getValue(LIT);
    }
}

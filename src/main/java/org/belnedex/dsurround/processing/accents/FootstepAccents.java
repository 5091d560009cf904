/*
 * Gathers the extra sound layers for a footstep from a list of accent providers built once at
 * construction. For each step, collect works out whether the block holds water and then asks every
 * enabled provider, in the order added, to append its sounds to the shared StepAccents. That order
 * decides the order of the segments in the result.
 */
package org.belnedex.dsurround.processing.accents;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.belnedex.dsurround.Configuration;
import org.belnedex.dsurround.config.libraries.IBlockLibrary;
import org.belnedex.dsurround.config.libraries.IItemLibrary;
import org.belnedex.dsurround.config.libraries.ISoundLibrary;
import org.belnedex.dsurround.config.libraries.ITagLibrary;
import org.belnedex.dsurround.lib.collections.ObjectArray;
import org.belnedex.dsurround.lib.platform.FeatureConflict;
import org.belnedex.dsurround.runtime.weather.IWeatherSimulation;

public class FootstepAccents {

    private final ObjectArray<IFootstepAccentProvider> providers = new ObjectArray<>();

    public FootstepAccents(
            Configuration config,
            IItemLibrary itemLibrary,
            ISoundLibrary soundLibrary,
            ITagLibrary tagLibrary,
            IBlockLibrary blockLibrary,
            IWeatherSimulation weatherSimulation) {

        // Add all of the providers here ...
        this.providers.add(new ArmorAccents(config, itemLibrary));
        this.providers.add(new FloorSqueakAccent(config, soundLibrary, tagLibrary));
        // The watery provider is registered only if the footstep-effects conflict is not blocked.
        // This is checked once, so a later change to the conflict does not add or remove it.
        if (!FeatureConflict.FOOTSTEP_EFFECTS.isBlocked()) {
            this.providers.add(new WaterySurfaceAccent(config, soundLibrary, tagLibrary, blockLibrary, weatherSimulation));
        }
    }

    public void collect(LivingEntity entity, BlockPos pos, BlockState blockState, StepAccents in) {
        // Computed once per step and passed to every provider. It is true only when the block is a
        // SimpleWaterloggedBlock and its fluid state is not empty.
        final boolean isWaterLogged = blockState.getBlock() instanceof SimpleWaterloggedBlock && !blockState.getFluidState().isEmpty();
        this.providers.forEach(provider -> {
            // Checked on every step, so a configuration toggle takes effect without rebuilding the
            // provider list.
            if (provider.isEnabled())
                provider.collect(entity, pos, blockState, isWaterLogged, in);
        });
    }
}

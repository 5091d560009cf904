/*
 * Adds a floor squeak to a footstep when the block state stepped on carries the squeaky-floors
 * block tag. The sound comes from the factory the sound library holds under a fixed id. isEnabled
 * ties it to the floor squeaks setting.
 */
package org.belnedex.dsurround.processing.accents;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.belnedex.dsurround.Configuration;
import org.belnedex.dsurround.Constants;
import org.belnedex.dsurround.config.libraries.ISoundLibrary;
import org.belnedex.dsurround.config.libraries.ITagLibrary;
import org.belnedex.dsurround.tags.BlockEffectTags;

/// A squeak of the boards when stepping on a floor tagged squeaky.
class FloorSqueakAccent implements IFootstepAccentProvider {

    /**
     * Looked up in the sound library on each tagged step; when no factory is registered under this
     * id, the step gets no squeak.
     */
    private static final Identifier SQUEAK_FACTORY = Constants.asId("footstep/floor_squeak");

    private final Configuration config;
    private final ISoundLibrary soundLibrary;
    private final ITagLibrary tagLibrary;

    FloorSqueakAccent(final Configuration config, final ISoundLibrary soundLibrary, final ITagLibrary tagLibrary) {
        this.config = config;
        this.soundLibrary = soundLibrary;
        this.tagLibrary = tagLibrary;
    }

    @Override
    public boolean isEnabled() {
        return this.config.footstepAccents.enableFloorSqueaks;
    }

    @Override
    public void collect(final LivingEntity entity, final BlockPos pos, final BlockState state, final boolean isWaterLogged, final StepAccents acoustics) {
        // The tag test comes first, so the library is only asked on squeaky floors.
        if (this.tagLibrary.is(BlockEffectTags.SQUEAKY_FLOORS, state))
            this.soundLibrary.getSoundFactory(SQUEAK_FACTORY).ifPresent(acoustics::add);
    }
}

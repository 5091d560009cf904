/*
 * Passes three client-level hooks on to the mod's events. Each is injected at the tail, so
 * listeners run after vanilla has handled the change. Block updates go out as a list of packed
 * positions, light changes with their layer and section, and chunk loads with the level itself.
 */
package org.belnedex.dsurround.mixins.core;

import it.unimi.dsi.fastutil.longs.LongList;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import org.belnedex.dsurround.eventing.IBlockUpdates;
import org.belnedex.dsurround.eventing.IChunkLoad;
import org.belnedex.dsurround.eventing.ILightUpdate;

/// Tells the mod of the client level's block changes, of its light changes and of its chunks as they arrive.
@Mixin(ClientLevel.class)
public abstract class MixinClientLevelChanges {

    /**
     * At TAIL the listener runs after the method's body; the flags and both block states are not
     * passed on.
     */
    @Inject(method = "sendBlockUpdated", at = @At("TAIL"))
    private void dsurround$blockUpdated(final BlockPos pos, final BlockState oldState, final BlockState newState, final int flags, final CallbackInfo ci) {
        // asLong packs the position into one long, and a one-element LongList fits a listener that
        // takes a list of positions.
        IBlockUpdates.EVENT.raise().onBlockUpdates(LongList.of(pos.asLong()));
    }

    @Inject(method = "onSectionLightUpdated", at = @At("TAIL"))
    private void dsurround$lightUpdated(final LightLayer layer, final SectionPos sectionPos, final CallbackInfo ci) {
        ILightUpdate.EVENT.raise().onLightUpdate(layer, sectionPos);
    }

    @Inject(method = "onChunkLoaded", at = @At("TAIL"))
    private void dsurround$chunkLoaded(final ChunkPos chunkPos, final CallbackInfo ci) {
        // The double cast through Object lets this mixin class hand itself over as the ClientLevel
        // it is merged into.
        IChunkLoad.EVENT.raise().onChunkLoad((ClientLevel) (Object) this, chunkPos);
    }
}

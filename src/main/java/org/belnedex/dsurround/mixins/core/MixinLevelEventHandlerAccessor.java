package org.belnedex.dsurround.mixins.core;

import java.util.Map;

import net.minecraft.client.renderer.LevelEventHandler;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/// The jukebox songs the level event handler started, by jukebox position.
@Mixin(LevelEventHandler.class)
public interface MixinLevelEventHandlerAccessor {

    @Accessor("playingJukeboxSongs")
    Map<BlockPos, SoundInstance> dsurround$playingJukeboxSongs();
}

package org.belnedex.dsurround.mixins.core;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelEventHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/// The client level's handler of level events, which keeps the playing jukebox songs.
@Mixin(ClientLevel.class)
public interface MixinClientLevelAccessor {

    @Accessor("levelEventHandler")
    LevelEventHandler dsurround$levelEventHandler();
}

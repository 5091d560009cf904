package org.belnedex.dsurround.mixins.core;

import com.mojang.blaze3d.audio.Channel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(Channel.class)
public interface MixinChannelAccessor {
    /// The OpenAL source the channel plays on.
    @Accessor("source")
    int dsurround$getSource();
}

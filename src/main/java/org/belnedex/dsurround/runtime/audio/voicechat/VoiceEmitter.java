package org.belnedex.dsurround.runtime.audio.voicechat;

import net.minecraft.world.phys.Vec3;

import org.belnedex.dsurround.runtime.audio.SourceContext;

/// Where a voice is, as the voice chat mod last told: fed directly rather than read from the world.
public final class VoiceEmitter implements SourceContext.Emitter {

    private volatile Vec3 position;

    public VoiceEmitter(final Vec3 position) {
        this.position = position;
    }

    public void moveTo(final Vec3 position) {
        this.position = position;
    }

    @Override
    public Vec3 position() {
        return this.position;
    }
}

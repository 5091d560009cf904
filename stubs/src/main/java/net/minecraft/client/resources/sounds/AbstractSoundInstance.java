// Stand-in for the game's AbstractSoundInstance: a sound instance that holds its event, category, volume, pitch and place.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

/**
 * Holds a sound's event, category, volume, pitch and place. getVolume and getPitch return the
 * stored values as they are, where the game scales them by the picked sound variant's own volume
 * and pitch.
 */
public abstract class AbstractSoundInstance implements SoundInstance {
    protected final SoundEvent sound;
    protected final SoundSource source;
    protected float volume;
    protected float pitch;
    protected double x;
    protected double y;
    protected double z;
    protected boolean relative;

    protected AbstractSoundInstance(final SoundEvent sound, final SoundSource source, final float volume, final float pitch) {
        this.sound = sound;
        this.source = source;
        this.volume = volume;
        this.pitch = pitch;
    }

    @Override
    public Identifier getIdentifier() {
        return this.sound.location();
    }

    @Override
    public SoundSource getSource() {
        return this.source;
    }

    @Override
    public float getVolume() {
        return this.volume;
    }

    @Override
    public float getPitch() {
        return this.pitch;
    }

    @Override
    public double getX() {
        return this.x;
    }

    @Override
    public double getY() {
        return this.y;
    }

    @Override
    public double getZ() {
        return this.z;
    }

    @Override
    public boolean isRelative() {
        return this.relative;
    }
}

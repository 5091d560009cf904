// Stand-in for the game's ColorParticleOption: a particle of a type in an ARGB colour, read back as channels 0..1.
package net.minecraft.core.particles;

public final class ColorParticleOption implements ParticleOptions {
    private final ParticleType<ColorParticleOption> type;
    private final int color;

    private ColorParticleOption(final ParticleType<ColorParticleOption> type, final int color) {
        this.type = type;
        this.color = color;
    }

    public static ColorParticleOption create(final ParticleType<ColorParticleOption> type, final int color) {
        return new ColorParticleOption(type, color);
    }

    @Override
    public ParticleType<ColorParticleOption> getType() {
        return this.type;
    }

    public float getRed() {
        return (this.color >> 16 & 0xFF) / 255.0F;
    }

    public float getGreen() {
        return (this.color >> 8 & 0xFF) / 255.0F;
    }

    public float getBlue() {
        return (this.color & 0xFF) / 255.0F;
    }
}

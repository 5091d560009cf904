// Stand-in for the game's SingleQuadParticle: a particle drawn as one camera-facing quad of a sprite, in a layer that
// says which atlas and pipeline draw it.
package net.minecraft.client.particle;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.state.level.QuadParticleRenderState;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.Identifier;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import org.joml.Quaternionf;

public abstract class SingleQuadParticle extends Particle {

    /// Where the quads of a kind of particle are drawn: the atlas their sprites are in and the pipeline.
    public record Layer(boolean translucent, Identifier textureAtlasLocation, RenderPipeline pipeline) {
        public static final Layer OPAQUE = new Layer(false, TextureAtlas.LOCATION_PARTICLES, RenderPipelines.PARTICLE);
        public static final Layer TRANSLUCENT = new Layer(true, TextureAtlas.LOCATION_PARTICLES, RenderPipelines.PARTICLE);
        public static final Layer TERRAIN = new Layer(false, TextureAtlas.LOCATION_BLOCKS, RenderPipelines.PARTICLE);
    }

    protected float quadSize;
    protected float rCol = 1.0F;
    protected float gCol = 1.0F;
    protected float bCol = 1.0F;
    protected float alpha = 1.0F;
    protected float roll;
    protected float oRoll;
    protected TextureAtlasSprite sprite;

    protected SingleQuadParticle(final ClientLevel level, final double x, final double y, final double z, final TextureAtlasSprite sprite) {
        super(level, x, y, z);
        this.sprite = sprite;
        this.quadSize = 0.1F * (level.getRandom().nextFloat() * 0.5F + 0.5F) * 2.0F;
    }

    protected SingleQuadParticle(final ClientLevel level, final double x, final double y, final double z, final double xd, final double yd,
            final double zd, final TextureAtlasSprite sprite) {
        this(level, x, y, z, sprite);
        this.xd = xd;
        this.yd = yd;
        this.zd = zd;
    }

    public abstract Layer getLayer();

    /// Hands the particle's quad for this frame to the render state.
    public void extract(final QuadParticleRenderState state, final Camera camera, final float partialTick) {
        state.add(getLayer(), getQuadSize(partialTick), this.alpha);
    }

    /// Hands a quad turned by `rotation` at (`x`, `y`, `z`) from the camera to the render state.
    protected void extractRotatedQuad(final QuadParticleRenderState state, final Quaternionf rotation, final float x, final float y, final float z,
            final float partialTick) {
        state.add(getLayer(), getQuadSize(partialTick), this.alpha);
    }

    public float getQuadSize(final float partialTick) {
        return this.quadSize;
    }

    protected float getU0() {
        return this.sprite.getU0();
    }

    protected float getU1() {
        return this.sprite.getU1();
    }

    protected float getV0() {
        return this.sprite.getV0();
    }

    protected float getV1() {
        return this.sprite.getV1();
    }

    public void setAlpha(final float alpha) {
        this.alpha = alpha;
    }

    public void setColor(final float red, final float green, final float blue) {
        this.rCol = red;
        this.gCol = green;
        this.bCol = blue;
    }
}

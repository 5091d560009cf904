// Stand-in for the game's TerrainParticle: a falling speck of a block, a quarter of the block's sprite, shaded grey.
package net.minecraft.client.particle;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.data.AtlasIds;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A falling speck of a block, drawn from a random quarter-size window of the block's sprite and
 * shaded grey; unlike the game, which takes the block model's particle sprite and tints it by the
 * block's colour at pos, this stub names the sprite block/ plus the block's id and ignores pos.
 */
public class TerrainParticle extends SingleQuadParticle {
    private final float uo;
    private final float vo;

    public TerrainParticle(final ClientLevel level, final double x, final double y, final double z, final double xd, final double yd, final double zd,
            final BlockState state, final BlockPos pos) {
        super(level, x, y, z, xd, yd, zd, Minecraft.getInstance().getAtlasManager().getAtlasOrThrow(AtlasIds.BLOCKS)
                .getSprite(BuiltInRegistries.BLOCK.getKey(state.getBlock()).withPrefix("block/")));
        this.gravity = 1.0F;
        this.rCol = 0.6F;
        this.gCol = 0.6F;
        this.bCol = 0.6F;
        this.quadSize /= 2.0F;
        this.uo = level.getRandom().nextFloat() * 3.0F;
        this.vo = level.getRandom().nextFloat() * 3.0F;
    }

    @Override
    public Layer getLayer() {
        return Layer.TERRAIN;
    }

    @Override
    protected float getU0() {
        return this.sprite.getU((this.uo + 1.0F) / 4.0F);
    }

    @Override
    protected float getU1() {
        return this.sprite.getU(this.uo / 4.0F);
    }

    @Override
    protected float getV0() {
        return this.sprite.getV(this.vo / 4.0F);
    }

    @Override
    protected float getV1() {
        return this.sprite.getV((this.vo + 1.0F) / 4.0F);
    }
}

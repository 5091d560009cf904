/*
 * Maps a particle's age, a random roll or the whole frame list to sprites in the particle atlas,
 * looking ids up afresh except through sprites(), which keeps a resolved array. The factories fix
 * the id list, which needs at least one entry.
 */
package org.belnedex.dsurround.effects.particles;

import java.util.Arrays;
import java.util.List;

import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.data.AtlasIds;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.belnedex.dsurround.Constants;
import org.belnedex.dsurround.lib.GameUtils;

/** A {@link SpriteSet} whose frames are looked up by id in the particle atlas. */
public final class AtlasSpriteSet implements SpriteSet {

    private final List<Identifier> ids;
    // Rebuilt when the first frame's sprite no longer matches, as after an atlas reload.
    private TextureAtlasSprite @Nullable [] cached;

    private AtlasSpriteSet(final List<Identifier> ids) {
        this.ids = ids;
    }

    /**
     * Each name goes through Constants.asId, while ofVanilla uses the default namespace. Both
     * build an unmodifiable list.
     */
    public static AtlasSpriteSet of(final String... names) {
        return new AtlasSpriteSet(Arrays.stream(names).map(Constants::asId).toList());
    }

    public static AtlasSpriteSet ofVanilla(final String... names) {
        return new AtlasSpriteSet(
                Arrays.stream(names).map(Identifier::withDefaultNamespace).toList());
    }

    public List<Identifier> ids() {
        return this.ids;
    }

    @Override
    public @NotNull TextureAtlasSprite get(final int age, final int lifetime) {
        // Spreads age over the frames by integer division. With 4 ids and lifetime 20, age 10
        // gives 10*3/20 = 1 and age 20 gives the last frame, 3. Age must lie in 0..lifetime, and
        // lifetime must be nonzero.
        return sprite(this.ids.get(age * (this.ids.size() - 1) / lifetime));
    }

    /**
     * Every frame resolved to its sprite, in order. Cached until the atlas hands out a different
     * first sprite.
     */
    public TextureAtlasSprite[] sprites() {
        // The first sprite is looked up on every call, and only the identical instance counts as
        // unchanged.
        final TextureAtlasSprite first = sprite(this.ids.getFirst());
        final TextureAtlasSprite[] current = this.cached;

        if (current != null && current[0] == first) return current;

        final var result = new TextureAtlasSprite[this.ids.size()];

        result[0] = first;
        for (int ix = 1; ix < result.length; ix++) result[ix] = sprite(this.ids.get(ix));

        // Every later caller receives this same array, not a copy.
        this.cached = result;

        return result;
    }

    @Override
    public @NotNull TextureAtlasSprite get(final RandomSource random) {
        return sprite(this.ids.get(random.nextInt(this.ids.size())));
    }

    @Override
    public @NotNull TextureAtlasSprite first() {
        return sprite(this.ids.getFirst());
    }

    /**
     * Throws when the atlas manager holds no particle atlas.
     */
    private static TextureAtlasSprite sprite(final Identifier id) {
        return GameUtils.getMC()
                .getAtlasManager()
                .getAtlasOrThrow(AtlasIds.PARTICLES)
                .getSprite(id);
    }
}

// Stand-in for the game's LightningBolt: a bolt the server sends into the level; it thunders on its first tick and is
// gone after a few.
package net.minecraft.world.entity;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;

public class LightningBolt extends Entity {
    /// Ticks the bolt stays in the level.
    private static final int LIFE = 8;
    /// Thunder carries across the whole level.
    private static final float THUNDER_VOLUME = 10_000.0F;

    private final RandomSource random = RandomSource.create();
    /// The seed of the bolt's jagged shape.
    public final long seed = this.random.nextLong();

    public LightningBolt(final EntityType<?> type, final Level level) {
        super(type, level);
    }

    @Override
    public void tick() {
        super.tick();
        if (this.tickCount == 1)
            level().playLocalSound(getX(), getY(), getZ(), SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.WEATHER, THUNDER_VOLUME,
                    0.8F + this.random.nextFloat() * 0.2F, false);
        if (this.tickCount >= LIFE)
            discard();
    }
}

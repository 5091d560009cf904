package org.belnedex.dsurround.effects.entity;

import java.util.Locale;

import net.minecraft.world.entity.LivingEntity;

import org.belnedex.dsurround.lib.random.IRandomizer;
import org.belnedex.dsurround.lib.random.Randomizer;

/** Pops off the health an entity loses: each drop shows as a number over its head. */
public class HealthPopoffEffect extends EntityEffectBase {

    private static final IRandomizer RANDOM = Randomizer.current();
    private static final int DAMAGE_COLOR = 0xFF0000;

    private float lastHealth;

    @Override
    public void activate(final EntityEffectInfo info) {
        this.lastHealth = info.getEntity().getHealth();
    }

    @Override
    public void tick(final EntityEffectInfo info) {
        this.update(info.getEntity());
    }

    @Override
    public void tickDying(final EntityEffectInfo info) {
        // The blow that kills shows too.
        this.update(info.getEntity());
    }

    private void update(final LivingEntity entity) {
        final float health = entity.getHealth();
        final float lost = this.lastHealth - health;
        this.lastHealth = health;
        if (lost <= 0.0F)
            return;
        HealthPopoffs.add(amount(lost), DAMAGE_COLOR, entity.getX(), entity.getY() + entity.getBbHeight(), entity.getZ(),
                RANDOM.nextFloat() * 2.0F - 1.0F, RANDOM.nextFloat() * 2.0F - 1.0F);
    }

    /** Whole amounts without a fraction, others to a tenth: 4 gives "4", 2.5 gives "2.5". */
    static String amount(final float lost) {
        final float tenths = Math.round(lost * 10.0F) / 10.0F;
        return tenths == (int) tenths ? Integer.toString((int) tenths) : String.format(Locale.ROOT, "%.1f", tenths);
    }
}

package org.belnedex.dsurround.config;

import net.minecraft.util.Mth;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.belnedex.dsurround.config.data.ActorConfig;
import org.belnedex.dsurround.lib.scripting.Script;
import org.belnedex.dsurround.runtime.IConditionEvaluator;

/**
 * A resolved actor entry: the actor kind, its condition and chance scripts, and the chance value
 * when it is a constant.
 */
public final class ActorEntry {

    private final ActorKind kind;
    private final Script conditions;
    private final Script chance;
    @Nullable
    private final Float constantChance;
    private final IConditionEvaluator conditionEvaluator;

    public ActorEntry(final ActorKind kind, final ActorConfig config, final IConditionEvaluator conditionEvaluator) {
        this.kind = kind;
        this.conditions = config.conditions();
        this.chance = config.chance();
        // When non-null, chance() uses this value and never evaluates the chance script.
        this.constantChance = ActorConfig.constant(config.chance());
        this.conditionEvaluator = conditionEvaluator;
    }

    /** The actor effect the entry names. */
    public ActorKind kind() {
        return this.kind;
    }

    /**
     * The entry's chance as a fraction of 1, clamped to [0, 1]. A non-numeric or non-finite result
     * gives 0.
     */
    public float chance() {
        if (this.constantChance != null)
            return share(this.constantChance);

        // A result that is not a Number, null included, gives 0.
        return this.conditionEvaluator.eval(this.chance) instanceof final Number value ? share(value.floatValue()) : 0F;
    }

    private static float share(final float chance) {
        // NaN and infinities give 0 rather than being clamped; 1.5 gives 1 and -0.2 gives 0.
        return Float.isFinite(chance) ? Mth.clamp(chance, 0F, 1F) : 0F;
    }

    /** Whether the entry's conditions hold right now. */
    public boolean matches() {
        // Only the Script.TRUE instance itself skips the evaluator; an equal but distinct script
        // still goes through check.
        return this.conditions == Script.TRUE || this.conditionEvaluator.check(this.conditions);
    }

    @Override
    public @NotNull String toString() {
        return "%s (chance %s, when %s)".formatted(this.kind.getId(), this.chance.asString(), this.conditions.asString());
    }
}

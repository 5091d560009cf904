package org.belnedex.dsurround.runtime.weather;

import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;
import org.belnedex.dsurround.runtime.audio.FixedFilter;

/**
 * How one rain sound's volume splits across the calm, medium and heavy layers, with the pitch, the optional
 * {@link FixedFilter filter} and the optional surface layer of the surface it plays over.
 */
public record RainMix(float calmVolume, float mediumVolume, float heavyVolume, float pitch,
                      // The surface's filter, or null when none applies.
                      @Nullable FixedFilter filter,
                      // The surface's extra sound layer, or null when it has none.
                      @Nullable Identifier layer, float layerVolume) {

    /**
     * @param filtersAvailable whether a surface's {@link FixedFilter} can be applied
     */
    public static RainMix of(@Nullable RainSurface surface, float volume, float pitch, float rainLevel, boolean filtersAvailable) {
        // With no surface, the sound plays with no filter, no layer and a layer volume of 0.
        @Nullable FixedFilter filter = null;
        @Nullable Identifier layer = null;
        float layerVolume = 0.0F;

        if (surface != null) {
            // The surface's filter is used only when filters can be applied; its volume and pitch depend on that.
            if (surface.filter() != null && filtersAvailable)
                filter = surface.filter();
            // Volume and pitch follow whether the filter is actually applied, not whether the
            // surface has one.
            volume *= surface.volume(filter != null);
            pitch *= surface.pitch(filter != null);

            // The surface's layer takes its share of the volume from the rest.
            layer = surface.layer();
            if (layer != null) {
                // The layer volume must be taken before the next line reduces the main volume. It
                // uses the volume after the surface's scaling.
                layerVolume = volume * StormSounds.layerShare(rainLevel);
                volume *= StormSounds.keptShare();
            }
        }

        // The remaining volume splits by rain level across the calm, medium and heavy layers.
        return new RainMix(
                volume * StormSounds.calmShare(rainLevel),
                volume * StormSounds.mediumShare(rainLevel),
                volume * StormSounds.heavyShare(rainLevel),
                pitch,
                filter,
                layer,
                layerVolume);
    }

    /** The filter to apply, or null. */
    @Nullable
    @Override
    public FixedFilter filter() {
        // This matches the generated accessor and is declared so the @Nullable mark sits on the
        // method.
        return this.filter;
    }

    /** The surface layer to play, or null. */
    @Nullable
    @Override
    public Identifier layer() {
        // Declared, like filter(), to carry @Nullable.
        return this.layer;
    }
}

// Stand-in for the game's ExtraCodecs: here only JSON, which reads any JSON value as it is.
package net.minecraft.util;

import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;

public final class ExtraCodecs {

    public static final Codec<JsonElement> JSON = new Codec<>() {
        @Override
        public <T> DataResult<JsonElement> parse(final DynamicOps<T> ops, final T input) {
            return ops == JsonOps.INSTANCE ? DataResult.success((JsonElement) input) : DataResult.error("Not JSON: " + input);
        }
    };

    private ExtraCodecs() {
    }
}

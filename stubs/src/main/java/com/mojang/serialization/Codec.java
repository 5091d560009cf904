// Stand-in for Mojang's Codec: reads a value out of data in some format.
package com.mojang.serialization;

public interface Codec<A> {

    <T> DataResult<A> parse(DynamicOps<T> ops, T input);
}

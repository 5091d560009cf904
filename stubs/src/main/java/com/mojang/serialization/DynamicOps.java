// Stand-in for Mojang's DynamicOps: a data format codecs read from.
package com.mojang.serialization;

public interface DynamicOps<T> {
}

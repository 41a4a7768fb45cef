// Stand-in for Mojang DataFixerUpper's com.mojang.serialization.DynamicOps: reads values of a format.
package com.mojang.serialization;

public interface DynamicOps<T> {
    DataResult<Number> getNumberValue(T input);

    DataResult<String> getStringValue(T input);

    DataResult<MapLike<T>> getMap(T input);
}

// Stand-in for Mojang DataFixerUpper's com.mojang.serialization.Codec: reads a value from any format's ops.
package com.mojang.serialization;

import com.mojang.serialization.codecs.PrimitiveCodec;

public interface Codec<A> {
    PrimitiveCodec<Integer> INT = new PrimitiveCodec<>() {
        @Override public <T> DataResult<Integer> parse(DynamicOps<T> ops, T input) {
            return ops.getNumberValue(input).map(Number::intValue);
        }
    };

    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    /** fieldOf: this codec read from the field {@code name} of a map. */
    default MapCodec<A> fieldOf(String name) {
        Codec<A> codec = this;
        return new MapCodec<>() {
            @Override public <T> DataResult<A> decode(DynamicOps<T> ops, MapLike<T> input) {
                T value = input.get(name);
                return value == null ? DataResult.error(() -> "No key " + name) : codec.parse(ops, value);
            }
        };
    }
}

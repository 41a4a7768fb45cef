// Stand-in for Mojang DataFixerUpper's com.mojang.serialization.MapLike: the fields of a map in some format.
package com.mojang.serialization;

public interface MapLike<T> {
    T get(String key);
}

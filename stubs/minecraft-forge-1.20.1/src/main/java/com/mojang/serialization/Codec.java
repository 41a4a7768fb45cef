// Stand-in for Mojang DataFixerUpper's com.mojang.serialization.Codec: reads a value from its JSON form.
package com.mojang.serialization;

import com.google.gson.JsonElement;

@FunctionalInterface
public interface Codec<A> {
    A decode(JsonElement input);
}

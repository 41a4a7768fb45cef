// Stand-in for Mojang DataFixerUpper's com.mojang.serialization.JsonOps: reads Gson's JSON tree.
package com.mojang.serialization;

import com.google.gson.JsonElement;

public class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    protected JsonOps() {}

    /**
     * Booleans are errors in this stub, while DataFixerUpper's JsonOps reads true and false as the
     * numbers 1 and 0.
     */
    @Override public DataResult<Number> getNumberValue(JsonElement input) {
        return input != null && input.isJsonPrimitive() && input.getAsJsonPrimitive().isNumber()
                ? DataResult.success(input.getAsNumber()) : DataResult.error(() -> "Not a number: " + input);
    }

    @Override public DataResult<String> getStringValue(JsonElement input) {
        return input != null && input.isJsonPrimitive() && input.getAsJsonPrimitive().isString()
                ? DataResult.success(input.getAsString()) : DataResult.error(() -> "Not a string: " + input);
    }

    @Override public DataResult<MapLike<JsonElement>> getMap(JsonElement input) {
        if (input == null || !input.isJsonObject()) return DataResult.error(() -> "Not a JSON object: " + input);
        return DataResult.success(input.getAsJsonObject()::get);
    }
}

// Stand-in for Mojang's library class com.mojang.serialization.Codec: decodes a value from Gson JSON.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

@FunctionalInterface
public interface Codec<A> {
    // Stand-in form of the real generic parse(DynamicOps<T>, T), fixed to JSON.
    DataResult<A> parse(JsonOps ops, JsonElement input);

    // A map codec reading this value from the field of that name of a JSON object.
    default MapCodec<A> fieldOf(String name) {
        return new MapCodec<>() {
            @Override
            public DataResult<A> decode(JsonOps ops, JsonObject input) {
                JsonElement value = input.get(name);
                if (value == null) return DataResult.error(() -> "No key " + name + " in " + input);
                return Codec.this.parse(ops, value);
            }
        };
    }
}

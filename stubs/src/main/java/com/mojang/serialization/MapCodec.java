// Stand-in for Mojang's library class com.mojang.serialization.MapCodec: decodes a value from the fields of a JSON object.
package com.mojang.serialization;

import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Function;

public abstract class MapCodec<A> {
    public abstract DataResult<A> decode(JsonOps ops, JsonObject input);

    // This map codec as a codec of whole JSON objects.
    public Codec<A> codec() {
        return (ops, input) -> input != null && input.isJsonObject()
                ? decode(ops, input.getAsJsonObject())
                : DataResult.error(() -> "Not a JSON object: " + input);
    }

    // One field of a record codec; the getter would be used for encoding, which the stand-in does not do.
    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }
}

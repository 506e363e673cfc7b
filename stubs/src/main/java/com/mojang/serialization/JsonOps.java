// Stand-in for Mojang's library class com.mojang.serialization.JsonOps: names the JSON format a codec reads (Gson elements).
package com.mojang.serialization;

public final class JsonOps {
    public static final JsonOps INSTANCE = new JsonOps();

    private JsonOps() {
    }
}

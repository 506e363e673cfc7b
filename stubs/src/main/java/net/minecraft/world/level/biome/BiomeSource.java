// Stand-in for the game's class net.minecraft.world.level.biome.BiomeSource: where a generator's biomes come from.
package net.minecraft.world.level.biome;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import net.minecraft.resources.ResourceLocation;

public abstract class BiomeSource {
    /** Decodes {"type": "minecraft:fixed", "biome": "<id>"}, the only biome source type the stand-in knows. */
    public static final Codec<BiomeSource> CODEC = (ops, input) -> decode(input);

    private static DataResult<BiomeSource> decode(JsonElement input) {
        if (input == null || !input.isJsonObject()) {
            return DataResult.error(() -> "Not a biome source object: " + input);
        }
        JsonObject object = input.getAsJsonObject();
        if (!object.has("type") || !object.has("biome")) {
            return DataResult.error(() -> "Biome source needs \"type\" and \"biome\": " + object);
        }
        try {
            ResourceLocation type = ResourceLocation.parse(object.get("type").getAsString());
            if (!type.equals(ResourceLocation.withDefaultNamespace("fixed"))) {
                return DataResult.error(() -> "Unknown biome source type: " + type);
            }
            // Any well-formed biome id is accepted, even one naming no biome; the game resolves it
            // against the biome registry and rejects an unknown one.
            return DataResult.success(new FixedBiomeSource(ResourceLocation.parse(object.get("biome").getAsString())));
        } catch (RuntimeException e) {
            return DataResult.error(() -> "Invalid biome source " + object + ": " + e.getMessage());
        }
    }
}

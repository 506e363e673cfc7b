// Stand-in for the game's class net.minecraft.server.ServerAdvancementManager: the advancements found in the data on the class path.
package net.minecraft.server;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.ModLoader;

public class ServerAdvancementManager {
    private static final Pattern FILE = Pattern.compile("data/([^/]+)/advancement/(.+)\\.json");

    private final Map<ResourceLocation, AdvancementHolder> advancements = new LinkedHashMap<>();

    /** Stand-in loading: every data/<namespace>/advancement/<path>.json on the class path. */
    public ServerAdvancementManager() {
        ModLoader.forEachResource("data/", ".json", (name, bytes) -> {
            Matcher file = FILE.matcher(name);
            if (!file.matches()) {
                return;
            }
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(file.group(1), file.group(2));
            JsonObject json = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
            // Unlike the game, this keeps only the criterion names and ignores any "requirements"
            // entry, so isDone in the stub needs every criterion, never just one per group.
            Set<String> criteria = json.has("criteria") ? new LinkedHashSet<>(json.getAsJsonObject("criteria").keySet()) : Set.of();
            JsonObject display = json.has("display") ? json.getAsJsonObject("display") : null;
            advancements.put(id, new AdvancementHolder(id, new Advancement(criteria,
                    display == null ? null : text(display.get("title")),
                    display == null ? null : text(display.get("description")))));
        });
    }

    /** Null when no advancement has that id. */
    public AdvancementHolder get(ResourceLocation id) {
        return advancements.get(id);
    }

    /** A text component in JSON: a plain string, {"translate": key} or {"text": text}. */
    private static Component text(JsonElement json) {
        if (json == null) {
            return null;
        }
        if (json.isJsonPrimitive()) {
            return Component.literal(json.getAsString());
        }
        JsonObject object = json.getAsJsonObject();
        if (object.has("translate")) {
            return Component.translatable(object.get("translate").getAsString());
        }
        return Component.literal(object.has("text") ? object.get("text").getAsString() : "");
    }
}

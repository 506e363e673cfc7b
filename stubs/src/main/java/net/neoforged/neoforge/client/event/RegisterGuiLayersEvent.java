// Stand-in for NeoForge's class net.neoforged.neoforge.client.event.RegisterGuiLayersEvent: orders HUD layers among the vanilla ones.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;

public class RegisterGuiLayersEvent extends Event {
    private final List<ResourceLocation> order = new ArrayList<>();
    private final Map<ResourceLocation, LayeredDraw.Layer> layers = new HashMap<>();

    /** Stand-in: starts from the vanilla layers, in render order. */
    public RegisterGuiLayersEvent(Map<ResourceLocation, LayeredDraw.Layer> vanillaLayers) {
        order.addAll(vanillaLayers.keySet());
        layers.putAll(vanillaLayers);
    }

    /** Renders the layer right after (on top of) the other one. */
    public void registerAbove(ResourceLocation other, ResourceLocation id, LayeredDraw.Layer layer) {
        int index = order.indexOf(other);
        if (index < 0) {
            throw new IllegalArgumentException("Attempted to order against an unregistered layer " + other);
        }
        if (layers.containsKey(id)) {
            throw new IllegalArgumentException("Layer already registered: " + id);
        }
        order.add(index + 1, id);
        layers.put(id, layer);
    }

    /** Stand-in: the layers in render order, bottom first. */
    public Map<ResourceLocation, LayeredDraw.Layer> getLayers() {
        Map<ResourceLocation, LayeredDraw.Layer> ordered = new LinkedHashMap<>();
        order.forEach(id -> ordered.put(id, layers.get(id)));
        return ordered;
    }
}

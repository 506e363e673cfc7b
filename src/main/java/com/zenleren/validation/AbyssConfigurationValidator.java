/*
 * Checks that the Abyss layer table and the generator constants agree, and throws
 * IllegalStateException at the first mismatch. validate runs four checks in a fixed order: the
 * shape and continuity of the layer list, the Layer 5 water and ice bands, the Ido Front drop tube
 * bounds, and the Orth city radius. Each check reads only static constants from the layer and
 * generator classes. The validator keeps no state, so it can be run any number of times.
 */
package com.zenleren.validation;

import com.zenleren.world.generator.AbyssCity;
import com.zenleren.world.generator.AbyssIdoFrontGenerator;
import com.zenleren.world.generator.AbyssShape;
import com.zenleren.world.layer.AbyssLayer;
import com.zenleren.world.layer.AbyssLayers;

public final class AbyssConfigurationValidator {
    private AbyssConfigurationValidator() {
    }

    /**
     * Only the first failing check throws, and later checks do not run, so each exception names a
     * single problem.
     */
    public static void validate() {
        validateLayers();
        validateLayerFiveWaterAndIce();
        validateIdoFrontDropTube();
        validateOrthPlacement();
    }

    private static void validateLayers() {
        if (AbyssLayers.ALL_LAYERS.size() != 7) {
            throw new IllegalStateException("Expected exactly 7 Abyss layers, found " + AbyssLayers.ALL_LAYERS.size());
        }

        // Layers must be listed top to bottom and must touch with no gap. For example, a layer
        // whose bottomY is 50 must be followed by one whose topY is 50. Equal top and bottom in
        // one layer counts as an invalid band.
        AbyssLayer previous = null;
        for (AbyssLayer layer : AbyssLayers.ALL_LAYERS) {
            if (layer.topY() <= layer.bottomY()) {
                throw new IllegalStateException("Invalid Abyss layer band: " + layer.id());
            }
            if (layer.baseRadius() <= 0) {
                throw new IllegalStateException("Invalid Abyss layer radius: " + layer.id());
            }
            if (previous != null && previous.bottomY() != layer.topY()) {
                throw new IllegalStateException("Abyss layer boundary gap/overlap between " + previous.id() + " and " + layer.id());
            }
            previous = layer;
        }

        if (AbyssLayers.LAYER_1.topY() != AbyssShape.SKY_LIMIT) {
            throw new IllegalStateException("Layer 1 top must equal the Abyss sky limit");
        }
        if (AbyssLayers.LAYER_7.bottomY() != AbyssShape.BEDROCK_BOTTOM) {
            throw new IllegalStateException("Layer 7 bottom must equal the Abyss world bottom");
        }
    }

    private static void validateLayerFiveWaterAndIce() {
        AbyssLayer layerFive = AbyssLayers.LAYER_5;
        if (AbyssShape.LAYER_5_WATER_BOTTOM_Y < layerFive.bottomY() || AbyssShape.LAYER_5_WATER_TOP_Y > layerFive.topY()) {
            throw new IllegalStateException("Layer 5 water band escapes the Layer 5 depth band");
        }
        // The ice shelf bounds are fixed numbers here rather than read from a constant. They must
        // sit inside the water band, which the check above keeps inside Layer 5.
        int iceBottom = -595;
        int iceTop = -559;
        if (iceBottom < AbyssShape.LAYER_5_WATER_BOTTOM_Y || iceTop > AbyssShape.LAYER_5_WATER_TOP_Y) {
            throw new IllegalStateException("Layer 5 ice shelf must stay inside the sea water band");
        }
    }

    private static void validateIdoFrontDropTube() {
        if (AbyssIdoFrontGenerator.DROP_TUBE_TOP_Y <= AbyssIdoFrontGenerator.DROP_TUBE_BOTTOM_Y) {
            throw new IllegalStateException("Ido Front drop tube has invalid Y bounds");
        }
        // The tube must reach above Layer 5's bottom and below Layer 6's top, so that it crosses
        // the Y where the two layers meet.
        if (AbyssIdoFrontGenerator.DROP_TUBE_TOP_Y <= AbyssLayers.LAYER_5.bottomY() || AbyssIdoFrontGenerator.DROP_TUBE_BOTTOM_Y >= AbyssLayers.LAYER_6.topY()) {
            throw new IllegalStateException("Ido Front drop tube no longer spans the Layer 5/6 boundary");
        }
    }

    private static void validateOrthPlacement() {
        // The comparison is strict, so a city edge radius equal to the Layer 1 radius also fails.
        if (AbyssCity.CITY_EDGE_RADIUS <= AbyssLayers.LAYER_1.baseRadius()) {
            throw new IllegalStateException("Orth city edge must remain outside the Layer 1 base rim");
        }
    }
}

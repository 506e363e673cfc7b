/*
 * Enumerates the abyss regions, ending with an UNKNOWN constant.
 */
package com.zenleren.world.generator;

public enum AbyssRegion {
    MEADOW,
    CLIFFS,
    WATERFALL,
    GIANT_FOREST,
    INVERTED_FOREST,
    CAVE_GALLERY,
    GREAT_FAULT,
    GOBLET_JUNGLE,
    FLOWER_GARDEN,
    WET_CANYON,
    SEA_SHELF,
    ICE_REEF,
    CRYSTAL_FIELD,
    ANCIENT_RUINS,
    GEOTHERMAL,
    ABANDONED_CITY,
    DEEP_VOID,
    UNKNOWN
}

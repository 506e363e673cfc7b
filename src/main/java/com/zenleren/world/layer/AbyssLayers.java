package com.zenleren.world.layer;

import java.util.List;

import net.minecraft.world.level.block.Blocks;

/**
 * The seven layers of the Abyss, depth by depth.
 */
public class AbyssLayers {

    // ── Layer 1 — The Edge (y=960 to y=796) ──────────────────────────────────
    // Grass/dirt/stone surface.
    public static final AbyssLayer LAYER_1 = new AbyssLayer(
            "layer_01_edge",
            960, 796, 300, 26,
            Blocks.GRASS_BLOCK.defaultBlockState(),
            Blocks.DIRT.defaultBlockState(),
            Blocks.STONE.defaultBlockState()
    );

    // ── Layer 2 — The Forest (y=796 to y=645) ────────────────────────────────
    public static final AbyssLayer LAYER_2 = new AbyssLayer(
            "layer_02_forest",
            796, 645, 340, 50,
            Blocks.MOSS_BLOCK.defaultBlockState(),
            Blocks.MOSS_BLOCK.defaultBlockState(),
            Blocks.STONE.defaultBlockState()
    );

    // ── Layer 3 — The Great Fault (y=645 to y=111) ───────────────────────────
    public static final AbyssLayer LAYER_3 = new AbyssLayer(
            "layer_03_fault",
            645, 111, 175, 30,
            Blocks.DEEPSLATE.defaultBlockState(),
            Blocks.TUFF.defaultBlockState(),
            Blocks.DEEPSLATE.defaultBlockState()
    );

    // ── Layer 4 — The Goblet (y=111 to y=-495) ───────────────────────────────
    public static final AbyssLayer LAYER_4 = new AbyssLayer(
            "layer_04_goblet",
            111, -495, 390, 78,
            Blocks.MUD.defaultBlockState(),
            Blocks.CLAY.defaultBlockState(),
            Blocks.DEEPSLATE.defaultBlockState()
    );

    // ── Layer 5 — The Corpses Layer (y=-495 to y=-617) ───────────────────────
    public static final AbyssLayer LAYER_5 = new AbyssLayer(
            "layer_05_corpses",
            -495, -617, 500, 105,
            Blocks.SNOW_BLOCK.defaultBlockState(),
            Blocks.PACKED_ICE.defaultBlockState(),
            Blocks.DEEPSLATE.defaultBlockState()
    );

    // ── Layer 6 — The Unreturned (y=-617 to y=-920) ──────────────────────────
    public static final AbyssLayer LAYER_6 = new AbyssLayer(
            "layer_06_unreturned",
            -617, -920, 420, 88,
            Blocks.AMETHYST_BLOCK.defaultBlockState(),
            Blocks.CALCITE.defaultBlockState(),
            Blocks.BLACKSTONE.defaultBlockState()
    );

    // ── Layer 7 — The Final Ring (y=-920 to y=-1024) ─────────────────────────
    // Obsidian walls.
    public static final AbyssLayer LAYER_7 = new AbyssLayer(
            "layer_07_final_ring",
            -920, -1024, 315, 62,
            Blocks.OBSIDIAN.defaultBlockState(),
            Blocks.CRYING_OBSIDIAN.defaultBlockState(),
            Blocks.BLACKSTONE.defaultBlockState()
    );

    /**
     * Ordered top to bottom, so index 0 is layer 1. Must stay below the layer constants: static
     * fields initialize in text order, and List.of throws on the null fields it would otherwise
     * see.
     */
    public static final List<AbyssLayer> ALL_LAYERS = List.of(
            LAYER_1, LAYER_2, LAYER_3, LAYER_4, LAYER_5, LAYER_6, LAYER_7
    );

    /**
     * Returns the layer for the given Y coordinate. Y above layer 1 maps to
     * layer 1, and Y at or below layer 6's bottom maps to layer 7.
     */
    public static AbyssLayer getLayerForY(int y) {
        // Checks must run top to bottom, and only bottomY is read, so each layer's bottomY must
        // equal the next layer's topY. A boundary Y belongs to the lower layer: y=796 fails 796 >
        // 796 and returns LAYER_2. A gap between layers would fall to the lower one; an overlap
        // would go to the upper one.
        if (y > LAYER_1.bottomY()) return LAYER_1;
        if (y > LAYER_2.bottomY()) return LAYER_2;
        if (y > LAYER_3.bottomY()) return LAYER_3;
        if (y > LAYER_4.bottomY()) return LAYER_4;
        if (y > LAYER_5.bottomY()) return LAYER_5;
        if (y > LAYER_6.bottomY()) return LAYER_6;
        // Reached for y <= -920, including anything below LAYER_7's bottom of -1024.
        return LAYER_7;
    }
}

package com.zenleren.world.layer;

import net.minecraft.world.level.block.state.BlockState;

/**
 * Represents one of the seven layers of the Abyss.
 * Each layer defines its geometry and block palette.
 */
public record AbyssLayer(
        String id,
        int topY,
        int bottomY,
        int baseRadius,
        int radiusVariation,
        BlockState topBlock,
        BlockState fillerBlock,
        BlockState rockBlock) {}

/*
 * Builds Abyss terrain from fixed shape functions rather than noise. For each block column it
 * walks the layers in ALL_LAYERS from top to bottom, puts water in Layer 5's band inside the pit,
 * and stacks top, filler and rock blocks on solid parts. fillFromNoise writes these blocks into
 * the chunk and then calls AbyssCity. getBaseColumn repeats the same column walk into an array for
 * height and column queries, and getBaseHeight asks AbyssShape and then AbyssCity. Decoration goes
 * to AbyssDecorator, and the surface, carver and mob-spawn steps do nothing, so the two column
 * walks must be edited together.
 */
package com.zenleren.world.generator;

import com.zenleren.world.layer.AbyssLayer;
import com.zenleren.world.layer.AbyssLayers;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;

public class AbyssChunkGenerator extends ChunkGenerator {
    /**
     * The codec stores only the biome source; every terrain rule comes from static shape and layer
     * data.
     */
    public static final MapCodec<AbyssChunkGenerator> CODEC = RecordCodecBuilder.mapCodec(instance ->
            instance.group(
                    BiomeSource.CODEC.fieldOf("biome_source").forGetter(ChunkGenerator::getBiomeSource)
            ).apply(instance, instance.stable((Function<BiomeSource, AbyssChunkGenerator>) AbyssChunkGenerator::new))
    );

    public AbyssChunkGenerator(BiomeSource biomeSource) {
        super(biomeSource);
    }

    @Override
    protected MapCodec<? extends ChunkGenerator> codec() {
        return CODEC;
    }

    @Override
    public CompletableFuture<ChunkAccess> fillFromNoise(
            Blender blender,
            RandomState randomState,
            StructureManager structureManager,
            ChunkAccess chunk
    ) {
        // One mutable position is reused for every block write instead of allocating a position
        // per block.
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        int minY = chunk.getMinBuildHeight();
        int maxY = chunk.getMaxBuildHeight();

        int minX = chunk.getPos().getMinBlockX();
        int minZ = chunk.getPos().getMinBlockZ();
        // maxY is exclusive, so the highest block that can be written is maxY - 1. Nothing is
        // generated above SKY_LIMIT.
        int startY = Math.min(maxY - 1, AbyssShape.SKY_LIMIT);

        for (int localX = 0; localX < 16; localX++) {
            for (int localZ = 0; localZ < 16; localZ++) {
                int worldX = minX + localX;
                int worldZ = minZ + localZ;
                // solidDepth counts the solid blocks written since the last open cell, and
                // aboveIsAir marks that the next solid block is exposed. Both carry across layer
                // boundaries, so a wall that continues into the next layer keeps its depth count.
                int solidDepth = 0;
                boolean aboveIsAir = true;

                for (int layerIndex = 1; layerIndex <= AbyssLayers.ALL_LAYERS.size(); layerIndex++) {
                    // Each layer's span is clipped to the build range and to startY. If nothing is
                    // left after clipping, such as for a layer wholly below minY, the layer is
                    // skipped and the depth state is left unchanged.
                    int topY = Math.min(startY, AbyssShape.layerTopY(layerIndex));
                    int bottomY = Math.max(minY, AbyssShape.layerBottomYExclusive(layerIndex));
                    if (topY < bottomY) {
                        continue;
                    }

                    // Fast path for a column that is fully open in this layer. Only Layer 5's
                    // water band is written; every other Y is left untouched.
                    if (AbyssShape.isGuaranteedAirColumn(worldX, worldZ, layerIndex)) {
                        if (layerIndex == 5) {
                            // The water range is where the layer span and the water band overlap.
                            // If they do not overlap, waterTop is below waterBottom and the loop
                            // writes nothing.
                            int waterTop = Math.min(topY, AbyssShape.LAYER_5_WATER_TOP_Y);
                            int waterBottom = Math.max(bottomY, AbyssShape.LAYER_5_WATER_BOTTOM_Y);
                            for (int y = waterTop; y >= waterBottom; y--) {
                                pos.set(worldX, y, worldZ);
                                chunk.setBlockState(pos, Blocks.WATER.defaultBlockState(), false);
                            }
                        }
                        solidDepth = 0;
                        aboveIsAir = true;
                        continue;
                    }

                    // Fast path for a column that is fully solid in this layer, so no per-block
                    // shape test is needed.
                    if (AbyssShape.isGuaranteedSolidColumn(worldX, worldZ, layerIndex)) {
                        AbyssLayer layer = AbyssLayers.ALL_LAYERS.get(layerIndex - 1);
                        for (int y = topY; y >= bottomY; y--) {
                            pos.set(worldX, y, worldZ);
                            BlockState state;
                            // The first solid block under an open cell gets topBlock. Tracing the
                            // counter: depths 1, 2 and 3 get fillerBlock and depth 4 onward gets
                            // rockBlock, so the stack is one top block, three filler blocks, then
                            // rock.
                            if (aboveIsAir) {
                                state = layer.topBlock();
                            } else if (solidDepth < 4) {
                                state = layer.fillerBlock();
                            } else {
                                state = layer.rockBlock();
                            }
                            chunk.setBlockState(pos, state, false);
                            solidDepth++;
                            aboveIsAir = false;
                        }
                        continue;
                    }

                    // General path for a column where the pit edge crosses this X/Z at some
                    // depths: each Y is tested against the pit shape separately.
                    AbyssLayer layer = AbyssLayers.ALL_LAYERS.get(layerIndex - 1);
                    for (int y = topY; y >= bottomY; y--) {
                        pos.set(worldX, y, worldZ);
                        // An open cell resets the counters, so the first solid block below an
                        // opening gets topBlock again and forms a new surface on the ledge. Open
                        // cells outside Layer 5's water band receive no write.
                        if (AbyssShape.isInsideAbyss(worldX, y, worldZ)) {
                            if (layerIndex == 5 && AbyssShape.isLayerFiveWaterLevel(y)) {
                                chunk.setBlockState(pos, Blocks.WATER.defaultBlockState(), false);
                            }
                            solidDepth = 0;
                            aboveIsAir = true;
                            continue;
                        }

                        BlockState state;
                        if (aboveIsAir) {
                            state = layer.topBlock();
                        } else if (solidDepth < 4) {
                            state = layer.fillerBlock();
                        } else {
                            state = layer.rockBlock();
                        }

                        chunk.setBlockState(pos, state, false);
                        solidDepth++;
                        aboveIsAir = false;
                    }
                }

                // Bedrock goes at BEDROCK_BOTTOM only when that Y is inside the build range; maxY is
                // exclusive.
                if (AbyssShape.BEDROCK_BOTTOM >= minY && AbyssShape.BEDROCK_BOTTOM < maxY) {
                    pos.set(worldX, AbyssShape.BEDROCK_BOTTOM, worldZ);
                    chunk.setBlockState(pos, Blocks.BEDROCK.defaultBlockState(), false);
                }
            }
        }

        // AbyssCity runs only after every column is filled, so it receives the finished terrain
        // for this chunk.
        AbyssCity.applyToChunk(chunk);

        // All work is done synchronously, so the returned future is already complete.
        return CompletableFuture.completedFuture(chunk);
    }

    /**
     * Left empty because fillFromNoise already chooses top, filler and rock blocks.
     */
    @Override
    public void buildSurface(
            WorldGenRegion region,
            StructureManager structureManager,
            RandomState randomState,
            ChunkAccess chunk
    ) {
    }

    @Override
    public void applyBiomeDecoration(
            WorldGenLevel level,
            ChunkAccess chunk,
            StructureManager structureManager
    ) {
        AbyssDecorator.decorate(level, chunk);
    }

    /**
     * No carving pass runs, so no caves are cut into the shaped terrain.
     */
    @Override
    public void applyCarvers(
            WorldGenRegion region,
            long seed,
            RandomState randomState,
            BiomeManager biomeManager,
            StructureManager structureManager,
            ChunkAccess chunk,
            GenerationStep.Carving step
    ) {
    }

    @Override
    public void spawnOriginalMobs(WorldGenRegion region) {
    }

    @Override
    public int getGenDepth() {
        // With getMinY at -1024, a depth of 2048 spans from -1024 up to 1024.
        return 2048;
    }

    @Override
    public int getSeaLevel() {
        // Sea level is set to the same value as the minimum Y.
        return -1024;
    }

    @Override
    public int getMinY() {
        return -1024;
    }

    @Override
    public int getBaseHeight(
            int x,
            int z,
            Heightmap.Types type,
            LevelHeightAccessor level,
            RandomState randomState
    ) {
        // The shape's top solid Y within the build range is computed first. AbyssCity is given
        // that value and returns the final height.
        int abyssTop = AbyssShape.getTopSolidY(x, z, level.getMinBuildHeight(), level.getMaxBuildHeight());
        return AbyssCity.getTopSolidY(x, z, abyssTop);
    }

    @Override
    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor level, RandomState randomState) {
        int minY = level.getMinBuildHeight();
        int maxY = level.getMaxBuildHeight();

        // Each array index is y - minY; with minY -1024, y = -1024 maps to index 0. The array
        // starts as air, so Y values above startY or in skipped layers read as air.
        BlockState[] states = new BlockState[level.getHeight()];
        Arrays.fill(states, Blocks.AIR.defaultBlockState());

        int startY = Math.min(maxY - 1, AbyssShape.SKY_LIMIT);
        int solidDepth = 0;
        boolean aboveIsAir = true;

        for (int layerIndex = 1; layerIndex <= AbyssLayers.ALL_LAYERS.size(); layerIndex++) {
            int topY = Math.min(startY, AbyssShape.layerTopY(layerIndex));
            int bottomY = Math.max(minY, AbyssShape.layerBottomYExclusive(layerIndex));
            if (topY < bottomY) {
                continue;
            }

            // Unlike fillFromNoise, this path writes every Y in the span: water inside Layer 5's
            // water band and air elsewhere.
            if (AbyssShape.isGuaranteedAirColumn(x, z, layerIndex)) {
                for (int y = topY; y >= bottomY; y--) {
                    states[y - minY] = layerIndex == 5 && AbyssShape.isLayerFiveWaterLevel(y)
                            ? Blocks.WATER.defaultBlockState()
                            : Blocks.AIR.defaultBlockState();
                }
                solidDepth = 0;
                aboveIsAir = true;
                continue;
            }

            AbyssLayer layerData = AbyssLayers.ALL_LAYERS.get(layerIndex - 1);
            if (AbyssShape.isGuaranteedSolidColumn(x, z, layerIndex)) {
                for (int y = topY; y >= bottomY; y--) {
                    // Uses the same rule as fillFromNoise: one top block, three filler blocks,
                    // then rock, with counters that carry across layers.
                    states[y - minY] = aboveIsAir
                            ? layerData.topBlock()
                            : solidDepth < 4
                            ? layerData.fillerBlock()
                            : layerData.rockBlock();
                    solidDepth++;
                    aboveIsAir = false;
                }
                continue;
            }

            for (int y = topY; y >= bottomY; y--) {
                // An open cell resets the counters, so solid blocks below it start a new surface,
                // as in fillFromNoise.
                if (AbyssShape.isInsideAbyss(x, y, z)) {
                    states[y - minY] = layerIndex == 5 && AbyssShape.isLayerFiveWaterLevel(y)
                            ? Blocks.WATER.defaultBlockState()
                            : Blocks.AIR.defaultBlockState();
                    solidDepth = 0;
                    aboveIsAir = true;
                } else {
                    states[y - minY] = aboveIsAir
                            ? layerData.topBlock()
                            : solidDepth < 4
                            ? layerData.fillerBlock()
                            : layerData.rockBlock();
                    solidDepth++;
                    aboveIsAir = false;
                }
            }
        }

        // Bedrock is placed last, so it replaces whatever the layer walk put at BEDROCK_BOTTOM,
        // but only when that Y lies in the build range.
        if (AbyssShape.BEDROCK_BOTTOM >= minY && AbyssShape.BEDROCK_BOTTOM < maxY) {
            states[AbyssShape.BEDROCK_BOTTOM - minY] = Blocks.BEDROCK.defaultBlockState();
        }

        return new NoiseColumn(minY, states);
    }

    @Override
    public void addDebugScreenInfo(List<String> list, RandomState randomState, BlockPos pos) {
        // Reports the layer for the Y, the pit centre (which is computed from Y alone and
        // rounded), and the region for the full position.
        AbyssLayer layer = AbyssLayers.getLayerForY(pos.getY());
        list.add("Abyss Layer: " + layer.id());
        list.add("Abyss Center: " + Math.round(AbyssShape.getCenterX(pos.getY())) + ", " + Math.round(AbyssShape.getCenterZ(pos.getY())));
        list.add("Abyss Region: " + AbyssRegionMap.getRegion(pos.getX(), pos.getY(), pos.getZ()));
    }
}

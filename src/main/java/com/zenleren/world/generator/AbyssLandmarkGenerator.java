/*
 * Places decorative structures in Abyss chunks during world generation, writing blocks only inside
 * the chunk being generated. decorate first runs the two seed-fixed landmarks and then the
 * companion front generator. It then adds one random landmark: it draws a layer, scans for a floor
 * there, and hands the spot to a per-layer chooser that picks a builder from the region and one
 * shared roll. tryPlaceAtFloor is a second entry point that takes a floor already found and
 * chooses a builder by layer id. Every block write goes through safeSet, so structures that cross
 * the chunk edge are clipped, and an existing non-air block is never replaced by another.
 */
package com.zenleren.world.generator;

import com.zenleren.world.layer.AbyssLayer;
import com.zenleren.world.layer.AbyssLayers;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;

/**
 * Decorates Abyss chunks with landmarks: waterfalls, arches, gardens, reefs, ruins and monoliths.
 */
public final class AbyssLandmarkGenerator {
    /**
     * XORed into the per-chunk seed in decorate, so the random landmark's stream differs from the
     * streams that placeCanonical seeds from the same world seed.
     */
    private static final long SALT = 0x4D49415F4C4D4B31L;

    /**
     * Only static members; the class is never instantiated.
     */
    private AbyssLandmarkGenerator() {
    }

    /** Places the fixed landmarks (garden and capital) from the world seed. */
    private static void decorateCanonicalLandmarks(WorldGenLevel level, ChunkAccess chunk) {
        // Both phases come from the world seed alone, so every chunk computes the same two
        // anchors. Only the chunk that contains an anchor builds that landmark.
        long seed = level.getSeed();
        // Folds the high half of the seed into the low half before truncating to int, so both
        // halves of the seed shift the anchor.
        int phaseX = (int) (seed ^ (seed >>> 32));
        int phaseZ = (int) (seed * 31L ^ (seed >>> 17));

        // The garden sits at depth -107 on the +X/-Z side of the shaft wall, at 78% of that
        // layer's base radius.
        placeCanonical(chunk, canonicalAnchorX(phaseX, -107, 0.78D), canonicalAnchorZ(phaseZ, -107, 0.78D), -107, "garden", seed);
        placeCanonical(chunk, canonicalAnchorX(phaseX, -737, 0.84D), canonicalAnchorZ(phaseZ, -737, 0.84D), -737, "capital", seed);
    }

    /**
     * Offsets the shaft centre at height y by the scaled layer radius, then adds a jitter of -9..9
     * from the phase. Example: centre 0, base radius 100 and factor 0.78 give 78; phase 40 gives
     * 40 mod 19 = 2, so 78 + 2 - 9 = 71.
     */
    private static int canonicalAnchorX(int phase, int y, double radiusFactor) {
        double center = AbyssShape.getCenterX(y);
        int radius = (int) Math.round(AbyssLayers.getLayerForY(y).baseRadius() * radiusFactor);
        // floorMod keeps the remainder non-negative for negative phases, so the jitter always
        // stays within -9..9.
        return (int) Math.round(center + radius) + Math.floorMod(phase, 19) - 9;
    }

    /**
     * Mirrors canonicalAnchorX but subtracts the radius and uses modulus 23, giving a jitter of
     * -11..11 on Z.
     */
    private static int canonicalAnchorZ(int phase, int y, double radiusFactor) {
        double center = AbyssShape.getCenterZ(y);
        int radius = (int) Math.round(AbyssLayers.getLayerForY(y).baseRadius() * radiusFactor);
        return (int) Math.round(center - radius) + Math.floorMod(phase, 23) - 11;
    }

    /** Places a fixed landmark when its anchor falls in this chunk. */
    private static void placeCanonical(ChunkAccess chunk, int x, int z, int targetY, String kind, long seed) {
        // An arithmetic shift by 4 is floor division by 16, so negative coordinates map to the
        // right chunk: x = -1 gives chunk -1, not 0.
        if ((x >> 4) != chunk.getPos().x || (z >> 4) != chunk.getPos().z) {
            return;
        }
        // The seed mixes the world seed, the anchor position and the kind, so the garden and
        // capital get separate, repeatable streams.
        RandomSource random = RandomSource.create(seed ^ ((long) x * 341873128712L) ^ ((long) z * 132897987541L) ^ kind.hashCode() * 31L);
        int searchHalfHeight = 72;
        // The floor search is limited to 72 blocks above and below the target depth, clamped to
        // the build height.
        int floorY = findFloor(chunk, x, z, targetY + searchHalfHeight, targetY - searchHalfHeight, random);
        if (floorY == Integer.MIN_VALUE) {
            return;
        }
        // Drops the landmark if the floor found lies too far from the target height.
        int floorDistance = Math.max(6, Math.abs(floorY - targetY));
        if (floorDistance > 74) {
            return;
        }
        switch (kind) {
            case "garden" -> {
                buildFlowerGarden(chunk, x, floorY, z, random);
                // Lays a moss disc one block under the floor level, within radius √32 (about 5.7),
                // after the flowers are placed.
                for (int dx = -6; dx <= 6; dx++) {
                    for (int dz = -6; dz <= 6; dz++) {
                        if (dx * dx + dz * dz <= 32) {
                            safeSet(chunk, new BlockPos(x + dx, floorY - 1, z + dz), Blocks.MOSS_BLOCK.defaultBlockState());
                        }
                    }
                }
                // Starts one block above the floor so it falls onto the garden and not into the
                // flower layer.
                buildWaterfall(chunk, x, floorY + 1, z, random, Blocks.WATER.defaultBlockState(), 6, 12);
            }
            case "capital" -> {
                // The arch, pillars and reef share one random stream, so their shapes depend on
                // the order of these calls.
                buildRuinArch(chunk, x, floorY, z, random);
                buildRuinPillars(chunk, x, floorY, z, random);
                buildCrystalReef(chunk, x, floorY + 1, z, random);
            }
            default -> {
            }
        }
    }

    /** Tries to place a landmark on the given floor, with a chance set per layer. */
    public static void tryPlaceAtFloor(ChunkAccess chunk, BlockPos pos, AbyssLayer layer, AbyssRegion region, RandomSource random) {
        // Layer ids outside the listed ones fall back to a 0.1% chance per call. For example,
        // layer_04_goblet fires about 22 times in 10,000 calls.
        float chance = switch (layer.id()) {
            case "layer_01_edge" -> 0.0013F;
            case "layer_02_forest" -> 0.0018F;
            case "layer_03_fault" -> 0.0012F;
            case "layer_04_goblet" -> 0.0022F;
            case "layer_05_corpses" -> 0.0016F;
            case "layer_06_unreturned" -> 0.0017F;
            default -> 0.0010F;
        };
        // This first draw is taken on every call, even when the method returns early.
        if (random.nextFloat() >= chance) {
            return;
        }
        int x = pos.getX();
        int y = pos.getY();
        int z = pos.getZ();
        // Ice-reef floors in layer 5 that are off the ice shelf are rejected before the second
        // draw, so nothing at all is built there.
        if (layer == AbyssLayers.LAYER_5 && region == AbyssRegion.ICE_REEF && !AbyssShape.isLayerFiveIceShelfY(y)) {
            return;
        }
        // One roll chooses among all branches below. A branch missed on region can still fire a
        // later branch on the same roll.
        float roll = random.nextFloat();

        switch (layer.id()) {
            case "layer_01_edge" -> {
                if (region == AbyssRegion.WATERFALL && roll < 0.72F) {
                    buildWaterfall(chunk, x, y, z, random, Blocks.WATER.defaultBlockState(), 8, 18);
                }
            }
            case "layer_02_forest" -> {
                // An inverted-forest floor with a roll of 0.70 misses the first branch and gets a
                // giant root tree from the 0.78 branch.
                if (region == AbyssRegion.INVERTED_FOREST && roll < 0.65F) {
                    buildGroundRootMass(chunk, x, y, z, random);
                } else if (roll < 0.78F) {
                    buildGiantRootTree(chunk, x, y, z, random);
                } else {
                    buildNaturalArch(chunk, x, y, z, random, Blocks.MOSSY_COBBLESTONE.defaultBlockState());
                }
            }
            case "layer_03_fault" -> {
                if (region == AbyssRegion.GREAT_FAULT && roll < 0.55F) {
                    buildFaultBridge(chunk, x, y, z, random);
                } else {
                    buildGalleryPillars(chunk, x, y, z, random);
                }
            }
            case "layer_04_goblet" -> {
                if (region == AbyssRegion.FLOWER_GARDEN && roll < 0.60F) {
                    buildFlowerGarden(chunk, x, y, z, random);
                } else if (roll < 0.85F) {
                    buildGiantGoblet(chunk, x, y, z, random);
                } else {
                    buildWaterfall(chunk, x, y + 1, z, random, Blocks.WATER.defaultBlockState(), 5, 12);
                }
            }
            case "layer_05_corpses" -> {
                if (region == AbyssRegion.CRYSTAL_FIELD && roll < 0.70F) {
                    buildCrystalReef(chunk, x, y, z, random);
                } else if (region == AbyssRegion.ICE_REEF && AbyssShape.isLayerFiveIceShelfY(y) && roll < 0.90F) {
                    buildIceReef(chunk, x, y, z, random);
                } else {
                    // Outside the crystal and ice cases, layer 5 builds a bone monolith only on
                    // rolls below 0.14; otherwise nothing is placed.
                    if (roll < 0.14F) {
                        buildBoneMonolith(chunk, x, y, z, random);
                    }
                }
            }
            case "layer_06_unreturned" -> {
                if (region == AbyssRegion.GEOTHERMAL && roll < 0.35F) {
                    buildGeothermalVent(chunk, x, y, z, random);
                } else if (roll < 0.83F) {
                    buildRuinArch(chunk, x, y, z, random);
                } else {
                    buildCrystalReef(chunk, x, y, z, random);
                }
            }
            // Any unlisted layer id always gets a deep monolith once the chance check passes.
            default -> buildDeepMonolith(chunk, x, y, z, random);
        }
    }

    /** Decorates a chunk with the fixed landmarks and one random landmark of a drawn layer. */
    public static void decorate(WorldGenLevel level, ChunkAccess chunk) {
        if (AbyssCity.intersectsChunk(chunk)) {
            // Chunks taken by the city get no landmarks.
            return;
        }
        // The fixed landmarks and the front generator run before the random landmark, so the
        // random builders, which only fill air, work around them.
        decorateCanonicalLandmarks(level, chunk);
        AbyssIdoFrontGenerator.decorate(chunk);
        int chunkX = chunk.getPos().x;
        int chunkZ = chunk.getPos().z;
        // Seeded from the world seed and chunk coordinates, so the same chunk always draws the
        // same spot, layer and roll.
        RandomSource random = RandomSource.create(level.getSeed() ^ ((long) chunkX * 341873128712L) ^ ((long) chunkZ * 132897987541L) ^ SALT);

        // Local offsets of 3..12 keep the spot at least three blocks from every chunk edge, which
        // leaves room before builders are clipped.
        int localX = 3 + random.nextInt(10);
        int localZ = 3 + random.nextInt(10);
        int worldX = chunk.getPos().getMinBlockX() + localX;
        int worldZ = chunk.getPos().getMinBlockZ() + localZ;

        AbyssLayer primaryLayer = pickLayer(random);
        // Searches the drawn layer with two blocks trimmed off each end.
        int floorY = findFloor(chunk, worldX, worldZ, primaryLayer.topY() - 2, primaryLayer.bottomY() + 2, random);
        if (floorY == Integer.MIN_VALUE) {
            return;
        }
        // Skips spots near the front generator's area so the random landmark does not overlap it.
        if (AbyssIdoFrontGenerator.isNear(worldX, floorY, worldZ)) {
            return;
        }

        AbyssRegion region = AbyssRegionMap.selectDecorRegion(worldX, floorY, worldZ);
        float roll = random.nextFloat();

        // The builder is chosen by the layer index of the floor actually found, not by
        // primaryLayer.
        switch (AbyssRegionMap.getLayerIndex(floorY)) {
            case 1 -> generateLayerOne(chunk, worldX, floorY, worldZ, region, random, roll);
            case 2 -> generateLayerTwo(chunk, worldX, floorY, worldZ, region, random, roll);
            case 3 -> generateLayerThree(chunk, worldX, floorY, worldZ, region, random, roll);
            case 4 -> generateLayerFour(chunk, worldX, floorY, worldZ, region, random, roll);
            case 5 -> generateLayerFive(chunk, worldX, floorY, worldZ, region, random, roll);
            case 6 -> generateLayerSix(chunk, worldX, floorY, worldZ, region, random, roll);
            default -> generateLayerSeven(chunk, worldX, floorY, worldZ, region, random, roll);
        }

        // Reuses the layer roll, so hanging gardens appear only in chunks whose roll is below
        // 0.025. findCeiling draws no randoms, so it does not shift the stream.
        if (roll < 0.025F) {
            int ceilingY = findCeiling(chunk, worldX, worldZ, primaryLayer.topY() - 2, primaryLayer.bottomY() + 2);
            if (ceilingY != Integer.MIN_VALUE && (primaryLayer == AbyssLayers.LAYER_2 || region == AbyssRegion.INVERTED_FOREST)) {
                buildHangingGarden(chunk, new BlockPos(worldX, ceilingY, worldZ), random);
            }
        }
    }

    /**
     * Cumulative thresholds give layers 1 to 7 weights of 15, 15, 16, 18, 14, 15 and 7 percent.
     */
    private static AbyssLayer pickLayer(RandomSource random) {
        float value = random.nextFloat();
        if (value < 0.15F) return AbyssLayers.LAYER_1;
        if (value < 0.30F) return AbyssLayers.LAYER_2;
        if (value < 0.46F) return AbyssLayers.LAYER_3;
        if (value < 0.64F) return AbyssLayers.LAYER_4;
        if (value < 0.78F) return AbyssLayers.LAYER_5;
        if (value < 0.93F) return AbyssLayers.LAYER_6;
        return AbyssLayers.LAYER_7;
    }

    private static void generateLayerOne(ChunkAccess chunk, int x, int y, int z, AbyssRegion region, RandomSource random, float roll) {
        if (region == AbyssRegion.WATERFALL && roll < 0.30F) {
            buildWaterfall(chunk, x, y, z, random, Blocks.WATER.defaultBlockState(), 8, 20);
        }
    }

    private static void generateLayerTwo(ChunkAccess chunk, int x, int y, int z, AbyssRegion region, RandomSource random, float roll) {
        if ((region == AbyssRegion.GIANT_FOREST || region == AbyssRegion.WATERFALL) && roll < 0.14F) {
            buildGiantRootTree(chunk, x, y, z, random);
        } else if (region == AbyssRegion.INVERTED_FOREST && roll < 0.23F) {
            buildGroundRootMass(chunk, x, y, z, random);
        } else if (region == AbyssRegion.CAVE_GALLERY && roll < 0.12F) {
            buildNaturalArch(chunk, x, y, z, random, Blocks.MOSSY_COBBLESTONE.defaultBlockState());
        }
    }

    private static void generateLayerThree(ChunkAccess chunk, int x, int y, int z, AbyssRegion region, RandomSource random, float roll) {
        // The arch check comes first, so a great-fault bridge needs a roll in 0.10..0.13 and
        // gallery pillars a roll in 0.10..0.18.
        if (roll < 0.10F) {
            buildNaturalArch(chunk, x, y, z, random, Blocks.TUFF.defaultBlockState());
        } else if (region == AbyssRegion.CAVE_GALLERY && roll < 0.18F) {
            buildGalleryPillars(chunk, x, y, z, random);
        } else if (region == AbyssRegion.GREAT_FAULT && roll < 0.13F) {
            buildFaultBridge(chunk, x, y, z, random);
        }
    }

    private static void generateLayerFour(ChunkAccess chunk, int x, int y, int z, AbyssRegion region, RandomSource random, float roll) {
        if (region == AbyssRegion.FLOWER_GARDEN && roll < 0.34F) {
            buildFlowerGarden(chunk, x, y, z, random);
        } else if ((region == AbyssRegion.GOBLET_JUNGLE || region == AbyssRegion.WATERFALL) && roll < 0.10F) {
            buildGiantGoblet(chunk, x, y, z, random);
        } else if (region == AbyssRegion.WET_CANYON && roll < 0.14F) {
            buildWaterfall(chunk, x, y, z, random, Blocks.WATER.defaultBlockState(), 5, 14);
        }
    }

    private static void generateLayerFive(ChunkAccess chunk, int x, int y, int z, AbyssRegion region, RandomSource random, float roll) {
        if (region == AbyssRegion.CRYSTAL_FIELD && roll < 0.16F) {
            buildCrystalReef(chunk, x, y, z, random);
        } else if (region == AbyssRegion.ICE_REEF && AbyssShape.isLayerFiveIceShelfY(y) && roll < 0.18F) {
            buildIceReef(chunk, x, y, z, random);
        } else if (roll < 0.07F) {
            buildBoneMonolith(chunk, x, y, z, random);
        }
    }

    private static void generateLayerSix(ChunkAccess chunk, int x, int y, int z, AbyssRegion region, RandomSource random, float roll) {
        // In ruin regions, rolls below 0.17 give an arch and rolls in 0.17..0.24 give pillars.
        if (region == AbyssRegion.ANCIENT_RUINS || region == AbyssRegion.ABANDONED_CITY) {
            if (roll < 0.17F) {
                buildRuinArch(chunk, x, y, z, random);
            } else if (roll < 0.24F) {
                buildRuinPillars(chunk, x, y, z, random);
            }
        } else if (region == AbyssRegion.GEOTHERMAL && roll < 0.15F) {
            buildGeothermalVent(chunk, x, y, z, random);
        } else if (region == AbyssRegion.CRYSTAL_FIELD && roll < 0.12F) {
            buildCrystalReef(chunk, x, y, z, random);
        }
    }

    private static void generateLayerSeven(ChunkAccess chunk, int x, int y, int z, AbyssRegion region, RandomSource random, float roll) {
        // Layer 7 and any other index only ever get a deep monolith, at an 8% roll in two regions.
        if ((region == AbyssRegion.ANCIENT_RUINS || region == AbyssRegion.UNKNOWN) && roll < 0.08F) {
            buildDeepMonolith(chunk, x, y, z, random);
        }
    }

    /**
     * Returns the first air block above a solid-rendering block found by scanning down from a
     * random start height, or Integer.MIN_VALUE if none is found. Floors above the start are never
     * seen.
     */
    private static int findFloor(ChunkAccess chunk, int x, int z, int topY, int bottomY, RandomSource random) {
        // The +2 margin keeps pos.below() inside the build range. The -3 margin at the top matches
        // findCeiling.
        int minY = Math.max(chunk.getMinBuildHeight() + 2, bottomY);
        int maxY = Math.min(chunk.getMaxBuildHeight() - 3, topY);
        if (maxY < minY) {
            return Integer.MIN_VALUE;
        }
        int span = Math.max(1, maxY - minY + 1);
        // Example: minY 10 and maxY 50 give a span of 41, so the start is 50 - nextInt(41),
        // anywhere in 10..50.
        int start = maxY - random.nextInt(span);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(x, start, z);
        // At most 256 steps are scanned, and the loop also stops at minY.
        for (int i = 0; i < Math.min(span, 256); i++) {
            int y = start - i;
            if (y < minY) {
                break;
            }
            pos.set(x, y, z);
            if (chunk.getBlockState(pos).isAir() && chunk.getBlockState(pos.below()).isSolidRender(chunk, pos.below())) {
                return y;
            }
        }
        return Integer.MIN_VALUE;
    }

    /**
     * Scans down from maxY and returns the highest air block that has a solid-rendering block
     * directly above, or Integer.MIN_VALUE if none is found. An empty range skips the loop.
     */
    private static int findCeiling(ChunkAccess chunk, int x, int z, int topY, int bottomY) {
        int minY = Math.max(chunk.getMinBuildHeight() + 3, bottomY);
        int maxY = Math.min(chunk.getMaxBuildHeight() - 3, topY);
        // Starting at maxY, pos.above() is still at most two below the build limit.
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(x, maxY, z);
        for (int y = maxY; y >= minY; y--) {
            pos.set(x, y, z);
            if (chunk.getBlockState(pos).isAir() && chunk.getBlockState(pos.above()).isSolidRender(chunk, pos.above())) {
                return y;
            }
        }
        return Integer.MIN_VALUE;
    }

    private static void buildWaterfall(ChunkAccess chunk, int x, int y, int z, RandomSource random, BlockState water, int minLength, int maxLength) {
        // The length is uniform in minLength..maxLength inclusive. For example, 8 and 18 give 11
        // possible lengths.
        int length = minLength + random.nextInt(maxLength - minLength + 1);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(x, y, z);
        if (!safeGet(chunk, pos).isAir()) {
            return;
        }
        // Plain water gets a flowing level of 1 below the top block. Any other state is used
        // unchanged for the whole column.
        BlockState flowing = water.is(Blocks.WATER)
                ? water.setValue(LiquidBlock.LEVEL, 1)
                : water;
        // Stops at the first non-air block. Positions below the build range read as air, so they
        // count toward the length but are not written.
        for (int i = 0; i < length && safeGet(chunk, pos).isAir(); i++) {
            safeSet(chunk, pos, i == 0 ? water : flowing);
            pos.move(0, -1, 0);
        }
    }

    private static void buildGiantRootTree(ChunkAccess chunk, int x, int y, int z, RandomSource random) {
        // Height is 18..35. Leaves go on the trunk's top block level, whose centre is already log
        // and so is skipped.
        int height = 18 + random.nextInt(18);
        buildVerticalTrunk(chunk, x, y, z, height, Blocks.JUNGLE_LOG.defaultBlockState());
        int radius = 5 + random.nextInt(3);
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                double distance = Math.sqrt(dx * dx + dz * dz);
                // The chance of a leaf falls with distance. With radius 5 and distance 3, a leaf
                // is kept when the draw exceeds 3/6, about half the time.
                if (distance <= radius && random.nextFloat() > distance / (radius + 1.0D)) {
                    safeSet(chunk, new BlockPos(x + dx, y + height - 1, z + dz), Blocks.JUNGLE_LEAVES.defaultBlockState());
                }
            }
        }
    }

    private static void buildGroundRootMass(ChunkAccess chunk, int x, int y, int z, RandomSource random) {
        for (int branch = 0; branch < 4; branch++) {
            // Each of the four branches aims at an offset within ±3. An offset of 0 on both axes
            // gives a column that rises in place.
            int dx = random.nextInt(7) - 3;
            int dz = random.nextInt(7) - 3;
            int length = 4 + random.nextInt(8);
            for (int i = 0; i < length; i++) {
                // Integer steps spread the offset over the length and rise one block every three
                // steps. Example: dx 3 and length 7 give x steps 0,0,1,1,2,2,3.
                safeSet(chunk, new BlockPos(x + dx * i / Math.max(1, length - 1), y + i / 3, z + dz * i / Math.max(1, length - 1)), Blocks.JUNGLE_LOG.defaultBlockState());
            }
        }
    }

    private static void buildNaturalArch(ChunkAccess chunk, int x, int y, int z, RandomSource random, BlockState state) {
        int width = 5 + random.nextInt(4);
        int height = 5 + random.nextInt(5);
        for (int side = -1; side <= 1; side += 2) {
            for (int dy = 0; dy <= height; dy++) {
                // Legs are five blocks deep at the base and three higher up. With height 8 the
                // divisor is 5, so dy 0..4 gives thickness 2 and dy 5..8 gives 1.
                int thickness = Math.max(1, 2 - dy / Math.max(1, height / 2 + 1));
                for (int dz = -thickness; dz <= thickness; dz++) {
                    safeSet(chunk, new BlockPos(x + side * width, y + dy, z + dz), state);
                }
            }
        }
        for (int dx = -width; dx <= width; dx++) {
            // The cosine is the full height at dx 0 and about 0 at the legs. Scaled by 0.28, a
            // height of 8 puts the span centre at y+10 and its ends at y+8.
            double curve = Math.cos((dx / (double) width) * Math.PI * 0.5D) * height;
            int archY = y + height + Math.max(0, (int) Math.round(curve * 0.28D));
            for (int dz = -1; dz <= 1; dz++) {
                safeSet(chunk, new BlockPos(x + dx, archY, z + dz), state);
            }
        }
    }

    private static void buildGalleryPillars(ChunkAccess chunk, int x, int y, int z, RandomSource random) {
        // Places 3..5 tuff columns within ±3 of the spot, each 5..15 tall.
        int count = 3 + random.nextInt(3);
        for (int i = 0; i < count; i++) {
            int px = x + random.nextInt(7) - 3;
            int pz = z + random.nextInt(7) - 3;
            int height = 5 + random.nextInt(11);
            buildVerticalTrunk(chunk, px, y, pz, height, Blocks.TUFF.defaultBlockState());
        }
    }

    private static void buildFaultBridge(ChunkAccess chunk, int x, int y, int z, RandomSource random) {
        boolean alongX = random.nextBoolean();
        int length = 8 + random.nextInt(6);
        // Integer halving makes lengths 8 and 9 both span -4..4, so the bridge is always an odd
        // number of blocks long.
        for (int i = -length / 2; i <= length / 2; i++) {
            for (int w = -1; w <= 1; w++) {
                BlockPos pos = alongX ? new BlockPos(x + i, y, z + w) : new BlockPos(x + w, y, z + i);
                // The bridge only fills air, so it threads through existing rock without cutting
                // it.
                if (safeGet(chunk, pos).isAir()) {
                    safeSet(chunk, pos, Blocks.TUFF_BRICKS.defaultBlockState());
                }
            }
        }
    }

    private static void buildFlowerGarden(ChunkAccess chunk, int x, int y, int z, RandomSource random) {
        for (int dx = -4; dx <= 4; dx++) {
            for (int dz = -4; dz <= 4; dz++) {
                // The random draw short-circuits and happens only for cells inside the radius-√17
                // disc, where 24% are left bare.
                if (dx * dx + dz * dz > 17 || random.nextFloat() < 0.24F) {
                    continue;
                }
                BlockPos pos = new BlockPos(x + dx, y, z + dz);
                if (safeGet(chunk, pos).isAir()) {
                    BlockState flower = switch (random.nextInt(5)) {
                        case 0 -> Blocks.BLUE_ORCHID.defaultBlockState();
                        case 1 -> Blocks.LILY_OF_THE_VALLEY.defaultBlockState();
                        case 2 -> Blocks.ALLIUM.defaultBlockState();
                        case 3 -> Blocks.OXEYE_DAISY.defaultBlockState();
                        default -> Blocks.PINK_PETALS.defaultBlockState();
                    };
                    safeSet(chunk, pos, flower);
                }
            }
        }
        // Half of the gardens get a short 3..7 block water column, starting one block above the
        // flowers.
        if (random.nextFloat() < 0.50F) {
            buildWaterfall(chunk, x, y + 1, z, random, Blocks.WATER.defaultBlockState(), 3, 7);
        }
    }

    private static void buildGiantGoblet(ChunkAccess chunk, int x, int y, int z, RandomSource random) {
        int stemHeight = 12 + random.nextInt(10);
        int radius = 7 + random.nextInt(5);
        buildVerticalTrunk(chunk, x, y, z, stemHeight, Blocks.MUSHROOM_STEM.defaultBlockState());
        // The bowl is centred just above the stem's top block, which sits at y + stemHeight - 1.
        BlockPos center = new BlockPos(x, y + stemHeight, z);
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                double dist = Math.sqrt(dx * dx + dz * dz);
                if (dist > radius) {
                    continue;
                }
                // Cells within two blocks of the edge get a moss rim three blocks tall. Example:
                // radius 8 and distance 7.5 give a rim thickness of 2, and 7.5 ≥ 6 places moss.
                // Water goes only in the middle layer, where the distance is below radius - 3.
                int rimThickness = dist > radius - 2 ? 2 : 1;
                for (int dy = -1; dy <= 1; dy++) {
                    if (dist >= radius - rimThickness) {
                        safeSet(chunk, center.offset(dx, dy, dz), Blocks.MOSS_BLOCK.defaultBlockState());
                    } else if (dy == 0 && dist < radius - 3) {
                        safeSet(chunk, center.offset(dx, dy, dz), Blocks.WATER.defaultBlockState());
                    }
                }
            }
        }
    }

    private static void buildCrystalReef(ChunkAccess chunk, int x, int y, int z, RandomSource random) {
        // Places 3..6 columns within ±4, each 4..13 tall, with an amethyst cluster on the block
        // just above the column.
        int count = 3 + random.nextInt(4);
        for (int i = 0; i < count; i++) {
            int px = x + random.nextInt(9) - 4;
            int pz = z + random.nextInt(9) - 4;
            int height = 4 + random.nextInt(10);
            buildVerticalTrunk(chunk, px, y, pz, height, random.nextBoolean() ? Blocks.AMETHYST_BLOCK.defaultBlockState() : Blocks.CALCITE.defaultBlockState());
            safeSet(chunk, new BlockPos(px, y + height, pz), Blocks.AMETHYST_CLUSTER.defaultBlockState());
        }
    }

    private static void buildIceReef(ChunkAccess chunk, int x, int y, int z, RandomSource random) {
        // Repeats the shelf check so that direct calls off the shelf build nothing.
        if (!AbyssShape.isLayerFiveIceShelfY(y)) {
            return;
        }
        int radius = 5 + random.nextInt(4);
        BlockState ice = Blocks.PACKED_ICE.defaultBlockState();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                // The semi-axis is radius on X and radius - 1 on Z. Math.max guards the Z divisor
                // against zero.
                double ellipse = (dx * dx) / (double) (radius * radius) + (dz * dz) / (double) Math.max(1, (radius - 1) * (radius - 1));
                // About 88% of the ellipse is filled, and 45% of the filled cells get a second ice
                // block below.
                if (ellipse <= 1.0D && random.nextFloat() >= 0.12F) {
                    safeSet(chunk, new BlockPos(x + dx, y, z + dz), ice);
                    if (random.nextFloat() < 0.45F) {
                        safeSet(chunk, new BlockPos(x + dx, y - 1, z + dz), ice);
                    }
                }
            }
        }
        int spikes = 3 + random.nextInt(4);
        for (int i = 0; i < spikes; i++) {
            // Spike bases are drawn from the bounding square, so some start outside the ellipse.
            int px = x + random.nextInt(radius * 2 + 1) - radius;
            int pz = z + random.nextInt(radius * 2 + 1) - radius;
            int height = 4 + random.nextInt(8);
            BlockState spikeState = random.nextFloat() < 0.28F ? Blocks.BLUE_ICE.defaultBlockState() : ice;
            buildTaperedIceSpike(chunk, px, y + 1, pz, height, spikeState);
        }
    }

    private static void buildTaperedIceSpike(ChunkAccess chunk, int x, int y, int z, int height, BlockState state) {
        for (int i = 0; i < height; i++) {
            double taper = 1.0D - i / (double) Math.max(1, height - 1);
            // The first two levels, and any level with taper above 0.35, use radius 1. Example:
            // height 10 gives taper 1 - i/9, so levels 0..5 are wide and 6..9 are single blocks.
            int radius = i < 2 ? 1 : (taper > 0.35D ? 1 : 0);
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    // The 0.25 slack admits the four side neighbours (1 ≤ 1.25) but not the
                    // corners (2 > 1.25), giving a plus shape.
                    if (dx * dx + dz * dz <= radius * radius + 0.25D) {
                        safeSet(chunk, new BlockPos(x + dx, y + i, z + dz), state);
                    }
                }
            }
        }
    }

    private static void buildBoneMonolith(ChunkAccess chunk, int x, int y, int z, RandomSource random) {
        buildVerticalTrunk(chunk, x, y, z, 9 + random.nextInt(12), Blocks.BONE_BLOCK.defaultBlockState());
    }

    private static void buildRuinArch(ChunkAccess chunk, int x, int y, int z, RandomSource random) {
        int width = 5 + random.nextInt(3);
        int height = 6 + random.nextInt(4);
        BlockState main = Blocks.POLISHED_DEEPSLATE.defaultBlockState();
        BlockState moss = Blocks.MOSSY_COBBLESTONE.defaultBlockState();
        for (int side = -1; side <= 1; side += 2) {
            for (int dy = 0; dy <= height; dy++) {
                // Every fourth level, starting at the base, uses mossy cobblestone instead of
                // polished deepslate.
                BlockState state = dy % 4 == 0 ? moss : main;
                for (int dz = -1; dz <= 1; dz++) {
                    safeSet(chunk, new BlockPos(x + side * width, y + dy, z + dz), state);
                }
            }
        }
        for (int dx = -width; dx <= width; dx++) {
            // The cap rises by up to 2 at the centre. Example: width 6 gives a lift of 2 at dx 0
            // and 1, 1 at dx 2..4, and 0 at dx 5..6.
            int capY = y + height + Math.max(0, (int) Math.round((1.0D - Math.abs(dx) / (double) width) * 2.0D));
            for (int dz = -1; dz <= 1; dz++) {
                safeSet(chunk, new BlockPos(x + dx, capY, z + dz), main);
            }
        }
    }

    private static void buildRuinPillars(ChunkAccess chunk, int x, int y, int z, RandomSource random) {
        for (int i = 0; i < 4; i++) {
            int px = x + random.nextInt(9) - 4;
            int pz = z + random.nextInt(9) - 4;
            int height = 4 + random.nextInt(9);
            buildVerticalTrunk(chunk, px, y, pz, height, Blocks.POLISHED_DEEPSLATE.defaultBlockState());
        }
    }

    /**
     * The magma disc replaces only air at floor level, so it fills around any solid blocks instead
     * of overwriting them.
     */
    private static void buildGeothermalVent(ChunkAccess chunk, int x, int y, int z, RandomSource random) {
        int radius = 3 + random.nextInt(3);
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                if (dx * dx + dz * dz <= radius * radius) {
                    safeSet(chunk, new BlockPos(x + dx, y, z + dz), Blocks.MAGMA_BLOCK.defaultBlockState());
                }
            }
        }
        if (random.nextFloat() < 0.75F) {
            safeSet(chunk, new BlockPos(x, y + 1, z), Blocks.FIRE.defaultBlockState());
        }
    }

    private static void buildDeepMonolith(ChunkAccess chunk, int x, int y, int z, RandomSource random) {
        // Height is 12..31. The four extra blocks go at half height within ±4 of the column and
        // may touch nothing.
        int height = 12 + random.nextInt(20);
        BlockState state = random.nextBoolean() ? Blocks.CRYING_OBSIDIAN.defaultBlockState() : Blocks.BLACKSTONE.defaultBlockState();
        buildVerticalTrunk(chunk, x, y, z, height, state);
        for (int i = 0; i < 4; i++) {
            int dx = random.nextInt(9) - 4;
            int dz = random.nextInt(9) - 4;
            safeSet(chunk, new BlockPos(x + dx, y + height / 2, z + dz), state);
        }
    }

    private static void buildHangingGarden(ChunkAccess chunk, BlockPos ceiling, RandomSource random) {
        int depth = 8 + random.nextInt(10);
        for (int i = 1; i <= depth; i++) {
            BlockPos pos = ceiling.below(i);
            // The rooted-dirt column stops at the first non-air block. The disc below is still
            // centred at the full drawn depth.
            if (!safeGet(chunk, pos).isAir()) {
                break;
            }
            safeSet(chunk, pos, Blocks.ROOTED_DIRT.defaultBlockState());
        }
        int radius = 3 + random.nextInt(3);
        BlockPos center = ceiling.below(depth);
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                if (dx * dx + dz * dz > radius * radius) {
                    continue;
                }
                BlockPos pos = center.offset(dx, 0, dz);
                if (safeGet(chunk, pos).isAir()) {
                    safeSet(chunk, pos, random.nextBoolean() ? Blocks.MOSS_BLOCK.defaultBlockState() : Blocks.JUNGLE_LEAVES.defaultBlockState());
                }
            }
        }
    }

    /**
     * Only empty cells are filled, so terrain in the way breaks the column, but building resumes
     * above it.
     */
    private static void buildVerticalTrunk(ChunkAccess chunk, int x, int y, int z, int height, BlockState state) {
        for (int i = 0; i < height; i++) {
            BlockPos pos = new BlockPos(x, y + i, z);
            if (safeGet(chunk, pos).isAir()) {
                safeSet(chunk, pos, state);
            }
        }
    }

    /**
     * Positions outside the chunk or the build height read as air. Builders therefore treat
     * unloaded neighbours as free space.
     */
    private static BlockState safeGet(ChunkAccess chunk, BlockPos pos) {
        if (pos.getX() < chunk.getPos().getMinBlockX() || pos.getX() > chunk.getPos().getMaxBlockX()
                || pos.getZ() < chunk.getPos().getMinBlockZ() || pos.getZ() > chunk.getPos().getMaxBlockZ()
                || pos.getY() < chunk.getMinBuildHeight() || pos.getY() >= chunk.getMaxBuildHeight()) {
            return Blocks.AIR.defaultBlockState();
        }
        return chunk.getBlockState(pos);
    }

    /**
     * Uses the same bounds as safeGet: X and Z must lie in this chunk, and Y in min build height
     * inclusive up to max build height exclusive.
     */
    private static void safeSet(ChunkAccess chunk, BlockPos pos, BlockState state) {
        if (pos.getX() < chunk.getPos().getMinBlockX() || pos.getX() > chunk.getPos().getMaxBlockX()
                || pos.getZ() < chunk.getPos().getMinBlockZ() || pos.getZ() > chunk.getPos().getMaxBlockZ()
                || pos.getY() < chunk.getMinBuildHeight() || pos.getY() >= chunk.getMaxBuildHeight()) {
            return;
        }
        // Writes only when placing air or when the target is empty. Structures therefore never
        // overwrite terrain or each other, and the first one placed keeps its blocks.
        if (state.isAir() || safeGet(chunk, pos).isAir()) {
            chunk.setBlockState(pos, state, false);
        }
    }
}

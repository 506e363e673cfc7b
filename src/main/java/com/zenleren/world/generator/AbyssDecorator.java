/*
 * Finishes one generated chunk, unless AbyssCity.intersectsChunk claims it. It runs an ore pass,
 * then scans every column from the top down for air/solid boundaries, handing each floor cell to
 * decorateFloor and each ceiling cell to decorateCeiling, which pick per-layer features by rolling
 * one shared per-chunk RandomSource. Landmarks, expedition camps and an occasional relic-cache
 * chest follow. Every block write except the cache chest goes through safeSetBlock, which drops
 * positions outside the chunk, so large features are clipped at chunk borders. The shared random
 * is drawn in a fixed order, so adding, removing or reordering draws changes every later result
 * for the same world seed.
 */
package com.zenleren.world.generator;

import com.zenleren.gameplay.AbyssProgression;
import com.zenleren.registry.ModItems;
import com.zenleren.world.layer.AbyssLayer;
import com.zenleren.world.layer.AbyssLayers;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.chunk.ChunkAccess;

/**
 * Finishes a chunk: ores, floor and ceiling decoration, landmarks, expedition camps and, now and
 * then, relic caches.
 */
public final class AbyssDecorator {

    /**
     * XORed into the per-chunk seed so this decorator's random stream is not the plain world-seed
     * and chunk-coordinate mix.
     */
    private static final long DECORATION_SALT = 0x4D49_415F_4445_434CL; // MIA_DECL

    private AbyssDecorator() {}

    /**
     * Runs ores, the column scan, landmarks, camps and then the relic cache, in that order; the
     * column scan and the cache draw from the same RandomSource.
     */
    public static void decorate(WorldGenLevel level, ChunkAccess chunk) {
        // The return comes before any ore, random draw or decoration, so a chunk claimed here gets
        // none of them from this class.
        if (AbyssCity.intersectsChunk(chunk)) return;

        final int minX = chunk.getPos().getMinBlockX();
        final int minZ = chunk.getPos().getMinBlockZ();
        final int minY = chunk.getMinBuildHeight();
        final int maxY = chunk.getMaxBuildHeight();
        // The scan starts two blocks below the build limit, or at SKY_LIMIT if that is lower, so a
        // feature placed at y + 1 stays inside the build height.
        final int topY = Math.min(maxY - 2, AbyssShape.SKY_LIMIT);

        // Mixing the world seed with the chunk x and z, each multiplied by its own large constant,
        // gives every chunk its own repeatable stream: the same seed and chunk yield the same
        // rolls.
        final long seed = level.getSeed()
                ^ (long) chunk.getPos().x * 341873128712L
                ^ (long) chunk.getPos().z * 132897987541L
                ^ DECORATION_SALT;
        final RandomSource random = RandomSource.create(seed);

        // Gets the world seed rather than the shared RandomSource, so the ore pass consumes none
        // of the decoration draws.
        AbyssOreGenerator.generate(chunk, level.getSeed());

        // Both positions are mutable and reused for every block of the scan to avoid allocation;
        // pos is the scanned cell and featurePos is the air cell above a floor.
        final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        final BlockPos.MutableBlockPos featurePos = new BlockPos.MutableBlockPos();

        for (int localX = 0; localX < 16; localX++) {
            for (int localZ = 0; localZ < 16; localZ++) {
                final int worldX = minX + localX;
                final int worldZ = minZ + localZ;
                // Starting as true makes the first solid block met below topY count as a floor; if
                // the cell above it is not air, decorateFloor rejects it itself.
                boolean aboveIsAir = true;

                // The scan stops at minY + 1, so the lowest build layer is never treated as a
                // floor or a ceiling.
                for (int y = topY; y >= minY + 1; y--) {
                    pos.set(worldX, y, worldZ);
                    final boolean currentIsAir = chunk.getBlockState(pos).isAir();

                    // Solid under air is a floor. The feature goes into the air cell above it, but
                    // the layer comes from the solid block: stone at y = 100 under air at 101
                    // decorates y = 101 with the layer of y = 100.
                    if (!currentIsAir && aboveIsAir) {
                        featurePos.set(worldX, y + 1, worldZ);
                        final AbyssLayer layer = AbyssLayers.getLayerForY(y);
                        decorateFloor(chunk, featurePos, layer, random);
                    } else if (currentIsAir && !aboveIsAir) {
                        final AbyssLayer layer = AbyssLayers.getLayerForY(y + 1);
                        decorateCeiling(chunk, pos, layer, random);
                    }

                    // The flag keeps the state read before this cell was decorated, while cells
                    // below are read fresh as the scan descends. Vines hung from a ceiling are
                    // therefore seen as non-air, and the floor check that follows rejects them
                    // because its feature cell is not air.
                    aboveIsAir = currentIsAir;
                }
            }
        }

        AbyssLandmarkGenerator.decorate(level, chunk);
        AbyssExpeditionCampGenerator.decorate(chunk, level.getSeed());
        // Runs last, so whether a cache appears depends on how many draws the column scan used
        // before it.
        tryPlaceRelicCache(level, chunk, random);
    }

    // --- Relics ---
    private static void tryPlaceRelicCache(WorldGenLevel level, ChunkAccess chunk, RandomSource random) {
        // nextFloat is in [0, 1), so about 9% of chunks go on to try for a cache.
        if (random.nextFloat() > 0.09f) return;

        final int minX = chunk.getPos().getMinBlockX();
        final int minZ = chunk.getPos().getMinBlockZ();
        final int minY = chunk.getMinBuildHeight();
        // The top is capped at two below the build limit or at 958, whichever is lower.
        final int maxY = Math.min(chunk.getMaxBuildHeight() - 2, 958);

        // Each of up to 20 attempts picks a random layer, a column and a target height, then
        // searches that column vertically.
        for (int attempt = 0; attempt < 20; attempt++) {
            final AbyssLayer targetLayer = AbyssLayers.ALL_LAYERS.get(random.nextInt(AbyssLayers.ALL_LAYERS.size()));
            // Padding is an eighth of the layer height clamped to 4..12, and span is what is left
            // after both paddings, at least 12. A layer 200 high gives 200 / 8 = 25, so padding 12
            // and span 176. A layer 20 high gives padding 4 and span 12, which can reach above its
            // top.
            final int padding = Math.min(12, Math.max(4, (targetLayer.topY() - targetLayer.bottomY()) / 8));
            final int span = Math.max(12, targetLayer.topY() - targetLayer.bottomY() - padding * 2);
            int targetY = targetLayer.bottomY() + padding + random.nextInt(span);
            // Clamped into the build height after the layer-based pick, so the search origin stays
            // inside the chunk's vertical range.
            targetY = Math.max(minY + 2, Math.min(maxY - 2, targetY));

            // Local x and z lie in 1..14, so the four side cells used by placeCacheMarker stay
            // inside this chunk.
            final int x = minX + 1 + random.nextInt(14);
            final int z = minZ + 1 + random.nextInt(14);

            // Searches outward from targetY: offset 0 tests targetY alone, then each step tests
            // the lower cell before the upper one, up to 72 blocks each way, so the nearest fit
            // wins and the lower one on a tie.
            for (int offset = 0; offset <= 72; offset++) {
                final int[] ys = offset == 0 ? new int[]{targetY} : new int[]{targetY - offset, targetY + offset};
                for (int y : ys) {
                    // y below maxY keeps the headroom cell at y + 1 inside the range checked by
                    // safeGetBlock.
                    if (y <= -1020 || y < minY + 1 || y >= maxY) continue;
                    final BlockPos cachePos = new BlockPos(x, y, z);
                    final BlockState floor = safeGetBlock(chunk, cachePos.below());

                    // Needs air for the chest and the cell above it, and a full solid floor that
                    // is not one of the rejected decoration blocks. Cells outside the chunk read
                    // as air, which never passes the solid-floor test.
                    if (safeGetBlock(chunk, cachePos).isAir()
                            && safeGetBlock(chunk, cachePos.above()).isAir()
                            && floor.isSolidRender(chunk, cachePos.below())
                            && !isInvalidFloor(floor)) {

                        // The layer comes from the floor block. An index below 1 gets no cache
                        // here, and the search moves on to the next height.
                        final int layer = AbyssProgression.layerIndex(AbyssLayers.getLayerForY(y - 1));
                        if (layer < 1) continue;

                        // Set through the level rather than the chunk so the chest's block entity
                        // can be fetched below; flag 2 is the standard client-update flag. If the
                        // set fails, the search simply continues.
                        if (!level.setBlock(cachePos, Blocks.CHEST.defaultBlockState(), 2)) continue;
                        placeCacheMarker(level, chunk, cachePos);

                        // Without a ChestBlockEntity the chest stays empty, but the method still
                        // returns, so a chunk gets at most one cache.
                        if (level.getBlockEntity(cachePos) instanceof ChestBlockEntity chest) {
                            fillRelicCache(chest, layer, random);
                            chest.setChanged();
                        }
                        return;
                    }
                }
            }
        }
    }

    /**
     * Puts moss carpet west and east of the chest and floor-attached glow lichen south, each only
     * into air. The north lantern also needs a solid block under it. The caller keeps the chest
     * one block from the chunk edge, so none of these is clipped.
     */
    private static void placeCacheMarker(WorldGenLevel level, ChunkAccess chunk, BlockPos cachePos) {
        final BlockPos[] markers = {
                cachePos.relative(Direction.WEST),
                cachePos.relative(Direction.EAST),
                cachePos.relative(Direction.SOUTH)
        };
        if (safeGetBlock(chunk, markers[0]).isAir()) {
            safeSetBlock(chunk, markers[0], Blocks.MOSS_CARPET.defaultBlockState());
        }
        if (safeGetBlock(chunk, markers[1]).isAir()) {
            safeSetBlock(chunk, markers[1], Blocks.MOSS_CARPET.defaultBlockState());
        }
        if (safeGetBlock(chunk, markers[2]).isAir()) {
            safeSetBlock(chunk, markers[2], Blocks.GLOW_LICHEN.defaultBlockState().setValue(BlockStateProperties.DOWN, true));
        }
        final BlockPos lanternPos = cachePos.relative(Direction.NORTH);
        if (safeGetBlock(chunk, lanternPos).isAir()
                && safeGetBlock(chunk, lanternPos.below()).isSolidRender(chunk, lanternPos.below())) {
            safeSetBlock(chunk, lanternPos, Blocks.LANTERN.defaultBlockState());
        }
    }

    /**
     * Fills fixed slots 0 to 10. Slots 0 to 4 are always filled: food 3..8, torches 8..20, berries
     * 4..10 (glow berries from layer 4), a compass or spyglass, and shards 1..3 (echo from layer
     * 5). Slots 5 to 10 stay empty unless their rolls succeed, and several need a minimum layer.
     */
    private static void fillRelicCache(ChestBlockEntity chest, int layer, RandomSource random) {
        chest.setItem(0, new ItemStack(random.nextBoolean() ? Items.BAKED_POTATO : Items.DRIED_KELP, 3 + random.nextInt(6)));
        chest.setItem(1, new ItemStack(Items.TORCH, 8 + random.nextInt(13)));
        chest.setItem(2, new ItemStack(layer >= 4 ? Items.GLOW_BERRIES : Items.SWEET_BERRIES, 4 + random.nextInt(7)));
        chest.setItem(3, new ItemStack(random.nextBoolean() ? Items.COMPASS : Items.SPYGLASS));
        chest.setItem(4, new ItemStack(layer >= 5 ? Items.ECHO_SHARD : Items.AMETHYST_SHARD, 1 + random.nextInt(3)));
        if (random.nextFloat() < 0.82f) {
            chest.setItem(5, new ItemStack(ModItems.RELIC_FRAGMENT.get(), 1 + random.nextInt(3)));
        }
        if (layer >= 2 && random.nextFloat() < 0.68f) {
            // Layers 5 and up roll nextInt(3), so they get 1..3 fragments; layers 2 to 4 get 1..2.
            chest.setItem(6, new ItemStack(ModItems.WHISTLE_FRAGMENT.get(), 1 + random.nextInt(layer >= 5 ? 3 : 2)));
        }

        // One roll serves the whole chain, so at most one whistle lands in slot 7. The chances are
        // 7%, 7%, 6%, 2.5% and 3.5% for layers 1 to 5, and layers above 5 get none.
        final float whistleRoll = random.nextFloat();
        if (layer == 1 && whistleRoll < 0.07f) {
            chest.setItem(7, new ItemStack(ModItems.BLUE_WHISTLE.get()));
        } else if (layer == 2 && whistleRoll < 0.07f) {
            chest.setItem(7, new ItemStack(ModItems.MOON_WHISTLE.get()));
        } else if (layer == 3 && whistleRoll < 0.06f) {
            chest.setItem(7, new ItemStack(ModItems.BLACK_WHISTLE.get()));
        } else if (layer == 4 && whistleRoll < 0.025f) {
            chest.setItem(7, new ItemStack(ModItems.BLACK_WHISTLE.get()));
        } else if (layer == 5 && whistleRoll < 0.035f) {
            chest.setItem(7, new ItemStack(ModItems.WHITE_WHISTLE.get()));
        }

        // A separate roll picks the artifact; selectCacheArtifact returns an empty stack for about
        // 38% of rolls, and that leaves slot 8 empty.
        final ItemStack artifact = selectCacheArtifact(layer, random.nextFloat());
        if (!artifact.isEmpty()) {
            chest.setItem(8, artifact);
        }
        // For layers 1 to 3 a failed roll skips the else branch without a second draw, because its
        // layer test fails first. Only layers 4 and up draw for the pin.
        if (layer <= 3 && random.nextFloat() < 0.32f) {
            chest.setItem(9, new ItemStack(ModItems.SCALE_UMBRELLA.get()));
        } else if (layer >= 4 && random.nextFloat() < 0.22f) {
            chest.setItem(9, new ItemStack(ModItems.THOUSAND_MEN_PIN.get()));
        }
        if (layer >= 3 && random.nextFloat() < 0.38f) {
            chest.setItem(10, new ItemStack(ModItems.LIFE_REVERBERATING_STONE.get()));
        }
    }

    /**
     * Builds the layer's pool, where any layer above 5 uses the last pool, and maps rolls in [0,
     * 0.62] evenly across it. Higher rolls give ItemStack.EMPTY. With layer 4's eight items, a
     * roll of 0.31 gives (0.31 / 0.62) * 8 = 4, the fifth entry; a roll of exactly 0.62 gives 8,
     * which Math.min clamps to 7.
     */
    private static ItemStack selectCacheArtifact(int layer, float roll) {
        final List<ItemStack> pool = new ArrayList<>();
        if (layer == 1) {
            pool.add(new ItemStack(ModItems.STAR_COMPASS.get()));
            pool.add(new ItemStack(ModItems.SUN_SPHERE.get()));
            pool.add(new ItemStack(ModItems.FOG_WEAVE.get()));
            pool.add(new ItemStack(ModItems.PRINCESS_BOSOM.get()));
            pool.add(new ItemStack(ModItems.ROCK_TOP.get()));
            pool.add(new ItemStack(ModItems.AIR_DUMPLING.get()));
        } else if (layer == 2) {
            pool.add(new ItemStack(ModItems.TOMORROW_SIGNAL.get()));
            pool.add(new ItemStack(ModItems.GOLD_SHAKER.get()));
            pool.add(new ItemStack(ModItems.FORGETTER.get()));
            pool.add(new ItemStack(ModItems.PRISM_LENS.get()));
            pool.add(new ItemStack(ModItems.ECHOING_EGG.get()));
            pool.add(new ItemStack(ModItems.GENTLE_KNOCK.get()));
        } else if (layer == 3) {
            pool.add(new ItemStack(ModItems.GHOST_SEEK.get()));
            pool.add(new ItemStack(ModItems.MERMAID_BURP.get()));
            pool.add(new ItemStack(ModItems.NIL_FOUNT.get()));
            pool.add(new ItemStack(ModItems.STAR_THREAD.get()));
            pool.add(new ItemStack(ModItems.THIRD_WORKS.get()));
            pool.add(new ItemStack(ModItems.HARD_SCRUB.get()));
        } else if (layer == 4) {
            pool.add(new ItemStack(ModItems.BLAZE_REAP.get()));
            pool.add(new ItemStack(ModItems.CURSE_WARDING_BOX.get()));
            pool.add(new ItemStack(ModItems.GANGWAY.get()));
            pool.add(new ItemStack(ModItems.CANOPY_UNTO_DAWN.get()));
            pool.add(new ItemStack(ModItems.MYTHOGRAPHER.get()));
            pool.add(new ItemStack(ModItems.ORIGIN_GUIDING_LIGHT.get()));
            pool.add(new ItemStack(ModItems.POPPLE_GUN.get()));
            pool.add(new ItemStack(ModItems.APSENTI.get()));
        } else if (layer == 5) {
            pool.add(new ItemStack(ModItems.FAR_CARESS.get()));
            pool.add(new ItemStack(ModItems.FRUITFUL_ORB.get()));
            pool.add(new ItemStack(ModItems.SPARAGMOS.get()));
            pool.add(new ItemStack(ModItems.SHINY_SWARM.get()));
            pool.add(new ItemStack(ModItems.STAR_THREAD.get()));
            pool.add(new ItemStack(ModItems.GOREBAG.get()));
            pool.add(new ItemStack(ModItems.MUSCLE_DRESS.get()));
            pool.add(new ItemStack(ModItems.WHITE_WHISTLE.get()));
        } else {
            pool.add(new ItemStack(ModItems.UNHEARD_BELL.get()));
            pool.add(new ItemStack(ModItems.COLD_FANTOCCINI.get()));
            pool.add(new ItemStack(ModItems.NIL_FOUNT.get()));
            pool.add(new ItemStack(ModItems.CRADLE_OF_GREED.get()));
            pool.add(new ItemStack(ModItems.CURSE_WARDING_BOX.get()));
            pool.add(new ItemStack(ModItems.FRUITFUL_ORB.get()));
        }
        if (pool.isEmpty() || roll > 0.62f) return ItemStack.EMPTY;
        return pool.get(Math.min(pool.size() - 1, (int) (roll / 0.62f * pool.size())));
    }

    // --- Surface checks ---
    private static boolean isInvalidFloor(BlockState state) {
        // States rejected as a floor for decorations and caches. Most are blocks this class places
        // itself (logs, leaves, plants, melon, mushroom stem, dripstone, water), so new features
        // do not stack on earlier ones.
        return state.is(Blocks.OAK_LOG)
                || state.is(Blocks.JUNGLE_LOG)
                || state.is(Blocks.OAK_LEAVES)
                || state.is(Blocks.JUNGLE_LEAVES)
                || state.is(Blocks.SWEET_BERRY_BUSH)
                || state.is(Blocks.SHORT_GRASS)
                || state.is(Blocks.POPPY)
                || state.is(Blocks.FERN)
                || state.is(Blocks.DEAD_BUSH)
                || state.is(Blocks.BROWN_MUSHROOM)
                || state.is(Blocks.RED_MUSHROOM)
                || state.is(Blocks.MELON)
                || state.is(Blocks.MUSHROOM_STEM)
                || state.is(Blocks.POINTED_DRIPSTONE)
                || state.is(Blocks.WATER);
    }

    /**
     * States rejected as the block above a ceiling cell. They include the vines, spore blossom and
     * dripstone placed by decorateCeiling and the tree blocks, so nothing is hung from an earlier
     * feature.
     */
    private static boolean isInvalidCeiling(BlockState state) {
        return state.is(Blocks.CAVE_VINES)
                || state.is(Blocks.CAVE_VINES_PLANT)
                || state.is(Blocks.VINE)
                || state.is(Blocks.SPORE_BLOSSOM)
                || state.is(Blocks.POINTED_DRIPSTONE)
                || state.is(Blocks.JUNGLE_LOG)
                || state.is(Blocks.JUNGLE_LEAVES)
                || state.is(Blocks.OAK_LOG)
                || state.is(Blocks.OAK_LEAVES);
    }

    /**
     * Reads only inside this chunk's 16 columns and build height, and returns air anywhere else.
     * Callers that need a solid neighbor therefore fail at chunk edges instead of reading another
     * chunk.
     */
    private static BlockState safeGetBlock(ChunkAccess chunk, BlockPos pos) {
        final int minX = chunk.getPos().getMinBlockX();
        final int maxX = minX + 15;
        final int minZ = chunk.getPos().getMinBlockZ();
        final int maxZ = minZ + 15;
        if (pos.getX() >= minX && pos.getX() <= maxX && pos.getZ() >= minZ && pos.getZ() <= maxZ
                && pos.getY() >= chunk.getMinBuildHeight() && pos.getY() < chunk.getMaxBuildHeight()) {
            return chunk.getBlockState(pos);
        }
        return Blocks.AIR.defaultBlockState();
    }

    /**
     * The write-side twin of safeGetBlock: positions outside the chunk's columns or build height
     * are silently skipped, which is what clips trees, spikes and canopies at chunk borders.
     */
    private static void safeSetBlock(ChunkAccess chunk, BlockPos pos, BlockState state) {
        final int minX = chunk.getPos().getMinBlockX();
        final int maxX = minX + 15;
        final int minZ = chunk.getPos().getMinBlockZ();
        final int maxZ = minZ + 15;
        if (pos.getX() >= minX && pos.getX() <= maxX && pos.getZ() >= minZ && pos.getZ() <= maxZ
                && pos.getY() >= chunk.getMinBuildHeight() && pos.getY() < chunk.getMaxBuildHeight()) {
            chunk.setBlockState(pos, state, false);
        }
    }

    // --- Floor decoration (per layer) ---
    private static void decorateFloor(ChunkAccess chunk, BlockPos pos, AbyssLayer layer, RandomSource random) {
        // Requires an empty feature cell and a full solid support that is not a decoration block;
        // support is also reused below for the magma test.
        final BlockState support = safeGetBlock(chunk, pos.below());
        if (!safeGetBlock(chunk, pos).isAir()
                || !support.isSolidRender(chunk, pos.below())
                || isInvalidFloor(support)) {
            return;
        }

        // The region depends only on world coordinates, and landmarks get their chance at this
        // cell before the layer's own roll.
        final AbyssRegion region = AbyssRegionMap.selectDecorRegion(pos.getX(), pos.getY(), pos.getZ());
        AbyssLandmarkGenerator.tryPlaceAtFloor(chunk, pos, layer, region, random);

        // Each layer case draws one float and reads its bands cumulatively, so the first matching
        // branch wins. Ids not listed here place nothing beyond the landmark attempt.
        switch (layer.id()) {
            case "layer_01_edge" -> {
                final float roll = random.nextFloat();
                // Cliffs raise the tree chance from 1.8% to 2.5%. A roll of 0.02 builds a tree in
                // cliffs, but elsewhere it falls through to the grass-or-fern band, which ends at
                // 0.30; berry bushes take 0.30 to 0.36.
                if (region == AbyssRegion.CLIFFS && roll < 0.025f) {
                    buildTree(chunk, pos, random, Blocks.OAK_LOG.defaultBlockState(), Blocks.OAK_LEAVES.defaultBlockState());
                } else if (roll < 0.018f) {
                    buildTree(chunk, pos, random, Blocks.OAK_LOG.defaultBlockState(), Blocks.OAK_LEAVES.defaultBlockState());
                } else if (roll < 0.30f) {
                    safeSetBlock(chunk, pos, random.nextBoolean()
                            ? Blocks.SHORT_GRASS.defaultBlockState()
                            : Blocks.FERN.defaultBlockState());
                } else if (roll < 0.36f) {
                    safeSetBlock(chunk, pos, Blocks.SWEET_BERRY_BUSH.defaultBlockState()
                            .setValue(SweetBerryBushBlock.AGE, 3));
                }
            }
            case "layer_02_forest" -> {
                final float roll = random.nextFloat();
                // In the inverted forest the first 1.2% of rolls become an inverted tree. Jungle
                // trees then take 0.012..0.030. The inverted tree's trunk hangs down at most 69
                // blocks, so it starts that high and its canopy rests on or above the floor.
                if (region == AbyssRegion.INVERTED_FOREST && roll < 0.012f) {
                    buildOrganicInvertedTree(chunk, pos.above(69), random);
                } else if (roll < 0.030f) {
                    buildTree(chunk, pos, random, Blocks.JUNGLE_LOG.defaultBlockState(), Blocks.JUNGLE_LEAVES.defaultBlockState());
                } else if (roll < 0.220f) {
                    safeSetBlock(chunk, pos, Blocks.FERN.defaultBlockState());
                } else if (roll < 0.270f) {
                    safeSetBlock(chunk, pos, random.nextBoolean()
                            ? Blocks.BROWN_MUSHROOM.defaultBlockState()
                            : Blocks.RED_MUSHROOM.defaultBlockState());
                } else if (roll < 0.285f) {
                    safeSetBlock(chunk, pos, Blocks.MELON.defaultBlockState());
                }
            }
            case "layer_03_fault" -> {
                final float roll = random.nextFloat();
                if (roll < 0.030f) {
                    // Floor dripstone points up; the ceiling case for this layer places it
                    // pointing down.
                    safeSetBlock(chunk, pos, Blocks.POINTED_DRIPSTONE.defaultBlockState()
                            .setValue(BlockStateProperties.VERTICAL_DIRECTION, Direction.UP));
                } else if (roll < 0.050f) {
                    safeSetBlock(chunk, pos, Blocks.DEAD_BUSH.defaultBlockState());
                } else if (roll < 0.065f) {
                    safeSetBlock(chunk, pos, Blocks.BROWN_MUSHROOM.defaultBlockState());
                }
            }
            case "layer_04_goblet" -> {
                final float roll = random.nextFloat();
                // The flower-garden band (below 0.085) covers every roll that would build a goblet
                // (below 0.004), so goblets only appear outside flower gardens.
                if (region == AbyssRegion.FLOWER_GARDEN && roll < 0.085f) {
                    safeSetBlock(chunk, pos, random.nextBoolean()
                            ? Blocks.PINK_PETALS.defaultBlockState()
                            : Blocks.BLUE_ORCHID.defaultBlockState());
                } else if (roll < 0.004f) {
                    buildGobletOfGiants(chunk, pos, random);
                } else if (roll < 0.032f) {
                    safeSetBlock(chunk, pos, random.nextBoolean()
                            ? Blocks.BLUE_ORCHID.defaultBlockState()
                            : Blocks.LILY_OF_THE_VALLEY.defaultBlockState());
                } else if (roll < 0.060f) {
                    safeSetBlock(chunk, pos, Blocks.FERN.defaultBlockState());
                }
            }
            case "layer_05_corpses" -> {
                final float roll = random.nextFloat();
                // As in the goblet layer, the crystal-field band covers both spike bands (below
                // 0.018), so in crystal fields these rolls give amethyst clusters instead.
                if (region == AbyssRegion.CRYSTAL_FIELD && roll < 0.018f) {
                    safeSetBlock(chunk, pos, Blocks.AMETHYST_CLUSTER.defaultBlockState());
                } else if (roll < 0.010f) {
                    buildMassiveSpike(chunk, pos, random, Blocks.BONE_BLOCK.defaultBlockState(), 8, 18);
                } else if (roll < 0.018f) {
                    buildMassiveSpike(chunk, pos, random, Blocks.CALCITE.defaultBlockState(), 5, 12);
                } else if (roll < 0.060f) {
                    safeSetBlock(chunk, pos, random.nextBoolean()
                            ? Blocks.SNOW.defaultBlockState()
                            : Blocks.ICE.defaultBlockState());
                }
            }
            case "layer_06_unreturned" -> {
                final float roll = random.nextFloat();
                if (region == AbyssRegion.GEOTHERMAL && roll < 0.045f) {
                    buildMassiveSpike(chunk, pos, random, Blocks.MAGMA_BLOCK.defaultBlockState(), 3, 8);
                } else if (roll < 0.030f && support.is(Blocks.MAGMA_BLOCK)) {
                    safeSetBlock(chunk, pos, Blocks.FIRE.defaultBlockState());
                } else if (roll < 0.046f) {
                    buildMassiveSpike(chunk, pos, random, Blocks.AMETHYST_BLOCK.defaultBlockState(), 6, 14);
                } else if (roll < 0.058f) {
                    safeSetBlock(chunk, pos, Blocks.AMETHYST_CLUSTER.defaultBlockState());
                }
            }
            case "layer_07_final_ring" -> {
                if (random.nextFloat() < 0.008f) {
                    buildMassiveSpike(chunk, pos, random, Blocks.CRYING_OBSIDIAN.defaultBlockState(), 5, 11);
                }
            }
            default -> {
            }
        }
    }

    /**
     * pos is the air cell under the ceiling. Decoration is skipped if that cell is no longer air
     * or the ceiling block is one already used by hanging features.
     */
    private static void decorateCeiling(ChunkAccess chunk, BlockPos pos, AbyssLayer layer, RandomSource random) {
        final BlockState above = safeGetBlock(chunk, pos.above());
        if (!safeGetBlock(chunk, pos).isAir() || isInvalidCeiling(above)) return;

        switch (layer.id()) {
            case "layer_02_forest" -> {
                final float roll = random.nextFloat();
                if (roll < 0.002f) {
                    // The ceiling tree starts in the air cell and its trunk grows downward from
                    // there, ending in its canopy.
                    buildOrganicInvertedTree(chunk, pos, random);
                } else if (roll < 0.052f) {
                    buildHangingVines(chunk, pos, random);
                } else if (roll < 0.132f) {
                    buildGlowBerries(chunk, pos, random);
                }
            }
            case "layer_03_fault" -> {
                final float roll = random.nextFloat();
                if (roll < 0.030f) {
                    safeSetBlock(chunk, pos, Blocks.POINTED_DRIPSTONE.defaultBlockState()
                            .setValue(BlockStateProperties.VERTICAL_DIRECTION, Direction.DOWN));
                } else if (roll < 0.050f) {
                    buildGlowBerries(chunk, pos, random);
                }
            }
            case "layer_04_goblet" -> {
                // The two branches draw separately. Spore blossoms take 7%, and glow berries get
                // 8% of the remaining 93%, about 7.4% in all.
                if (random.nextFloat() < 0.070f) {
                    safeSetBlock(chunk, pos, Blocks.SPORE_BLOSSOM.defaultBlockState());
                } else if (random.nextFloat() < 0.080f) {
                    buildGlowBerries(chunk, pos, random);
                }
            }
            case "layer_05_corpses" -> {
                if (random.nextFloat() < 0.025f) {
                    buildGlowBerries(chunk, pos, random);
                } else if (random.nextFloat() < 0.035f) {
                    safeSetBlock(chunk, pos, Blocks.CALCITE.defaultBlockState());
                }
            }
            default -> {
            }
        }
    }

    /**
     * Hangs 4..15 cave-vine blocks downward from pos and stops at the first non-air cell. A block
     * is the CAVE_VINES head when it is the last one or the cell below is not air; every other
     * block is the plant segment. Each block rolls its own 30% berry chance.
     */
    private static void buildGlowBerries(ChunkAccess chunk, BlockPos pos, RandomSource random) {
        final int length = 4 + random.nextInt(12);
        for (int i = 0; i < length; i++) {
            final BlockPos p = pos.below(i);
            if (!safeGetBlock(chunk, p).isAir()) break;
            final boolean hasBerries = random.nextFloat() < 0.3f;
            final boolean isTip = (i == length - 1) || !safeGetBlock(chunk, p.below()).isAir();
            final BlockState state = isTip
                    ? Blocks.CAVE_VINES.defaultBlockState().setValue(BlockStateProperties.BERRIES, hasBerries)
                    : Blocks.CAVE_VINES_PLANT.defaultBlockState().setValue(BlockStateProperties.BERRIES, hasBerries);
            safeSetBlock(chunk, p, state);
        }
    }

    /**
     * Hangs 3..11 berry-less vine blocks downward and stops at non-air. The CAVE_VINES head goes
     * only on the block at index length - 1.
     */
    private static void buildHangingVines(ChunkAccess chunk, BlockPos pos, RandomSource random) {
        final int length = 3 + random.nextInt(9);
        for (int i = 0; i < length; i++) {
            final BlockPos p = pos.below(i);
            if (!safeGetBlock(chunk, p).isAir()) break;
            safeSetBlock(chunk, p, i == length - 1
                    ? Blocks.CAVE_VINES.defaultBlockState()
                    : Blocks.CAVE_VINES_PLANT.defaultBlockState());
        }
    }

    /**
     * Grows a 30..69-block trunk downward from startPos, overwriting whatever is there, with a
     * random walk sideways. Branches come off the middle section, and a wide flat leaf canopy goes
     * where the trunk ends.
     */
    private static void buildOrganicInvertedTree(ChunkAccess chunk, BlockPos startPos, RandomSource random) {
        final int height = 30 + random.nextInt(40);
        final BlockPos.MutableBlockPos current = startPos.mutable();

        float driftX = 0;
        float driftZ = 0;

        for (int i = 0; i < height; i++) {
            // The cross-section shrinks with depth. For height 50, radius 3 covers i < 10, radius
            // 2 covers i < 25 and radius 1 the rest; the + 1 in the disk test rounds the circle
            // out.
            final int radius = (i < height * 0.2f) ? 3 : (i < height * 0.5f ? 2 : 1);

            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    if (dx * dx + dz * dz <= radius * radius + 1) {
                        safeSetBlock(chunk, current.offset(dx, 0, dz), Blocks.JUNGLE_LOG.defaultBlockState());
                    }
                }
            }

            // Drift accumulates random nudges of up to one block per axis and decays by 0.8 each
            // step, so the trunk bends smoothly instead of jittering. Math.round turns it into
            // whole-block sideways moves.
            if (random.nextFloat() < 0.6f) {
                driftX += (random.nextFloat() - 0.5f) * 2.0f;
                driftZ += (random.nextFloat() - 0.5f) * 2.0f;
            }
            current.move(Math.round(driftX), -1, Math.round(driftZ));

            driftX *= 0.8f;
            driftZ *= 0.8f;

            // Branches only sprout strictly between 20% and 80% of the height, at 12% per step,
            // and get the remaining length as their size budget.
            if (i > height * 0.2f && i < height * 0.8f && random.nextFloat() < 0.12f) {
                buildBranch(chunk, current.immutable(), random, height - i);
            }
        }

        final int canopyRadius = 10 + random.nextInt(8);
        buildFlatLeafCluster(chunk, current.immutable(), random, canopyRadius);
    }

    /**
     * Length is 8 + nextInt(max(2, maxLen / 2 + 5)). With 30 blocks of trunk left that is 8 +
     * nextInt(20), so 8..27. The diagonal direction is fixed per branch, and each step moves along
     * x, along z and down, each with an independent 80% chance.
     */
    private static void buildBranch(ChunkAccess chunk, BlockPos start, RandomSource random, int maxLen) {
        final int branchLen = 8 + random.nextInt(Math.max(2, maxLen / 2 + 5));
        final BlockPos.MutableBlockPos current = start.mutable();

        final int dirX = random.nextBoolean() ? 1 : -1;
        final int dirZ = random.nextBoolean() ? 1 : -1;

        for (int i = 0; i < branchLen; i++) {
            // Thickness 2 makes offsets -1..1, a 3x3 cross-section, for the first 30% of the
            // branch; thickness 1 makes offsets 0..0, a single log.
            final int thickness = (i < branchLen * 0.3f) ? 2 : 1;

            for (int dx = -thickness + 1; dx <= thickness / 2; dx++) {
                for (int dz = -thickness + 1; dz <= thickness / 2; dz++) {
                    safeSetBlock(chunk, current.offset(dx, 0, dz), Blocks.JUNGLE_LOG.defaultBlockState());
                }
            }

            if (random.nextFloat() < 0.8f) current.move(dirX, 0, 0);
            if (random.nextFloat() < 0.8f) current.move(0, 0, dirZ);
            if (random.nextFloat() < 0.8f) current.move(0, -1, 0);
        }

        final int branchLeafRadius = 4 + random.nextInt(5);
        buildFlatLeafCluster(chunk, current.immutable(), random, branchLeafRadius);
    }

    /**
     * Fills an ellipsoid with horizontal radius radius and half-height 2..4 with leaves. Each cell
     * gets a jittered threshold between 0.8 and 1.2, which ragged the edges. Only air cells are
     * filled, so trunks and branches keep their logs.
     */
    private static void buildFlatLeafCluster(ChunkAccess chunk, BlockPos center, RandomSource random, int radius) {
        final int height = 2 + random.nextInt(3);
        for (int lx = -radius; lx <= radius; lx++) {
            for (int ly = -height; ly <= height; ly++) {
                for (int lz = -radius; lz <= radius; lz++) {
                    final double distance = (double) (lx * lx) / (radius * radius)
                            + (double) (ly * ly) / (height * height)
                            + (double) (lz * lz) / (radius * radius);
                    if (distance <= 1.0 + (random.nextFloat() * 0.4 - 0.2)) {
                        final BlockPos leafPos = center.offset(lx, ly, lz);
                        if (safeGetBlock(chunk, leafPos).isAir()) {
                            safeSetBlock(chunk, leafPos, Blocks.JUNGLE_LEAVES.defaultBlockState());
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds an upright tree: a 4..7-block trunk from pos, then leaf rings from leafStart (height
     * - 2 or height - 3) to height + 1, which fill only air.
     */
    private static void buildTree(ChunkAccess chunk, BlockPos pos, RandomSource random, BlockState log, BlockState leaf) {
        final int height = 4 + random.nextInt(4);
        for (int i = 0; i < height; i++) {
            safeSetBlock(chunk, pos.above(i), log);
        }

        final int leafStart = height - 2 - random.nextInt(2);
        final int maxRadius = 2 + random.nextInt(2);
        for (int y = leafStart; y <= height + 1; y++) {
            // The radius starts at 2..3 and loses 1 every two rings; rings above the trunk top
            // lose one more, and no ring is below 1. With height 5, leafStart 3 and maxRadius 3,
            // rings 3 and 4 get radius 3, and rings 5 and 6 get radius 1.
            int currentRadius = Math.max(1, maxRadius - (y - leafStart) / 2);
            if (y > height - 1) currentRadius = Math.max(1, currentRadius - 1);

            for (int lx = -currentRadius; lx <= currentRadius; lx++) {
                for (int lz = -currentRadius; lz <= currentRadius; lz++) {
                    if (Math.abs(lx) == currentRadius && Math.abs(lz) == currentRadius) {
                        // Corner cells of rings wider than 1 are dropped 60% of the time, which
                        // rounds the canopy.
                        if (currentRadius > 1 && random.nextFloat() < 0.6f) continue;
                    }
                    final BlockPos leafPos = pos.offset(lx, y, lz);
                    if (safeGetBlock(chunk, leafPos).isAir()) {
                        safeSetBlock(chunk, leafPos, leaf);
                    }
                }
            }
        }
        // In 35% of trees two extra logs go one ring above leafStart, one offset on x and one on
        // z; safeSetBlock writes them over any leaves already there.
        if (random.nextFloat() < 0.35f) {
            final int branchY = leafStart + 1;
            final int dx = random.nextBoolean() ? 1 : -1;
            final int dz = random.nextBoolean() ? 1 : -1;
            safeSetBlock(chunk, pos.offset(dx, branchY, 0), log);
            safeSetBlock(chunk, pos.offset(0, branchY, dz), log);
        }
    }

    /**
     * Scale is 1..3, so the stem height is (12..19) * scale and the stem radius is 1 or 2. A moss
     * disk of radius (5..7) * scale sits on top, with its outer ring raised bowlDepth blocks into
     * a rim around a water basin.
     */
    private static void buildGobletOfGiants(ChunkAccess chunk, BlockPos pos, RandomSource random) {
        final float scale = 1.0f + random.nextFloat() * 2.0f;
        final int height = (int) ((12 + random.nextInt(8)) * scale);
        final int stemRadius = Math.max(1, (int) scale);

        final BlockState stem = Blocks.MUSHROOM_STEM.defaultBlockState();
        final BlockState cap = Blocks.MOSS_BLOCK.defaultBlockState();

        for (int y = 0; y < height; y++) {
            for (int dx = -stemRadius; dx <= stemRadius; dx++) {
                for (int dz = -stemRadius; dz <= stemRadius; dz++) {
                    // Corners are cut only from the radius-2 stem; a radius-1 stem stays a full
                    // 3x3 square.
                    if (Math.abs(dx) == stemRadius && Math.abs(dz) == stemRadius && stemRadius > 1) continue;
                    safeSetBlock(chunk, pos.offset(dx, y, dz), stem);
                }
            }
        }

        final int radius = (int) ((5 + random.nextInt(3)) * scale);
        final int bowlDepth = (int) (1 + scale);
        final BlockPos capCenter = pos.above(height);
        // Cells at least this far out become rim. For scale 2.0 and radius 10, the inner radius is
        // 10 - 2 = 8, so cells with a squared distance of 64..100 get a 3-high rim, and inner
        // cells get water at dy 1 and 2, each with a 90% chance.
        final double innerRadiusSquared = Math.pow(radius - (1 + scale * 0.5), 2);

        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                final double distanceSquared = (dx * dx) + (dz * dz);
                if (distanceSquared > radius * radius) continue;

                final BlockPos capPos = capCenter.offset(dx, 0, dz);
                safeSetBlock(chunk, capPos, cap);

                for (int dy = 1; dy <= bowlDepth; dy++) {
                    if (distanceSquared >= innerRadiusSquared) {
                        safeSetBlock(chunk, capPos.above(dy), cap);
                    } else if (dy < bowlDepth) {
                        if (random.nextFloat() < 0.9f) {
                            safeSetBlock(chunk, capPos.above(dy), Blocks.WATER.defaultBlockState());
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a minH..maxH-tall spike upward from pos. Levels up to height / 2 have radius 2, a 5x5
     * square minus its corners (21 blocks); higher levels have radius 1, a 5-block plus. For
     * height 10, levels 0 to 5 are wide and 6 to 9 narrow.
     */
    private static void buildMassiveSpike(ChunkAccess chunk, BlockPos pos, RandomSource random,
                                          BlockState state, int minH, int maxH) {
        final int height = minH + random.nextInt(maxH - minH + 1);
        for (int i = 0; i < height; i++) {
            final int currentRadius = i > height / 2 ? 1 : 2;
            for (int dx = -currentRadius; dx <= currentRadius; dx++) {
                for (int dz = -currentRadius; dz <= currentRadius; dz++) {
                    if (Math.abs(dx) == currentRadius && Math.abs(dz) == currentRadius && currentRadius > 0) {
                        continue;
                    }
                    final BlockPos target = pos.offset(dx, i, dz);
                    final BlockState existing = safeGetBlock(chunk, target);
                    // Only air or the spike's own block is replaced, so spikes never cut into
                    // terrain or other features.
                    if (existing.isAir() || existing.is(state.getBlock())) {
                        safeSetBlock(chunk, target, state);
                    }
                }
            }
        }
    }
}

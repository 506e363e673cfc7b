/*
 * Builds the Ido Front landmark one chunk at a time: decorate is called per chunk, drops chunks
 * that miss the deck's bounding square, then lays the deck and runs the altar, module, walkway,
 * bastion and drop-tube builders against that chunk alone. Every builder works out positions from
 * the same centre, the abyss shape's centre at deck height, and clips each write to the chunk's
 * columns, so pieces line up across chunk seams without shared state. Most writes only fill air or
 * water (some also lava) and keep existing terrain, while the drop tube, its rings and the module
 * lights overwrite unconditionally. isNear lets callers test whether a position falls inside the
 * landmark's keep-clear zone.
 */
package com.zenleren.world.generator;

import com.zenleren.world.layer.AbyssLayers;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;

/** Ido Front landmark: a circular deck with altar, modules, walkway, ice bastion and drop tube. */
public final class AbyssIdoFrontGenerator {
    /** Y level of the deck surface. */
    public static final int DECK_Y = -545;
    private static final int PLATFORM_RADIUS = 34;
    /**
     * Eight blocks wider than the deck, so the area isNear reports covers the whole 34-block deck
     * plus a margin.
     */
    private static final int EXCLUSION_RADIUS = 42;

    /** Base Y of the ice ring bastion above the deck. */
    private static final int BASTION_Y = -518;
    /**
     * The ice ring takes the blocks whose horizontal distance from the centre lies between the
     * inner and outer radius, inclusive.
     */
    private static final int BASTION_OUTER_RADIUS = 28;
    private static final int BASTION_INNER_RADIUS = 23;
    /**
     * The air core is every block with squared distance of 25 or less, and the wall is every block
     * above 25 up to 49, about two blocks thick.
     */
    private static final int DROP_TUBE_OUTER_RADIUS = 7;
    private static final int DROP_TUBE_INNER_RADIUS = 5;

    /** Vertical shaft running from just above the deck down to the top of Layer 6. */
    public static final int DROP_TUBE_TOP_Y = -542;
    /**
     * Two blocks below the Y that AbyssLayers reports as Layer 6's top.
     */
    public static final int DROP_TUBE_BOTTOM_Y = AbyssLayers.LAYER_6.topY() - 2;

    private static final BlockState PLATFORM = Blocks.SMOOTH_QUARTZ.defaultBlockState();
    private static final BlockState PLATFORM_ACCENT = Blocks.CALCITE.defaultBlockState();
    private static final BlockState WALL = Blocks.POLISHED_DEEPSLATE.defaultBlockState();
    private static final BlockState MODULE = Blocks.CHISELED_QUARTZ_BLOCK.defaultBlockState();
    private static final BlockState MODULE_ACCENT = Blocks.LIGHT_GRAY_CONCRETE.defaultBlockState();
    private static final BlockState ICE = Blocks.PACKED_ICE.defaultBlockState();
    private static final BlockState BLUE_ICE = Blocks.BLUE_ICE.defaultBlockState();
    private static final BlockState PURPLE_GLASS = Blocks.PURPLE_STAINED_GLASS.defaultBlockState();
    private static final BlockState LIGHT = Blocks.SEA_LANTERN.defaultBlockState();

    private AbyssIdoFrontGenerator() {}

    /**
     * Floors the abyss shape's centre at deck height to a block, and recomputes it on each call,
     * so isNear and every builder share one centre.
     */
    public static int centerX() { return Mth.floor(AbyssShape.getCenterX(DECK_Y)); }

    public static int centerZ() { return Mth.floor(AbyssShape.getCenterZ(DECK_Y)); }

    /** Whether a position in or near Layer 5 lies within the exclusion radius around the landmark. */
    public static boolean isNear(int x, int y, int z) {
        // Outside Layer 5 widened by 8 blocks above and below, nothing counts as near, whatever
        // the horizontal distance.
        if (y < AbyssLayers.LAYER_5.bottomY() - 8 || y > AbyssLayers.LAYER_5.topY() + 8) return false;
        int dx = x - centerX();
        int dz = z - centerZ();
        // Compares squared lengths to avoid a square root: dx = 30, dz = 30 gives 1800 > 1764
        // (42²), so it is not near, while 29, 30 gives 1741 and is.
        return dx * dx + dz * dz <= EXCLUSION_RADIUS * EXCLUSION_RADIUS;
    }

    public static void decorate(ChunkAccess chunk) {
        int cx = centerX();
        int cz = centerZ();
        int chunkMinX = chunk.getPos().getMinBlockX();
        int chunkMaxX = chunk.getPos().getMaxBlockX();
        int chunkMinZ = chunk.getPos().getMinBlockZ();
        int chunkMaxZ = chunk.getPos().getMaxBlockZ();
        // A chunk whose X or Z span misses cx ± 34 or cz ± 34 holds no deck block, and every
        // builder also stays within that square, the furthest reaching 28 blocks out (bastion,
        // walkway), so skipping them all loses nothing.
        if (cx + PLATFORM_RADIUS < chunkMinX || cx - PLATFORM_RADIUS > chunkMaxX
                || cz + PLATFORM_RADIUS < chunkMinZ || cz - PLATFORM_RADIUS > chunkMaxZ) return;

        for (int dx = -PLATFORM_RADIUS; dx <= PLATFORM_RADIUS; dx++) {
            for (int dz = -PLATFORM_RADIUS; dz <= PLATFORM_RADIUS; dz++) {
                // The true distance, not a squared one, is used because the rim bands below are
                // set as fractional thresholds on it.
                double distance = Math.sqrt(dx * dx + dz * dz);
                if (distance > PLATFORM_RADIUS) continue;
                int x = cx + dx;
                int z = cz + dz;
                if (!inChunk(chunk, x, z)) continue;

                // Deck base, one block thicker at the rim.
                int baseDepth = distance >= PLATFORM_RADIUS - 2 ? 4 : 3;
                // Rim columns (distance ≥ 32) get four wall blocks down from DECK_Y and inner ones
                // three platform blocks, e.g. dx = 32, dz = 0 is rim while dx = 31, dz = 0 is not.
                for (int dy = 0; dy < baseDepth; dy++) {
                    placeReplacingWater(chunk, new BlockPos(x, DECK_Y - dy, z), distance >= PLATFORM_RADIUS - 2 ? WALL : PLATFORM);
                }
                // Parapet for distance ≥ 31, two blocks high with a third on the outer band (≥
                // 33); addition binds before &, so accents fall where dx + dz, or dx − dz on the
                // top layer, is a multiple of 4.
                if (distance >= PLATFORM_RADIUS - 3) {
                    placeReplacingWater(chunk, new BlockPos(x, DECK_Y + 1, z), (dx + dz & 3) == 0 ? PLATFORM_ACCENT : WALL);
                    placeReplacingWater(chunk, new BlockPos(x, DECK_Y + 2, z), WALL);
                    if (distance >= PLATFORM_RADIUS - 1) {
                        placeReplacingWater(chunk, new BlockPos(x, DECK_Y + 3, z), (dx - dz & 3) == 0 ? PLATFORM_ACCENT : WALL);
                    }
                } else if (distance < PLATFORM_RADIUS - 4) {
                    placeReplacingWater(chunk, new BlockPos(x, DECK_Y, z), (Math.abs(dx) + Math.abs(dz)) % 11 == 0 ? PLATFORM_ACCENT : PLATFORM);
                }
            }
        }

        // The builders run after the deck so their fill-only writes land on top of it instead of
        // being blocked by it.
        buildAltar(chunk, cx, cz);
        buildBaseModules(chunk, cx, cz);
        buildAccessGantries(chunk, cx, cz);
        buildIceBastion(chunk, cx, cz);
        // The drop tube must stay last: it writes unconditionally and carves air through the deck
        // and the altar's inner radius 5 from DECK_Y + 3 down, and any fill-only builder run later
        // would put blocks back into that air.
        buildDropTube(chunk, cx, cz);
    }

    /** A circular sanctuary altar, glass beacon, and end-rod/light accents. */
    private static void buildAltar(ChunkAccess chunk, int cx, int cz) {
        // Lowest tier at DECK_Y + 1 is a radius-7 disc with an accent band beyond distance 5, and
        // a radius-5 wall disc sits on it at DECK_Y + 2; no early chunk check is needed because
        // placeReplacingWater clips.
        for (int dx = -7; dx <= 7; dx++) {
            for (int dz = -7; dz <= 7; dz++) {
                double dist = Math.sqrt(dx * dx + dz * dz);
                if (dist > 7.0) continue;
                BlockState state = dist > 5.0 ? PLATFORM_ACCENT : PLATFORM;
                placeReplacingWater(chunk, new BlockPos(cx + dx, DECK_Y + 1, cz + dz), state);
                if (dist <= 5.0) placeReplacingWater(chunk, new BlockPos(cx + dx, DECK_Y + 2, cz + dz), WALL);
            }
        }

        // Third tier at DECK_Y + 3 is a radius-4 cap, accent outside distance 2.7 and concrete
        // inside it.
        for (int dx = -4; dx <= 4; dx++) {
            for (int dz = -4; dz <= 4; dz++) {
                double dist = Math.sqrt(dx * dx + dz * dz);
                if (dist <= 4.0) placeReplacingWater(chunk, new BlockPos(cx + dx, DECK_Y + 3, cz + dz),
                    dist > 2.7 ? PLATFORM_ACCENT : MODULE_ACCENT);
            }
        }

        for (int y = DECK_Y + 4; y < DECK_Y + 27; y++) {
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    // Skipping the centre and its four edge neighbours (dx² + dz² ≤ 1) leaves only
                    // the four diagonal corners, so the beacon is four glass posts from DECK_Y + 4
                    // through DECK_Y + 26.
                    if (dx * dx + dz * dz <= 1) continue;
                    setIfReplaceable(chunk, new BlockPos(cx + dx, y, cz + dz), PURPLE_GLASS);
                }
            }
        }
        placeReplacingWater(chunk, new BlockPos(cx + 2, DECK_Y + 4, cz), Blocks.END_ROD.defaultBlockState());
        // The lantern sits at DECK_Y + 4, one block above the drop tube's top, so the tube's
        // carving leaves it in place.
        placeReplacingWater(chunk, new BlockPos(cx, DECK_Y + 4, cz), LIGHT);
    }

    /** Ring of small quartz modules around the altar, plus four small pads near the rim. */
    private static void buildBaseModules(ChunkAccess chunk, int cx, int cz) {
        int modules = 14;
        for (int i = 0; i < modules; i++) {
            // Angles are 2π/14 apart, nudged by at most ±0.12 rad via sin(i · 2.7), so the ring
            // looks irregular yet is identical for every chunk.
            double angle = Math.PI * 2.0 * i / modules + Math.sin(i * 2.7) * 0.12;
            // Radius cycles 14, 18, 22, width is 3 or 4 by parity, depth 5 or 4 by the opposite
            // parity, and height cycles 2, 3, 4; e.g. i = 0 gives a module at cx + 14, cz with
            // width 3, depth 5 and height 2.
            int radius = 14 + i % 3 * 4;
            int mx = cx + Mth.floor(Math.cos(angle) * radius);
            int mz = cz + Mth.floor(Math.sin(angle) * radius);
            int width = 3 + i % 2;
            int depth = 4 + (i + 1) % 2;
            int height = 2 + i % 3;

            for (int dx = -width; dx <= width; ++dx)
                for (int dz = -depth; dz <= depth; ++dz) {
                    if (!inChunk(chunk, mx + dx, mz + dz)) continue;
                    // Skip the outermost ring of the footprint.
                    int edge = Math.max(Math.abs(dx), Math.abs(dz));
                    // The cut-off uses the larger half-size, so for i = 0 (width 3, depth 5) only
                    // the dz = ±5 rows are dropped while all of dx = −3..3 stays.
                    if (edge > Math.max(width, depth) - 1) continue;
                    setIfReplaceable(chunk, new BlockPos(mx + dx, DECK_Y + 1, mz + dz), (dx + dz + i & 3) == 0 ? MODULE_ACCENT : MODULE);
                }

            // Walls rise height − 1 layers from DECK_Y + 2 around the full footprint, so a
            // height-2 module gets a single wall layer.
            for (int h = 1; h < height; ++h) {
                for (int dx = -width; dx <= width; ++dx) {
                    setIfReplaceable(chunk, new BlockPos(mx + dx, DECK_Y + 1 + h, mz - depth), MODULE);
                    setIfReplaceable(chunk, new BlockPos(mx + dx, DECK_Y + 1 + h, mz + depth), MODULE);
                }
                for (int dz = -depth; dz <= depth; ++dz) {
                    setIfReplaceable(chunk, new BlockPos(mx - width, DECK_Y + 1 + h, mz + dz), MODULE);
                    setIfReplaceable(chunk, new BlockPos(mx + width, DECK_Y + 1 + h, mz + dz), MODULE);
                }
            }
            // Quartz slab trim on top of the front and back walls.
            for (int dx = -width; dx <= width; ++dx) {
                // Sits at DECK_Y + height + 1, directly above the top wall layer at DECK_Y +
                // height.
                setIfReplaceable(chunk, new BlockPos(mx + dx, DECK_Y + height + 1, mz - depth), Blocks.QUARTZ_SLAB.defaultBlockState());
                setIfReplaceable(chunk, new BlockPos(mx + dx, DECK_Y + height + 1, mz + depth), Blocks.QUARTZ_SLAB.defaultBlockState());
            }
            // The light replaces the module floor at its centre.
            if (inChunk(chunk, mx, mz)) chunk.setBlockState(new BlockPos(mx, DECK_Y + 1, mz), LIGHT, false);
        }

        // Four compact pads on the east and west sides of the deck.
        for (int i = 0; i < 4; ++i) {
            // i = 0..3 give offsets (−25, −7), (−25, +7), (+25, −7) and (+25, +7) from the centre.
            int sx = cx + (i < 2 ? -25 : 25), sz = cz + (i % 2 == 0 ? -7 : 7);
            // The 5x5 pad is smaller than a chunk, so it touches this chunk when a corner lies in it.
            if (!inChunk(chunk, sx - 2, sz - 2) && !inChunk(chunk, sx + 2, sz - 2)
                    && !inChunk(chunk, sx - 2, sz + 2) && !inChunk(chunk, sx + 2, sz + 2)) continue;
            for (int dx = -2; dx <= 2; ++dx) for (int dz = -2; dz <= 2; ++dz)
                setIfReplaceable(chunk, new BlockPos(sx + dx, DECK_Y + 1, sz + dz), (dx * dx + dz * dz & 1) == 0 ? MODULE : MODULE_ACCENT);
            setIfReplaceable(chunk, new BlockPos(sx, DECK_Y + 2, sz), LIGHT);
        }
    }

    /** Short walkway stepping down eastward from the deck, railed with iron bars. */
    private static void buildAccessGantries(ChunkAccess chunk, int cx, int cz) {
        for (int i = 0; i < 9; ++i) {
            int x = cx + 20 + i, z = cz;
            if (!inChunk(chunk, x, z)) continue;
            // Steps down one block every three segments: i = 0..2 at DECK_Y, 3..5 at DECK_Y − 1,
            // 6..8 at DECK_Y − 2, spanning cx + 20 to cx + 28; inside the deck it only fills gaps,
            // since existing solid blocks are kept.
            int y = DECK_Y - Math.min(3, i / 3);
            setIfReplaceable(chunk, new BlockPos(x, y, z), PLATFORM);
            setIfReplaceable(chunk, new BlockPos(x, y, z - 1), Blocks.IRON_BARS.defaultBlockState());
            setIfReplaceable(chunk, new BlockPos(x, y, z + 1), Blocks.IRON_BARS.defaultBlockState());
        }
        // A short cross strip one block below the deck.
        for (int i = 0; i < 5; ++i) {
            // Crosses the walkway at x = cx + 24, from cz − 2 to cz + 2.
            int x = cx + 24, z = cz - 2 + i;
            if (inChunk(chunk, x, z)) setIfReplaceable(chunk, new BlockPos(x, DECK_Y - 1, z), PLATFORM_ACCENT);
        }

    }
    /** Hollow vertical drop column carved with air through the chunks it crosses; no block entities. */
    private static void buildDropTube(ChunkAccess chunk, int cx, int cz) {
        // Clamps the shaft to the chunk's build height, and if the whole span lies outside it,
        // nothing is carved.
        int minY = Math.max(chunk.getMinBuildHeight(), DROP_TUBE_BOTTOM_Y);
        int maxY = Math.min(chunk.getMaxBuildHeight() - 1, DROP_TUBE_TOP_Y);
        if (maxY < minY) return;
        BlockState tubeWall = WALL;
        BlockState tubeRing = PLATFORM_ACCENT;

        for (int y = maxY; y >= minY; --y) {
            for (int dx = -DROP_TUBE_OUTER_RADIUS; dx <= DROP_TUBE_OUTER_RADIUS; ++dx) {
                for (int dz = -DROP_TUBE_OUTER_RADIUS; dz <= DROP_TUBE_OUTER_RADIUS; ++dz) {
                    if (!inChunk(chunk, cx + dx, cz + dz)) continue;
                    int distanceSq = dx * dx + dz * dz;
                    if (distanceSq > DROP_TUBE_OUTER_RADIUS * DROP_TUBE_OUTER_RADIUS) continue;
                    BlockPos pos = new BlockPos(cx + dx, y, cz + dz);
                    // e.g. (5, 0) with squared distance 25 is air and (4, 4) with 32 is wall; both
                    // writes replace whatever was there, including deck and altar blocks.
                    if (distanceSq <= DROP_TUBE_INNER_RADIUS * DROP_TUBE_INNER_RADIUS) {
                        // Hollow core.
                        chunk.setBlockState(pos, Blocks.AIR.defaultBlockState(), false);
                    } else {
                        chunk.setBlockState(pos, tubeWall, false);
                    }
                }
            }
            // Calcite ring on the outer wall every 8 blocks.
            if ((y - minY) % 8 == 0) {
                for (int dx = -DROP_TUBE_OUTER_RADIUS; dx <= DROP_TUBE_OUTER_RADIUS; ++dx)
                    for (int dz = -DROP_TUBE_OUTER_RADIUS; dz <= DROP_TUBE_OUTER_RADIUS; ++dz) {
                        int distanceSq = dx * dx + dz * dz;
                        if (distanceSq < (DROP_TUBE_OUTER_RADIUS - 1) * (DROP_TUBE_OUTER_RADIUS - 1) || distanceSq > DROP_TUBE_OUTER_RADIUS * DROP_TUBE_OUTER_RADIUS) continue;
                        int x = cx + dx, z = cz + dz;
                        if (inChunk(chunk, x, z)) chunk.setBlockState(new BlockPos(x, y, z), tubeRing, false);
                    }
            }
        }
    }

    /** Ice ring with hanging glass and lantern pillars below it. */
    private static void buildIceBastion(ChunkAccess chunk, int cx, int cz) {
        // Skips the whole bastion, pillars included, unless BASTION_Y through BASTION_Y + 5 fits
        // inside the chunk's build height.
        if (BASTION_Y < chunk.getMinBuildHeight() || BASTION_Y + 5 >= chunk.getMaxBuildHeight()) return;

        // Ice ring, with blue ice accents in its second layer.
        for (int y = BASTION_Y; y <= BASTION_Y + 3; ++y) for (int dx = -BASTION_OUTER_RADIUS; dx <= BASTION_OUTER_RADIUS; ++dx) for (int dz = -BASTION_OUTER_RADIUS; dz <= BASTION_OUTER_RADIUS; ++dz) {
            double dist = Math.sqrt(dx * dx + dz * dz);
            if (dist < BASTION_INNER_RADIUS || dist > BASTION_OUTER_RADIUS || !inChunk(chunk, cx + dx, cz + dz)) continue;
            // Addition binds before &, so blue ice lands where dx + dz is a multiple of 4.
            BlockState state = y == BASTION_Y + 1 && (dx + dz & 3) == 0 ? BLUE_ICE : ICE;
            setIfReplaceable(chunk, new BlockPos(cx + dx, y, cz + dz), state);
        }
        for (int i = 0; i < 12; ++i) {
            double angle = Math.PI * 2.0 * i / 12;
            // Twelve pillars 30° apart alternate between radius 21 and 22, just inside the ring's
            // inner edge at 23.
            int radius = 21 + i % 2, px = cx + Mth.floor(Math.cos(angle) * radius), pz = cz + Mth.floor(Math.sin(angle) * radius);
            // Length cycles 9, 11, 13, 15; e.g. i = 3 hangs from BASTION_Y − 1 down to BASTION_Y −
            // 15, with lanterns at j = 4, 8 and 12.
            int length = 9 + i % 4 * 2;
            for (int j = 1; j <= length; ++j) if (inChunk(chunk, px, pz)) {
                // Every fourth block of a pillar is a lantern instead of glass.
                setIfReplaceable(chunk, new BlockPos(px, BASTION_Y - j, pz), j % 4 == 0 ? LIGHT : PURPLE_GLASS);
            }
        }
    }

    /**
     * Bounds are inclusive at both ends of the chunk's X and Z block range, and Y is not checked.
     */
    private static boolean inChunk(ChunkAccess chunk, int x, int z) {
        return x >= chunk.getPos().getMinBlockX() && x <= chunk.getPos().getMaxBlockX()
            && z >= chunk.getPos().getMinBlockZ() && z <= chunk.getPos().getMaxBlockZ();
    }

    /**
     * Accepts air, water or lava and backs setIfReplaceable, whereas placeReplacingWater takes
     * only air or water.
     */
    private static boolean replaceable(BlockState state) {
        return state.isAir() || state.is(Blocks.WATER) || state.is(Blocks.LAVA);
    }

    /** Places the state only over air, water or lava. */
    private static void setIfReplaceable(ChunkAccess chunk, BlockPos pos, BlockState state) {
        // Positions outside the build height or the chunk are ignored, so builders can loop over
        // their full footprint without clipping it themselves.
        if (pos.getY() < chunk.getMinBuildHeight() || pos.getY() >= chunk.getMaxBuildHeight()
            || !inChunk(chunk, pos.getX(), pos.getZ())) return;
        if (replaceable(chunk.getBlockState(pos))) chunk.setBlockState(pos, state, false);
    }

    /**
     * Clips like setIfReplaceable but leaves lava untouched; the deck and altar are placed through
     * it.
     */
    private static void placeReplacingWater(ChunkAccess chunk, BlockPos pos, BlockState state) {
        if (pos.getY() < chunk.getMinBuildHeight() || pos.getY() >= chunk.getMaxBuildHeight()
            || !inChunk(chunk, pos.getX(), pos.getZ())) return;
        BlockState current = chunk.getBlockState(pos);
        if (current.isAir() || current.is(Blocks.WATER)) chunk.setBlockState(pos, state, false);
    }
}

/*
 * Scatters vanilla ore veins into one chunk, deterministically from the world seed and chunk
 * position. generate seeds one RandomSource per chunk and walks the ore table in order, and for
 * each attempt it draws a column and a start height inside the ore's band, then hands the same
 * RandomSource to placeVein. placeVein sweeps a chain of small spheres and turns only stone-like
 * host blocks into ore. Since every draw comes from one stream, the table order and the number of
 * draws per attempt decide every later vein.
 */
package com.zenleren.world.generator;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;

/** Custom ore veins placed per chunk. */
public final class AbyssOreGenerator {
    /**
     * A fixed salt XORed into the chunk seed; changing it reshuffles every vein.
     */
    private static final long ORE_SALT = 0x4d49415f4f524553L;

    /**
     * minY and maxY bound the start height and clip vein blocks, both inclusive; attempts is veins
     * tried per chunk; minVein..maxVein, inclusive, is the number of spheres in a vein.
     */
    private record OreSpec(String id, BlockState stoneOre, BlockState deepslateOre,
                           int minY, int maxY, int attempts, int minVein, int maxVein) {}

    /**
     * Quartz and debris use one state for both hosts, so host type makes no difference to them.
     */
    private static final List<OreSpec> ORES = List.of(
        new OreSpec("coal", Blocks.COAL_ORE.defaultBlockState(), Blocks.DEEPSLATE_COAL_ORE.defaultBlockState(), 380, 900, 8, 5, 10),
        new OreSpec("copper", Blocks.COPPER_ORE.defaultBlockState(), Blocks.DEEPSLATE_COPPER_ORE.defaultBlockState(), 220, 790, 7, 4, 9),
        new OreSpec("iron", Blocks.IRON_ORE.defaultBlockState(), Blocks.DEEPSLATE_IRON_ORE.defaultBlockState(), -20, 700, 8, 4, 10),
        new OreSpec("gold", Blocks.GOLD_ORE.defaultBlockState(), Blocks.DEEPSLATE_GOLD_ORE.defaultBlockState(), -480, 140, 6, 4, 8),
        new OreSpec("lapis", Blocks.LAPIS_ORE.defaultBlockState(), Blocks.DEEPSLATE_LAPIS_ORE.defaultBlockState(), -480, 260, 4, 4, 7),
        new OreSpec("redstone", Blocks.REDSTONE_ORE.defaultBlockState(), Blocks.DEEPSLATE_REDSTONE_ORE.defaultBlockState(), -920, -60, 7, 4, 8),
        new OreSpec("diamond", Blocks.DIAMOND_ORE.defaultBlockState(), Blocks.DEEPSLATE_DIAMOND_ORE.defaultBlockState(), -1020, -450, 4, 3, 6),
        new OreSpec("emerald", Blocks.EMERALD_ORE.defaultBlockState(), Blocks.DEEPSLATE_EMERALD_ORE.defaultBlockState(), -620, 720, 1, 2, 3),
        new OreSpec("quartz", Blocks.NETHER_QUARTZ_ORE.defaultBlockState(), Blocks.NETHER_QUARTZ_ORE.defaultBlockState(), -920, -600, 2, 3, 5),
        new OreSpec("debris", Blocks.ANCIENT_DEBRIS.defaultBlockState(), Blocks.ANCIENT_DEBRIS.defaultBlockState(), -1020, -850, 1, 1, 2));

    private AbyssOreGenerator() {}

    public static void generate(ChunkAccess chunk, long worldSeed) {
        // Each chunk coordinate is scaled by its own large constant before the XOR, and the same
        // chunk and world seed always reproduce the same veins.
        long seed = worldSeed ^ (long) chunk.getPos().x * 341873128712L
            ^ (long) chunk.getPos().z * 132897987541L ^ ORE_SALT;
        RandomSource random = RandomSource.create(seed);
        for (OreSpec ore : ORES) {
            for (int attempt = 0; attempt < ore.attempts; ++attempt) {
                // X and Z are drawn before the height check, so even a skipped attempt uses two
                // draws, which keeps the later veins at the same place in the stream.
                int x = chunk.getPos().getMinBlockX() + random.nextInt(16);
                int z = chunk.getPos().getMinBlockZ() + random.nextInt(16);
                // Keeps the start two blocks inside the build height, and skips the attempt if the
                // clamped band holds one height or none.
                int minY = Math.max(chunk.getMinBuildHeight() + 2, ore.minY);
                int maxY = Math.min(chunk.getMaxBuildHeight() - 2, ore.maxY);
                if (maxY <= minY) continue;
                // Uniform over minY..maxY inclusive, e.g. debris picks among 171 heights from
                // −1020 to −850 when the build height allows.
                int y = minY + random.nextInt(maxY - minY + 1);
                placeVein(chunk, random, ore, x, y, z);
            }
        }
    }

    /** Small ovoid vein; clamps at chunk boundaries and never creates air. */
    private static void placeVein(ChunkAccess chunk, RandomSource random, OreSpec ore,
                                  int startX, int startY, int startZ) {
        // An inclusive draw, so coal, for example, gets 5 to 10 spheres.
        int veinSize = ore.minVein + random.nextInt(ore.maxVein - ore.minVein + 1);
        // The direction is drawn in [0, π), and the chain ends veinSize × 0.45 blocks away
        // horizontally, 4.5 for a 10-sphere vein; it keeps the start height and never slopes.
        double angle = random.nextDouble() * Math.PI;
        double dx = Math.sin(angle) * veinSize * 0.45;
        double dz = Math.cos(angle) * veinSize * 0.45;
        double startCx = startX + 0.5, startCy = startY + 0.5, startCz = startZ + 0.5;
        double endCx = startCx + dx, endCz = startCz + dz;
        // This Y clip leaves one block at the build limits, one block less than the start margin
        // in generate.
        int minY = Math.max(chunk.getMinBuildHeight() + 1, ore.minY);
        int maxY = Math.min(chunk.getMaxBuildHeight() - 1, ore.maxY);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        for (int i = 0; i < veinSize; ++i) {
            // t runs from 0 to 1 across the spheres, and a lone sphere sits at the midpoint.
            double t = veinSize == 1 ? 0.5 : (double) i / (veinSize - 1);
            double cx = startCx + (endCx - startCx) * t;
            // Each sphere's height is jittered around the start by a triangular offset of at most
            // 1.4 blocks either way.
            double cy = startCy + random.triangle(0.0, 1.4);
            double cz = startCz + (endCz - startCz) * t;
            double radius = 0.95 + random.nextDouble() * 0.75;
            int chunkMinX = chunk.getPos().getMinBlockX(), chunkMaxX = chunk.getPos().getMaxBlockX();
            int chunkMinZ = chunk.getPos().getMinBlockZ(), chunkMaxZ = chunk.getPos().getMaxBlockZ();
            // The box is clipped to this chunk's columns and to the Y band, so a vein near an edge
            // is cut off instead of written into a neighbour.
            int floorX = Math.max(chunkMinX, (int) Math.floor(cx - radius));
            int ceilX = Math.min(chunkMaxX, (int) Math.floor(cx + radius));
            int floorY = Math.max(minY, (int) Math.floor(cy - radius));
            int ceilY = Math.min(maxY, (int) Math.floor(cy + radius));
            int floorZ = Math.max(chunkMinZ, (int) Math.floor(cz - radius));
            int ceilZ = Math.min(chunkMaxZ, (int) Math.floor(cz + radius));
            double inverseRadius = 1.0 / radius;

            for (int x = floorX; x <= ceilX; ++x)
                for (int y = floorY; y <= ceilY; ++y)
                    for (int z = floorZ; z <= ceilZ; ++z) {
                        double nx = (x + 0.5 - cx) * inverseRadius;
                        double ny = (y + 0.5 - cy) * inverseRadius;
                        double nz = (z + 0.5 - cz) * inverseRadius;
                        // Keeps only blocks whose centres lie within one radius of the sphere
                        // centre.
                        if (nx * nx + ny * ny + nz * nz > 1.0) continue;
                        pos.set(x, y, z);
                        BlockState existing = chunk.getBlockState(pos);
                        if (!isOreHost(existing)) continue;
                        // Deepslate, cobbled deepslate, blackstone and smooth basalt take the
                        // deepslate variant, while stone and tuff take the stone variant.
                        boolean deepslate = existing.is(Blocks.DEEPSLATE)
                            || existing.is(Blocks.COBBLED_DEEPSLATE) || existing.is(Blocks.BLACKSTONE)
                            || existing.is(Blocks.SMOOTH_BASALT);
                        chunk.setBlockState(pos, deepslate ? ore.deepslateOre : ore.stoneOre, false);
                    }
        }
    }

    /**
     * Compares the Block itself, so any state of these six blocks counts as a host.
     */
    private static boolean isOreHost(BlockState state) {
        Block block = state.getBlock();
        return block == Blocks.STONE || block == Blocks.DEEPSLATE
            || block == Blocks.COBBLED_DEEPSLATE || block == Blocks.TUFF
            || block == Blocks.BLACKSTONE || block == Blocks.SMOOTH_BASALT;
    }
}

/*
 * Places a small expedition camp in a rare, deterministic subset of chunks during generation. A
 * per-chunk random stream, seeded from the world seed, the chunk coordinates and a salt, decides
 * whether to build, which layer to use and where. The code then searches that layer for a floor,
 * requires an air disc above it, and builds a floor platform with logs, lantern, crafting table
 * and torches. Blocks depend on layer depth. Every read and write goes through get and set, which
 * keep all changes inside the current chunk.
 */
package com.zenleren.world.generator;

import com.zenleren.world.layer.AbyssLayer;
import com.zenleren.world.layer.AbyssLayers;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;

public final class AbyssExpeditionCampGenerator {
    /**
     * XORed into the seed so this stream differs from one built from the world seed and chunk
     * coordinates alone.
     */
    private static final long CAMP_SALT = 0x4D49415F43414D50L;

    private AbyssExpeditionCampGenerator() {
    }

    public static void decorate(ChunkAccess chunk, long worldSeed) {
        // The same seed and chunk always give the same sequence, so a chunk's camp decision is
        // repeatable.
        RandomSource random = RandomSource.create(worldSeed ^ (chunk.getPos().x * 341873128712L) ^ (chunk.getPos().z * 132897987541L) ^ CAMP_SALT);
        // Roughly 0.8% of chunks pass this roll.
        if (random.nextFloat() > 0.008F) {
            return;
        }

        // Picks a 1-based layer index. Only 2 to 6 continue, so other picks, such as 1, end
        // without a camp.
        int layerIndex = random.nextInt(AbyssLayers.ALL_LAYERS.size()) + 1;
        if (layerIndex < 2 || layerIndex > 6) {
            return;
        }

        AbyssLayer layer = AbyssLayers.ALL_LAYERS.get(layerIndex - 1);
        int minX = chunk.getPos().getMinBlockX();
        int minZ = chunk.getPos().getMinBlockZ();
        // X and Z are 6 to 9 blocks from the chunk's min corner, so the radius-5 clear check and
        // the platform both stay inside the chunk (offsets 1 to 14).
        int x = minX + 6 + random.nextInt(4);
        int z = minZ + 6 + random.nextInt(4);
        int span = Math.max(8, layer.topY() - layer.bottomY());
        // Span is at least 8. With bottom 100 and top 200, span is 100 and targetY falls from 108
        // to 191.
        int targetY = layer.bottomY() + 8 + random.nextInt(Math.max(1, span - 16));
        // Searches 48 blocks either side of targetY, clamped to the layer: targetY 150 gives a
        // scan from 198 down to 102.
        int floorY = findFloor(chunk, x, z, Math.min(layer.topY(), targetY + 48), Math.max(layer.bottomY(), targetY - 48));
        // Chunks with no floor in the window, or a floor at Y 956 or above, get no camp.
        if (floorY == Integer.MIN_VALUE || floorY >= 956) {
            return;
        }
        BlockPos base = new BlockPos(x, floorY, z);
        // Requires air in a radius-5 disc for five layers, floorY to floorY + 4.
        if (!isClearArea(chunk, base, 5, 4)) {
            return;
        }

        // Layers 5 and 6 use deepslate and soul lantern, layers 4 to 6 use dark oak, and shallower
        // layers use the plainer blocks.
        BlockState floor = layerIndex >= 5 ? Blocks.POLISHED_DEEPSLATE.defaultBlockState() : Blocks.COBBLESTONE.defaultBlockState();
        BlockState log = layerIndex >= 4 ? Blocks.DARK_OAK_LOG.defaultBlockState() : Blocks.SPRUCE_LOG.defaultBlockState();
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                // Drops the four corners of the 5 by 5 square, leaving 21 floor blocks at floorY -
                // 1.
                if (Math.abs(dx) + Math.abs(dz) <= 3) {
                    set(chunk, base.offset(dx, -1, dz), floor);
                }
            }
        }
        set(chunk, base.offset(-2, 0, -2), log);
        set(chunk, base.offset(2, 0, -2), log);
        set(chunk, base.offset(-2, 1, -2), log);
        set(chunk, base.offset(2, 1, -2), log);

        set(chunk, base.offset(0, 0, -2), Blocks.CRAFTING_TABLE.defaultBlockState());
        set(chunk, base.offset(0, 0, 0), layerIndex >= 5 ? Blocks.SOUL_LANTERN.defaultBlockState() : Blocks.LANTERN.defaultBlockState());
        if (layerIndex <= 3) {
            set(chunk, base.offset(-2, 0, 2), Blocks.HAY_BLOCK.defaultBlockState());
            set(chunk, base.offset(-1, 0, 2), Blocks.HAY_BLOCK.defaultBlockState());
        } else {
            set(chunk, base.offset(-2, 0, 2), Blocks.CRYING_OBSIDIAN.defaultBlockState());
            set(chunk, base.offset(-1, 0, 2), Blocks.BLACKSTONE.defaultBlockState());
        }
        set(chunk, base.offset(-2, 0, 1), Blocks.SOUL_TORCH.defaultBlockState());
        set(chunk, base.offset(2, 0, 1), layerIndex >= 5 ? Blocks.SOUL_TORCH.defaultBlockState() : Blocks.TORCH.defaultBlockState());
    }

    // Scans downward for an air block resting on a solid block.
    private static int findFloor(ChunkAccess chunk, int x, int z, int topY, int bottomY) {
        // Keeps the probe and the block below it within build height, with room to spare at both
        // ends.
        int minY = Math.max(chunk.getMinBuildHeight() + 2, bottomY);
        int maxY = Math.min(chunk.getMaxBuildHeight() - 3, topY);
        if (maxY < minY) {
            return Integer.MIN_VALUE;
        }
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(x, maxY, z);
        for (int y = maxY; y >= minY; y--) {
            pos.set(x, y, z);
            // The floor is the first air cell, going down, whose block below renders as solid.
            if (get(chunk, pos).isAir() && get(chunk, pos.below()).isSolidRender(chunk, pos.below())) {
                return y;
            }
        }
        return Integer.MIN_VALUE;
    }

    private static boolean isClearArea(ChunkAccess chunk, BlockPos center, int radius, int height) {
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                // Keeps cells with dx² + dz² ≤ 25, a circle of radius 5.
                if ((dx * dx) + (dz * dz) > radius * radius) {
                    continue;
                }
                for (int dy = 0; dy <= height; dy++) {
                    if (!get(chunk, center.offset(dx, dy, dz)).isAir()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    // Positions outside this chunk read as air.
    private static BlockState get(ChunkAccess chunk, BlockPos pos) {
        int minX = chunk.getPos().getMinBlockX();
        int minZ = chunk.getPos().getMinBlockZ();
        if (pos.getX() < minX || pos.getX() > minX + 15 || pos.getZ() < minZ || pos.getZ() > minZ + 15
                || pos.getY() < chunk.getMinBuildHeight() || pos.getY() >= chunk.getMaxBuildHeight()) {
            return Blocks.AIR.defaultBlockState();
        }
        return chunk.getBlockState(pos);
    }

    /**
     * Writes outside the chunk or outside build height are silently dropped.
     */
    private static void set(ChunkAccess chunk, BlockPos pos, BlockState state) {
        int minX = chunk.getPos().getMinBlockX();
        int minZ = chunk.getPos().getMinBlockZ();
        if (pos.getX() < minX || pos.getX() > minX + 15 || pos.getZ() < minZ || pos.getZ() > minZ + 15
                || pos.getY() < chunk.getMinBuildHeight() || pos.getY() >= chunk.getMaxBuildHeight()) {
            return;
        }
        chunk.setBlockState(pos, state, false);
    }
}

/*
 * Loads a compressed NBT city structure from the classpath once and turns its palette into block
 * states. At load time it also works out the top block of each column and the blocks that need a
 * support block. It then pastes the structure chunk by chunk at a fixed base Y, with its corner
 * placed relative to the AbyssShape centre at SKY_LIMIT. For each chunk, applyToChunk clears the
 * volume, lays a foundation, places blocks, repairs supports and adds block entities, clipping
 * every step to the part of the city inside that chunk. One lazily loaded template is shared by
 * all callers, and every public query except the origin getters triggers that load.
 */
package com.zenleren.world.generator;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FlowerPotBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.chunk.ChunkAccess;

public final class AbyssCity {
    /**
     * The leading slash makes getResourceAsStream resolve the path from the classpath root, not
     * from this class's package.
     */
    private static final String RESOURCE = "/data/zenleren/city/orth_city.nbt";
    /**
     * World Y of template layer 0, so a block at local Y n lands at 949 + n.
     */
    public static final int CITY_BASE_Y = 949;
    /**
     * Number of layers filled under each built column, covering Y 937 to 948.
     */
    private static final int FOUNDATION_DEPTH = 12;
    public static final int CITY_EDGE_RADIUS = 320;
    /**
     * Subtracted from the floored centre Z, so the city's min Z sits 66 blocks toward -Z from the
     * centre.
     */
    private static final int CITY_Z_OFFSET = 66;

    /**
     * Volatile, so the unlocked read in template() sees a fully built template or null.
     */
    private static volatile CityTemplate TEMPLATE;

    private AbyssCity() {
    }

    /**
     * Checks once without the lock and again inside it, so loadTemplate runs once even when
     * several chunks ask at the same time. If loading throws, the field stays null and a later
     * call tries again.
     */
    private static CityTemplate template() {
        CityTemplate cached = TEMPLATE;
        if (cached != null) return cached;
        synchronized (AbyssCity.class) {
            cached = TEMPLATE;
            if (cached == null) {
                TEMPLATE = cached = loadTemplate();
            }
            return cached;
        }
    }

    /**
     * Reads dimensions, a flat palette-index array, spawn cell, air index, palette and block
     * entities. Any dimension key that is absent reads as 0, which the check below rejects.
     */
    private static CityTemplate loadTemplate() {
        try (InputStream in = AbyssCity.class.getResourceAsStream(RESOURCE)) {
            if (in == null) {
                throw new IllegalStateException("Missing city resource: " + RESOURCE);
            }

            // An unlimited heap accounter puts no size limit on the decompressed tag tree.
            CompoundTag root = NbtIo.readCompressed(in, NbtAccounter.unlimitedHeap());
            int width = root.getInt("Width");
            int height = root.getInt("Height");
            int length = root.getInt("Length");
            int[] blocks = root.getIntArray("Blocks");
            int spawnX = root.getInt("SpawnX");
            int spawnY = root.getInt("SpawnY");
            int spawnZ = root.getInt("SpawnZ");
            int airIndex = root.getInt("AirPaletteIndex");
            // One palette index per cell: for example, 100 by 40 by 80 gives 320000 entries, which
            // Blocks must match exactly.
            int expectedLength = width * height * length;
            if (width <= 0 || height <= 0 || length <= 0 || blocks.length != expectedLength) {
                throw new IllegalStateException("Invalid city template dimensions or block array");
            }

            ListTag paletteTag = root.getList("Palette", Tag.TAG_COMPOUND);
            List<BlockState> palette = new ArrayList<>(paletteTag.size());
            for (Tag tag : paletteTag) {
                CompoundTag entry = (CompoundTag) tag;
                String id = entry.getString("Name");
                Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(id));
                BlockState state = block.defaultBlockState();
                if (entry.contains("Properties", Tag.TAG_COMPOUND)) {
                    CompoundTag properties = entry.getCompound("Properties");
                    for (String key : properties.getAllKeys()) {
                        Property<?> property = block.getStateDefinition().getProperty(key);
                        // Property names the block does not define are ignored, and setProperty
                        // keeps the state as it is when a value does not parse.
                        if (property == null) continue;
                        state = setProperty(state, property, properties.getString(key));
                    }
                }
                palette.add(state);
            }

            // An out-of-range air index falls back to 0. Cells are still tested with isAir
            // afterwards, so a non-air entry 0 only causes those cells to be skipped.
            if (airIndex < 0 || airIndex >= palette.size()) {
                airIndex = 0;
            }

            ListTag blockEntityTag = root.getList("BlockEntities", Tag.TAG_COMPOUND);
            List<BlockEntityTemplate> blockEntities = new ArrayList<>(blockEntityTag.size());
            for (Tag tag : blockEntityTag) {
                // Copied so each stored tag is separate from the parsed root. Entries whose local
                // position falls outside the volume are dropped.
                CompoundTag be = ((CompoundTag) tag).copy();
                int x = be.getInt("x");
                int y = be.getInt("y");
                int z = be.getInt("z");
                if (x < 0 || x >= width || y < 0 || y >= height || z < 0 || z >= length) continue;
                blockEntities.add(new BlockEntityTemplate(x, y, z, be));
            }

            // Highest non-air block per column, -1 for empty columns.
            int[] topHeights = new int[width * length];
            Arrays.fill(topHeights, -1);
            for (int localZ = 0; localZ < length; localZ++) {
                for (int localX = 0; localX < width; localX++) {
                    // Scans each column from the top and stops at the first non-air cell, so a
                    // column that is air from Y 39 down to 12 records 11.
                    for (int localY = height - 1; localY >= 0; localY--) {
                        // Y-major, then Z, then X: with width 10 and length 20, cell (3, 2, 5) is
                        // 2*200 + 5*10 + 3 = 453.
                        int index = localY * width * length + localZ * width + localX;
                        int paletteIndex = blocks[index];
                        if (paletteIndex == airIndex || paletteIndex < 0 || paletteIndex >= palette.size()) continue;
                        BlockState state = palette.get(paletteIndex);
                        if (state.isAir()) continue;
                        topHeights[localZ * width + localX] = localY;
                        break;
                    }
                }
            }

            // Blocks that need a solid neighbour below or behind them to survive.
            List<AttachmentTemplate> attachments = new ArrayList<>();
            for (int localY = 0; localY < height; localY++) {
                for (int localZ = 0; localZ < length; localZ++) {
                    for (int localX = 0; localX < width; localX++) {
                        int index = localY * width * length + localZ * width + localX;
                        int paletteIndex = blocks[index];
                        if (paletteIndex == airIndex || paletteIndex < 0 || paletteIndex >= palette.size()) continue;
                        BlockState state = palette.get(paletteIndex);
                        if (state.isAir()) continue;

                        Block block = state.getBlock();
                        // Standing banners, flower pots, standing signs and lower door halves need
                        // a solid block under them. Any path ending in "sign" but not "wall_sign"
                        // or "hanging_sign" counts as standing.
                        boolean belowSupport = isStandingBanner(block)
                                || block instanceof FlowerPotBlock
                                || isStandingSign(block);
                        Property<?> halfProperty = block.getStateDefinition().getProperty("half");
                        boolean doorSupport = block instanceof DoorBlock
                                && halfProperty != null
                                && "lower".equals(String.valueOf(state.getValue(halfProperty)));
                        belowSupport |= doorSupport;
                        Direction facing = null;
                        // For wall-mounted blocks and trapdoors, the facing is stored and later
                        // used to find the support on the opposite side.
                        if (isWallMounted(block) || block instanceof TrapDoorBlock) {
                            Property<?> facingProperty = block.getStateDefinition().getProperty("facing");
                            if (facingProperty != null) {
                                facing = (Direction) state.getValue(facingProperty);
                            }
                        }
                        if (belowSupport || facing != null) {
                            attachments.add(new AttachmentTemplate(localX, localY, localZ, belowSupport, facing));
                        }
                    }
                }
            }

            return new CityTemplate(width, height, length, blocks, palette, airIndex, blockEntities, topHeights, attachments, spawnX, spawnY, spawnZ);
        } catch (IOException e) {
            throw new IllegalStateException("Could not load city template", e);
        }
    }

    /**
     * Raw types let a wildcard Property accept its own parsed value. An empty Optional means the
     * string is not a valid value for that property.
     */
    private static BlockState setProperty(BlockState state, Property property, String value) {
        Optional parsed = property.getValue(value);
        if (parsed.isEmpty()) return state;
        return state.setValue(property, (Comparable) parsed.get());
    }

    public static int getOriginX() {
        // The city's min X sits CITY_EDGE_RADIUS blocks toward +X from the floored abyss centre at
        // SKY_LIMIT.
        return (int) Math.floor(AbyssShape.getCenterX(AbyssShape.SKY_LIMIT)) + CITY_EDGE_RADIUS;
    }

    public static int getOriginZ() {
        return (int) Math.floor(AbyssShape.getCenterZ(AbyssShape.SKY_LIMIT)) - CITY_Z_OFFSET;
    }

    public static BlockPos getOrigin() {
        return new BlockPos(getOriginX(), CITY_BASE_Y, getOriginZ());
    }

    /**
     * Uses integer division, so a width of 101 puts the centre 50 blocks past the origin.
     */
    public static BlockPos getCenterPosition() {
        CityTemplate city = template();
        return new BlockPos(getOriginX() + city.width() / 2, CITY_BASE_Y, getOriginZ() + city.length() / 2);
    }

    public static int getWidth() {
        return template().width();
    }

    public static int getLength() {
        return template().length();
    }

    public static boolean isInsideSafetyZone(BlockPos pos) {
        // Extends the footprint by 24 blocks on each horizontal side, and vertically covers Y 945
        // to 1004 inclusive.
        int padding = 24;
        int minX = getOriginX() - padding;
        int maxX = getOriginX() + getWidth() + padding;
        int minZ = getOriginZ() - padding;
        int maxZ = getOriginZ() + getLength() + padding;
        return pos.getX() >= minX && pos.getX() <= maxX && pos.getZ() >= minZ && pos.getZ() <= maxZ
                && pos.getY() >= CITY_BASE_Y - 4 && pos.getY() <= CITY_BASE_Y + 55;
    }

    public static BlockPos getSpawnPosition() {
        CityTemplate city = template();
        // The +1 places the spawn one block above the template's spawn cell.
        return new BlockPos(getOriginX() + city.spawnX(), CITY_BASE_Y + city.spawnY() + 1, getOriginZ() + city.spawnZ());
    }

    public static boolean intersectsChunk(ChunkAccess chunk) {
        CityTemplate city = template();
        int minX = chunk.getPos().getMinBlockX();
        int minZ = chunk.getPos().getMinBlockZ();
        int maxX = minX + 15;
        int maxZ = minZ + 15;
        int cityMinX = getOriginX();
        int cityMaxX = cityMinX + city.width() - 1;
        int cityMinZ = getOriginZ();
        int cityMaxZ = cityMinZ + city.length() - 1;
        // Overlap test on inclusive ranges: the chunk spans 16 columns each way and the city spans
        // width by length.
        return maxX >= cityMinX && minX <= cityMaxX && maxZ >= cityMinZ && minZ <= cityMaxZ;
    }

    public static void applyToChunk(ChunkAccess chunk) {
        CityTemplate city = template();
        // The template is loaded before the overlap test, so even chunks outside the city force
        // the load.
        if (!intersectsChunk(chunk)) return;

        int originX = getOriginX();
        int originZ = getOriginZ();
        int chunkMinX = chunk.getPos().getMinBlockX();
        int chunkMinZ = chunk.getPos().getMinBlockZ();
        int chunkMaxX = chunkMinX + 15;
        int chunkMaxZ = chunkMinZ + 15;

        // Converts the chunk's span to template-local ranges: if chunkMinX is originX - 5, X runs
        // from local 0 to 10, capped at width - 1.
        int minLocalX = Math.max(0, chunkMinX - originX);
        int maxLocalX = Math.min(city.width() - 1, chunkMaxX - originX);
        int minLocalZ = Math.max(0, chunkMinZ - originZ);
        int maxLocalZ = Math.min(city.length() - 1, chunkMaxZ - originZ);

        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        // Clear the city volume.
        for (int localY = 0; localY < city.height(); localY++) {
            int worldY = CITY_BASE_Y + localY;
            // Layers outside the chunk's build height are skipped here and in every later pass.
            if (worldY < chunk.getMinBuildHeight() || worldY >= chunk.getMaxBuildHeight()) continue;
            for (int localZ = minLocalZ; localZ <= maxLocalZ; localZ++) {
                for (int localX = minLocalX; localX <= maxLocalX; localX++) {
                    pos.set(originX + localX, worldY, originZ + localZ);
                    chunk.setBlockState(pos, Blocks.AIR.defaultBlockState(), false);
                }
            }
        }

        // Fill air below built columns with a dirt/stone foundation.
        for (int localZ = minLocalZ; localZ <= maxLocalZ; localZ++) {
            for (int localX = minLocalX; localX <= maxLocalX; localX++) {
                // Columns with no built block (top height -1) get no foundation.
                if (city.topHeights()[localZ * city.width() + localX] < 0) continue;
                for (int depth = FOUNDATION_DEPTH; depth > 0; depth--) {
                    int worldY = CITY_BASE_Y - depth;
                    if (worldY < chunk.getMinBuildHeight() || worldY >= chunk.getMaxBuildHeight()) continue;
                    pos.set(originX + localX, worldY, originZ + localZ);
                    // Only air is filled, so existing terrain under the city is kept. The clearing
                    // pass above never reaches these Y values.
                    if (!chunk.getBlockState(pos).isAir()) continue;
                    // Depths 1 to 4 (Y 945 to 948) become dirt, and depths 5 to 12 (Y 937 to 944)
                    // become stone.
                    BlockState support = depth <= 4 ? Blocks.DIRT.defaultBlockState() : Blocks.STONE.defaultBlockState();
                    chunk.setBlockState(pos, support, false);
                }
            }
        }

        // Air entries, and indices outside the palette, are skipped because the volume was
        // already cleared.
        for (int localY = 0; localY < city.height(); localY++) {
            int worldY = CITY_BASE_Y + localY;
            if (worldY < chunk.getMinBuildHeight() || worldY >= chunk.getMaxBuildHeight()) continue;
            int rowBase = localY * city.width() * city.length();
            for (int localZ = minLocalZ; localZ <= maxLocalZ; localZ++) {
                int zBase = rowBase + localZ * city.width();
                for (int localX = minLocalX; localX <= maxLocalX; localX++) {
                    int paletteIndex = city.blocks()[zBase + localX];
                    if (paletteIndex == city.airIndex() || paletteIndex < 0 || paletteIndex >= city.palette().size()) continue;
                    BlockState state = city.palette().get(paletteIndex);
                    if (state.isAir()) continue;
                    pos.set(originX + localX, worldY, originZ + localZ);
                    chunk.setBlockState(pos, state, false);
                }
            }
        }

        // Runs after all blocks are placed, so only supports that are still air get filled.
        repairAttachmentSupports(chunk, city.attachments(), minLocalX, maxLocalX, minLocalZ, maxLocalZ, originX, originZ);

        for (BlockEntityTemplate blockEntity : city.blockEntities()) {
            int worldX = originX + blockEntity.x();
            int worldY = CITY_BASE_Y + blockEntity.y();
            int worldZ = originZ + blockEntity.z();
            // Block entities are filtered by world position against this chunk. Each placement
            // copies the stored tag and rewrites x, y and z to world coordinates.
            if (worldX < chunkMinX || worldX > chunkMaxX || worldZ < chunkMinZ || worldZ > chunkMaxZ) continue;
            if (worldY < chunk.getMinBuildHeight() || worldY >= chunk.getMaxBuildHeight()) continue;
            CompoundTag be = blockEntity.tag().copy();
            be.putInt("x", worldX);
            be.putInt("y", worldY);
            be.putInt("z", worldZ);
            chunk.setBlockEntityNbt(be);
        }
    }

    private static void repairAttachmentSupports(ChunkAccess chunk, List<AttachmentTemplate> attachments,
                                                 int minLocalX, int maxLocalX, int minLocalZ, int maxLocalZ,
                                                 int originX, int originZ) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (AttachmentTemplate attachment : attachments) {
            // Uses the same local clip as applyToChunk, so each attachment is handled by the chunk
            // that contains it.
            if (attachment.x() < minLocalX || attachment.x() > maxLocalX || attachment.z() < minLocalZ || attachment.z() > maxLocalZ) {
                continue;
            }
            int worldY = CITY_BASE_Y + attachment.y();
            if (worldY < chunk.getMinBuildHeight() || worldY >= chunk.getMaxBuildHeight()) continue;
            int worldX = originX + attachment.x();
            int worldZ = originZ + attachment.z();

            if (attachment.belowSupport()) {
                ensureSolid(chunk, pos, worldX, worldY - 1, worldZ);
            }
            if (attachment.facing() != null) {
                // The support sits against the block's back: a block facing north gets its support
                // one block south, at Z + 1.
                BlockPos support = new BlockPos(worldX, worldY, worldZ).relative(attachment.facing().getOpposite());
                ensureSolid(chunk, pos, support.getX(), support.getY(), support.getZ());
            }
        }
    }

    /**
     * Matches on the registry path, so for example "oak_button" counts as wall-mounted and
     * "soul_wall_torch" matches through contains.
     */
    private static boolean isWallMounted(Block block) {
        String name = BuiltInRegistries.BLOCK.getKey(block).getPath();
        return name.contains("wall_torch")
                || name.endsWith("wall_sign")
                || name.endsWith("wall_banner")
                || name.endsWith("button")
                || name.equals("lever")
                || name.equals("ladder");
    }

    private static boolean isStandingBanner(Block block) {
        String name = BuiltInRegistries.BLOCK.getKey(block).getPath();
        // "red_banner" passes and "red_wall_banner" does not.
        return name.endsWith("banner") && !name.endsWith("wall_banner");
    }

    private static boolean isStandingSign(Block block) {
        String name = BuiltInRegistries.BLOCK.getKey(block).getPath();
        return name.endsWith("sign") && !name.endsWith("wall_sign") && !name.endsWith("hanging_sign");
    }

    private static void ensureSolid(ChunkAccess chunk, BlockPos.MutableBlockPos pos, int x, int y, int z) {
        if (y < chunk.getMinBuildHeight() || y >= chunk.getMaxBuildHeight()) return;
        // Arithmetic shift floors negative coordinates too (x = -1 gives chunk -1), so a support
        // in a neighbouring chunk is skipped.
        if ((x >> 4) != chunk.getPos().x || (z >> 4) != chunk.getPos().z) return;
        pos.set(x, y, z);
        // Only air becomes stone, so any non-air block already there is left, even one that is not
        // solid.
        if (chunk.getBlockState(pos).isAir()) {
            chunk.setBlockState(pos, Blocks.STONE.defaultBlockState(), false);
        }
    }

    /**
     * Returns the lowest local Y that holds a non-air palette entry, or 0 when the column is
     * empty.
     */
    private static int findColumnBottom(CityTemplate city, int localX, int localZ) {
        for (int localY = 0; localY < city.height(); localY++) {
            int paletteIndex = city.blocks()[localY * city.width() * city.length() + localZ * city.width() + localX];
            if (paletteIndex == city.airIndex() || paletteIndex < 0 || paletteIndex >= city.palette().size()) continue;
            BlockState state = city.palette().get(paletteIndex);
            if (!state.isAir()) {
                return localY;
            }
        }
        return 0;
    }

    /**
     * Answers from the template, not from the world: it returns CITY_BASE_Y plus the column's top
     * local Y, or fallback outside the footprint or for an empty column.
     */
    public static int getTopSolidY(int x, int z, int fallback) {
        CityTemplate city = template();
        int localX = x - getOriginX();
        int localZ = z - getOriginZ();
        if (localX < 0 || localX >= city.width() || localZ < 0 || localZ >= city.length()) {
            return fallback;
        }
        int localTop = city.topHeights()[localZ * city.width() + localX];
        return localTop >= 0 ? CITY_BASE_Y + localTop : fallback;
    }

    private record CityTemplate(
            int width,
            int height,
            int length,
            int[] blocks,
            List<BlockState> palette,
            int airIndex,
            List<BlockEntityTemplate> blockEntities,
            int[] topHeights,
            List<AttachmentTemplate> attachments,
            int spawnX,
            int spawnY,
            int spawnZ
    ) {
    }

    private record BlockEntityTemplate(int x, int y, int z, CompoundTag tag) {
    }

    private record AttachmentTemplate(int x, int y, int z, boolean belowSupport, Direction facing) {
    }
}

/*
 * Checks the Abyss dimension of a freshly booted test server against its own generator, city
 * template and region map. Most tests read blocks from the live level and compare them with values
 * computed directly: base columns from a generator decoded out of the dimension JSON, the city's
 * origin and heights from AbyssCity, and the shaft centre and wall from AbyssShape. Several tests
 * use fixed coordinates where the seed is known to place a chest, camp or tree, so they depend on
 * that seed and on generation staying the same. The other tests cover seeded determinism, ores,
 * cache loot, the shaft wall, the Ido Front and the city's safety zone.
 */
package com.zenleren.world.generator;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.stream.IntStream;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import com.zenleren.TestGame;
import com.zenleren.gameplay.AbyssProgression;
import com.zenleren.registry.ModItems;
import com.zenleren.world.layer.AbyssLayers;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FlowerPotBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AbyssTerrainTest {
    private ServerLevel abyss;

    @BeforeEach
    void boot() {
        // A new server is booted before every test, so blocks placed or generated in one test are
        // not seen by another.
        abyss = TestGame.abyss(TestGame.boot());
    }

    /**
     * Only the block type is returned, so tests using this helper ignore block state properties.
     */
    private Block at(int x, int y, int z) {
        return abyss.getBlockState(new BlockPos(x, y, z)).getBlock();
    }

    /** The generator as the dimension JSON describes it, decoded through the registered codec. */
    private static AbyssChunkGenerator generator() throws Exception {
        // The JSON is read from the test classpath. If the resource is missing, in is null and the
        // reader constructor fails.
        try (InputStream in = AbyssTerrainTest.class.getResourceAsStream("/data/zenleren/dimension/abyss.json")) {
            JsonObject gen = JsonParser.parseReader(new InputStreamReader(in)).getAsJsonObject().getAsJsonObject("generator");
            // The generator's "type" string selects a codec from the chunk generator registry, and
            // that codec parses the same JSON object. getOrThrow turns a decode error into an
            // exception, and the cast fails if the type names another generator.
            return (AbyssChunkGenerator) BuiltInRegistries.CHUNK_GENERATOR
                    .get(ResourceLocation.parse(gen.get("type").getAsString())).codec().parse(JsonOps.INSTANCE, gen).getOrThrow();
        }
    }

    /** Job 2: a generated chunk matches the generator's column, layer by layer; shaft open; debug info. */
    @Test
    void abyssChunksFillLayerByLayer() throws Exception {
        AbyssChunkGenerator gen = generator();
        // The RandomState is built from the level's own seed, so the base column is computed with
        // the same noise the world used.
        RandomState random = RandomState.create(abyss.getSeed());
        // (305,-40) is in a city chunk outside the footprint: terrain only, no decoration
        NoiseColumn column = gen.getBaseColumn(305, -40, abyss, random);
        // Every Y from -1024 to 1023 is compared as a full block state, not just the block type.
        for (int y = -1024; y < 1024; y++) {
            assertEquals(column.getBlock(y), abyss.getBlockState(new BlockPos(305, y, -40)), "y " + y);
        }
        assertEquals(List.of(Blocks.AIR, Blocks.GRASS_BLOCK, Blocks.DIRT, Blocks.DIRT, Blocks.STONE),
                List.of(at(305, 961, -40), at(305, 960, -40), at(305, 959, -40), at(305, 957, -40), at(305, 956, -40)));
        assertEquals(Blocks.MOSS_BLOCK, at(305, 712, -40)); // layer 2 top
        NoiseColumn open = gen.getBaseColumn(150, -10, abyss, random); // well inside the shaft
        // Only the ends of each band are sampled: open air down to -545, then water from -546 to
        // -609, then open air again at -610.
        assertEquals(List.of(Blocks.AIR, Blocks.WATER, Blocks.WATER, Blocks.AIR),
                IntStream.of(-545, -546, -609, -610).mapToObj(y -> open.getBlock(y).getBlock()).toList());
        assertEquals(Blocks.AMETHYST_BLOCK, at(305, -907, -40)); // layer 6 top
        // The world's lowest Y, -1024, is bedrock.
        assertEquals(Blocks.BEDROCK, at(305, -1024, -40));
        assertEquals(960, gen.getBaseHeight(305, -40, Heightmap.Types.WORLD_SURFACE, abyss, random));
        // a solid pocket of layer 3 inside the shaft's open core is the top of its column
        assertEquals(645, gen.getBaseHeight(-26, 32, Heightmap.Types.WORLD_SURFACE, abyss, random));
        // The 645 reported by getBaseHeight must also be a solid block in the generated world.
        assertFalse(abyss.getBlockState(new BlockPos(-26, 645, 32)).isAir());
        for (int y : new int[] {900, 500, 0, -300, -800, -1000}) {
            // The shaft centre is a double. Math.floor, not a cast, turns it into a block
            // coordinate, so a negative centre such as -3.2 gives -4, not -3.
            int x = (int) Math.floor(AbyssShape.getCenterX(y)), z = (int) Math.floor(AbyssShape.getCenterZ(y));
            assertTrue(abyss.getBlockState(new BlockPos(x, y, z)).isAir(), "shaft at " + y);
        }
        List<String> info = new ArrayList<>();
        gen.addDebugScreenInfo(info, random, new BlockPos(305, -560, -40));
        // The debug lines must appear in this order: layer name, shaft centre rounded to whole
        // blocks, then the region at that block. Y -560 falls in layer 5.
        assertEquals(List.of("Abyss Layer: layer_05_corpses",
                "Abyss Center: " + Math.round(AbyssShape.getCenterX(-560)) + ", " + Math.round(AbyssShape.getCenterZ(-560)),
                "Abyss Region: " + AbyssRegionMap.getRegion(305, -560, -40)), info);
    }

    /** Job 3: the city template is stamped at its origin with foundations, supports and chests. */
    @Test
    void cityIsStampedFromItsTemplate() throws Exception {
        CompoundTag nbt;
        try (InputStream in = AbyssCity.class.getResourceAsStream("/data/zenleren/city/orth_city.nbt")) {
            // The template is gzip-compressed NBT, read with no size limit.
            nbt = NbtIo.readCompressed(in, NbtAccounter.unlimitedHeap());
        }
        int w = nbt.getInt("Width"), h = nbt.getInt("Height"), l = nbt.getInt("Length");
        BlockPos o = AbyssCity.getOrigin();
        // The origin sits 320 blocks toward +X and 66 toward -Z from the floored shaft centre at Y
        // 960. Its Y of 949 is 11 below the rim's ground.
        assertEquals(new BlockPos((int) Math.floor(AbyssShape.getCenterX(960)) + 320, 949, (int) Math.floor(AbyssShape.getCenterZ(960)) - 66), o);
        // The spawn is the template's spawn offset plus one block up, so the player stands on the
        // marked block rather than inside it.
        assertEquals(o.offset(nbt.getInt("SpawnX"), nbt.getInt("SpawnY") + 1, nbt.getInt("SpawnZ")), AbyssCity.getSpawnPosition());
        // The centre uses integer halves, so an odd size such as 41 gives an offset of 20.
        assertEquals(o.offset(w / 2, 0, l / 2), AbyssCity.getCenterPosition());
        assertTrue(AbyssProgression.isSafeRimPoint(abyss, AbyssCity.getSpawnPosition()));

        AbyssChunkGenerator gen = generator();
        int built = 0;
        for (int x = o.getX(); x < o.getX() + w; x++) {
            for (int z = o.getZ(); z < o.getZ() + l; z++) {
                // Integer.MIN_VALUE serves as the fallback, so getting it back marks a column the
                // template leaves empty.
                int top = AbyssCity.getTopSolidY(x, z, Integer.MIN_VALUE);
                if (top == Integer.MIN_VALUE) continue;
                built++;
                // The scan goes down from Y 1023, the world's top, to the first non-air block,
                // which must be the template's top.
                int y = 1023;
                while (abyss.getBlockState(new BlockPos(x, y, z)).isAir()) y--;
                assertEquals(top, y, "top at " + x + "," + z);
                // A RandomState from seed 1 is used here, so the city's reported top must not
                // depend on the noise seed.
                assertEquals(top, gen.getBaseHeight(x, z, Heightmap.Types.WORLD_SURFACE, abyss, RandomState.create(1)));
                // The 12 blocks from Y 937 to 948 under the city must all be solid; these are its
                // foundation and supports.
                for (int d = 1; d <= 12; d++) assertFalse(abyss.getBlockState(new BlockPos(x, 949 - d, z)).isAir());
            }
        }
        // built equals w * l only if every footprint column returned a top.
        assertEquals(w * l, built); // the template's floor covers its footprint
        // the template's one chest, its tag moved to world coordinates
        CompoundTag be = nbt.getList("BlockEntities", 10).getCompound(0);
        BlockPos chestPos = o.offset(be.getInt("x"), be.getInt("y"), be.getInt("z"));
        assertTrue(abyss.getBlockState(chestPos).is(Blocks.CHEST));
        ChestBlockEntity chest = (ChestBlockEntity) abyss.getBlockEntity(chestPos);
        // The block entity must report its world position, not the offset stored in the template.
        assertEquals(chestPos, chest.getBlockPos());
        assertTrue(chest.getItem(0).is(Items.BREAD));
        assertEquals(8, chest.getItem(0).getCount());
    }

    private boolean standable(BlockPos feet) {
        // A position is standable when the block below has a collision shape and both the feet and
        // head blocks have none, giving two blocks of clearance.
        return !abyss.getBlockState(feet.below()).getCollisionShape(abyss, feet.below()).isEmpty()
                && abyss.getBlockState(feet).getCollisionShape(abyss, feet).isEmpty()
                && abyss.getBlockState(feet.above()).getCollisionShape(abyss, feet.above()).isEmpty();
    }

    /** Job 3: from the city spawn a player walks up to the rim's ground at Y 960, one block at a time. */
    @Test
    void cityHasAWayUpToTheRim() {
        BlockPos o = AbyssCity.getOrigin();
        // This is a breadth-first search from the spawn. open serves as the queue, read by index
        // i, and is never shrunk.
        List<BlockPos> open = new ArrayList<>(List.of(AbyssCity.getSpawnPosition()));
        Set<BlockPos> seen = new java.util.HashSet<>(open);
        boolean rim = false;
        // The search stops once the rim is reached or once every queued position has been
        // expanded.
        for (int i = 0; i < open.size() && !rim; i++) {
            // Each of the four horizontal neighbours is tried one block down, level, and one block
            // up, which is a single step a player can walk.
            for (int[] step : new int[][] {{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
                for (int dy = -1; dy <= 1; dy++) {
                    BlockPos next = open.get(i).offset(step[0], dy, step[1]);
                    int x = next.getX() - o.getX(), z = next.getZ() - o.getZ();
                    // The search is confined to origin-relative -1 to 40 on both axes. Because ||
                    // short-circuits, seen.add runs only for standable positions in bounds, and it
                    // returns false for duplicates, which stops revisits.
                    if (x < -1 || x > 40 || z < -1 || z > 40 || !standable(next) || !seen.add(next)) continue;
                    open.add(next);
                    // one block outside the footprint, standing on the rim's ground
                    rim |= next.getY() == 961 && (x == -1 || x == 40 || z == -1 || z == 40);
                }
            }
        }
        assertTrue(rim);
    }

    private static List<BlockPos> chestsIn(LevelChunk chunk) {
        List<BlockPos> found = new ArrayList<>();
        // The chunk's 16 by 16 columns are scanned from Y -1023 to 960 inclusive. Chests are
        // returned in order of x, then z, then y.
        for (int x = chunk.getPos().getMinBlockX(); x < chunk.getPos().getMinBlockX() + 16; x++)
            for (int z = chunk.getPos().getMinBlockZ(); z < chunk.getPos().getMinBlockZ() + 16; z++)
                for (int y = -1023; y <= 960; y++)
                    if (chunk.getBlockState(new BlockPos(x, y, z)).is(Blocks.CHEST)) found.add(new BlockPos(x, y, z));
        return found;
    }

    /** Job 4: a fresh server with the same seed decorates a chunk block for block the same way, cache included. */
    @Test
    void sameSeedDecoratesAChunkTheSameWay() throws Exception {
        BlockPos in = new BlockPos(-14, 0, 169);
        LevelChunk a = abyss.getChunkAt(in);
        // A second server booted the same way must generate this chunk identically.
        LevelChunk b = TestGame.abyss(TestGame.boot()).getChunkAt(in);
        int differ = 0, decorated = 0;
        // The base columns are kept so the ore check below can compare against the undecorated
        // rock.
        NoiseColumn[] base = new NoiseColumn[256];
        AbyssChunkGenerator gen = generator();
        for (int i = 0; i < 256; i++) {
            // The index maps to x then z. For example, i = 17 gives x = -15, z = 161.
            int x = -16 + i / 16, z = 160 + i % 16;
            base[i] = gen.getBaseColumn(x, z, abyss, RandomState.create(1));
            for (int y = -1024; y < 1024; y++) {
                BlockState s = a.getBlockState(new BlockPos(x, y, z));
                if (!s.equals(b.getBlockState(new BlockPos(x, y, z)))) differ++;
                if (!s.equals(base[i].getBlock(y))) decorated++;
            }
        }
        assertEquals(0, differ);
        assertTrue(decorated > 0);
        assertEquals(List.of(new BlockPos(-14, 659, 169)), chestsIn(a));
        ChestBlockEntity ca = (ChestBlockEntity) a.getBlockEntity(chestsIn(a).get(0));
        ChestBlockEntity cb = (ChestBlockEntity) b.getBlockEntity(chestsIn(b).get(0));
        // A single chest has 27 slots. Each slot must match in item, components and count across
        // the two servers.
        for (int slot = 0; slot < 27; slot++) {
            assertTrue(ItemStack.isSameItemSameComponents(ca.getItem(slot), cb.getItem(slot)));
            assertEquals(ca.getItem(slot).getCount(), cb.getItem(slot).getCount());
        }
        // ores replace only host rock, in their Y band, deepslate kind in deepslate/blackstone
        Object[][] ores = {{Blocks.COAL_ORE, Blocks.DEEPSLATE_COAL_ORE, 380, 900}, {Blocks.COPPER_ORE, Blocks.DEEPSLATE_COPPER_ORE, 220, 790},
                {Blocks.IRON_ORE, Blocks.DEEPSLATE_IRON_ORE, -20, 700}, {Blocks.GOLD_ORE, Blocks.DEEPSLATE_GOLD_ORE, -480, 140},
                {Blocks.LAPIS_ORE, Blocks.DEEPSLATE_LAPIS_ORE, -480, 260}, {Blocks.REDSTONE_ORE, Blocks.DEEPSLATE_REDSTONE_ORE, -920, -60},
                {Blocks.DIAMOND_ORE, Blocks.DEEPSLATE_DIAMOND_ORE, -1020, -450}, {Blocks.EMERALD_ORE, Blocks.DEEPSLATE_EMERALD_ORE, -620, 720}};
        int ore = 0;
        for (int i = 0; i < 256; i++)
            for (int y = -1024; y < 1024; y++) {
                Block block = a.getBlockState(new BlockPos(-16 + i / 16, y, 160 + i % 16)).getBlock();
                BlockState host = base[i].getBlock(y);
                for (Object[] spec : ores) {
                    boolean deep = block == spec[1];
                    // Blocks that are neither the stone nor the deepslate form of this ore are
                    // skipped.
                    if (block != spec[0] && !deep) continue;
                    ore++;
                    // The bands are inclusive at both ends. The Object values unbox as Integer
                    // through the cast.
                    assertTrue(y >= (int) spec[2] && y <= (int) spec[3], block + " at " + y);
                    // The deepslate form must appear only in deepslate or blackstone, and the
                    // stone form only in stone or tuff. For example, coal at Y 500 in stone must
                    // be COAL_ORE.
                    assertEquals(deep, host.is(Blocks.DEEPSLATE) || host.is(Blocks.BLACKSTONE), block + " in " + host);
                    assertTrue(deep || host.is(Blocks.STONE) || host.is(Blocks.TUFF), block + " in " + host);
                }
            }
        assertTrue(ore > 0);
    }

    /** Relic caches: fixed slots filled by the floor's layer (seed 8675309 puts an L2 and an L6 cache here). */
    @Test
    void cachesAreFilledByLayer() {
        Set<Integer> layers = new java.util.TreeSet<>();
        for (BlockPos in : List.of(new BlockPos(-14, 0, 169), new BlockPos(-451, 0, 11))) {
            List<BlockPos> found = chestsIn(abyss.getChunkAt(in));
            assertEquals(1, found.size());
            BlockPos p = found.get(0);
            // The layer is taken from the block under the chest, the floor it stands on.
            int layer = AbyssProgression.layerIndexAtY(p.getY() - 1);
            layers.add(layer);
            ChestBlockEntity c = (ChestBlockEntity) abyss.getBlockEntity(p);
            assertTrue(c.getItem(0).is(Items.BAKED_POTATO) || c.getItem(0).is(Items.DRIED_KELP));
            assertTrue(c.getItem(0).getCount() >= 3 && c.getItem(0).getCount() <= 8);
            assertTrue(c.getItem(1).is(Items.TORCH) && c.getItem(1).getCount() >= 8 && c.getItem(1).getCount() <= 20);
            // Glow berries begin at layer 4. Slot 3 is not checked.
            assertTrue(c.getItem(2).is(layer >= 4 ? Items.GLOW_BERRIES : Items.SWEET_BERRIES));
            assertTrue(c.getItem(4).is(layer >= 5 ? Items.ECHO_SHARD : Items.AMETHYST_SHARD));
            assertTrue(c.getItem(5).isEmpty() || c.getItem(5).is(ModItems.RELIC_FRAGMENT.get()));
            // The cap on whistle fragments rises from 2 to 3 at layer 5.
            assertTrue(c.getItem(6).isEmpty() || c.getItem(6).is(ModItems.WHISTLE_FRAGMENT.get()) && c.getItem(6).getCount() <= (layer >= 5 ? 3 : 2));
            Item whistle = layer == 2 ? ModItems.MOON_WHISTLE.get() : null; // layer 6+: never a whistle
            assertTrue(c.getItem(7).isEmpty() || c.getItem(7).is(whistle));
            List<Item> pool = layer == 2
                    ? List.of(ModItems.TOMORROW_SIGNAL.get(), ModItems.GOLD_SHAKER.get(), ModItems.FORGETTER.get(),
                            ModItems.PRISM_LENS.get(), ModItems.ECHOING_EGG.get(), ModItems.GENTLE_KNOCK.get())
                    : List.of(ModItems.UNHEARD_BELL.get(), ModItems.COLD_FANTOCCINI.get(), ModItems.NIL_FOUNT.get(),
                            ModItems.CRADLE_OF_GREED.get(), ModItems.CURSE_WARDING_BOX.get(), ModItems.FRUITFUL_ORB.get());
            assertTrue(c.getItem(8).isEmpty() || pool.contains(c.getItem(8).getItem()));
            assertTrue(c.getItem(9).isEmpty() || c.getItem(9).is(layer <= 3 ? ModItems.SCALE_UMBRELLA.get() : ModItems.THOUSAND_MEN_PIN.get()));
            // Slot 10 may hold something only from layer 3 down. Slots 11 to 26 must always be
            // empty.
            assertTrue(layer >= 3 || c.getItem(10).isEmpty());
            for (int slot = 11; slot < 27; slot++) assertTrue(c.getItem(slot).isEmpty());
        }
        // The TreeSet gathers the layers of both caches, so this confirms one cache came from each
        // expected layer.
        assertEquals(Set.of(2, 6), layers);
    }

    /** An expedition camp's floor replaces the ground it stands on (seed 8675309 puts one here). */
    @Test
    void campFloorReplacesTheGround() {
        BlockPos base = new BlockPos(-71, -17, 377);
        // The camp's lantern stands on a cobblestone floor block where the ground was, with a
        // crafting table two blocks toward -Z.
        assertTrue(abyss.getBlockState(base).is(Blocks.LANTERN));
        assertTrue(abyss.getBlockState(base.below()).is(Blocks.COBBLESTONE));
        assertTrue(abyss.getBlockState(base.offset(0, 0, -2)).is(Blocks.CRAFTING_TABLE));
    }

    /** An inverted tree on the inverted forest's floor hangs from 69 blocks above it (seed 8675309 grows one on (-18, 668, -349)). */
    @Test
    void floorInvertedTreeHangsAboveTheFloor() {
        // 669 is the block above the floor at 668, so the log is found at Y 738.
        assertEquals(Blocks.JUNGLE_LOG, at(-18, 669 + 69, -349));
    }

    /** Near a layer boundary the shaft narrows to a funnel and widens again without a step in its wall. */
    @Test
    void shaftWallHasNoStepNearALayerBoundary() {
        double previous = 0;
        // This covers the 30 levels from Y 766 to 795.
        for (int y = 796 - 30; y < 796; y++) {
            double cx = AbyssShape.getCenterX(y), cz = AbyssShape.getCenterZ(y), mean = 0;
            for (int degrees = 0; degrees < 360; degrees += 10) { // the wall's mean distance over 36 rays
                double dx = Math.cos(Math.toRadians(degrees)), dz = Math.sin(Math.toRadians(degrees));
                int r = 0;
                while (AbyssShape.isInsideAbyss((int) Math.floor(cx + r * dx), y, (int) Math.floor(cz + r * dz))) r++;
                mean += r / 36.0;
            }
            // previous starts at 0, so the first level is exempt. After that, the mean wall radius
            // may change by less than 15 blocks from one level to the next.
            assertTrue(y == 796 - 30 || Math.abs(mean - previous) < 15, "wall at " + y + ": " + previous + " -> " + mean);
            previous = mean;
        }
    }

    /** The Ido Front: a light in each of the 14 modules, lanterns in the bastion's pillars, whole pads across chunk borders. */
    @Test
    void idoFrontModulesPillarsAndPads() {
        // The checks below use a 69 by 69 square, ±34 around the Ido Front's centre.
        int cx = AbyssIdoFrontGenerator.centerX(), cz = AbyssIdoFrontGenerator.centerZ(), deck = AbyssIdoFrontGenerator.DECK_Y;
        int moduleLights = 0, pillarLights = 0;
        for (int x = cx - 34; x <= cx + 34; x++)
            for (int z = cz - 34; z <= cz + 34; z++) {
                if (at(x, deck + 1, z) == Blocks.SEA_LANTERN) moduleLights++;
                // Pillar lanterns are counted over the 15 levels from Y -533 to -519.
                for (int y = -533; y < -518; y++) if (at(x, y, z) == Blocks.SEA_LANTERN) pillarLights++;
            }
        assertEquals(14, moduleLights);
        assertEquals(30, pillarLights); // lengths 9, 11, 13 and 15, three pillars each: 2 + 2 + 3 + 3 lanterns
        // There are four pads, at ±25 in X and ±7 in Z from the centre. Every block of each 5 by 5
        // pad must be pad material, so no pad is cut short.
        for (int sx : new int[] {cx - 25, cx + 25})
            for (int sz : new int[] {cz - 7, cz + 7})
                for (int dx = -2; dx <= 2; dx++)
                    for (int dz = -2; dz <= 2; dz++) {
                        Block b = at(sx + dx, deck + 1, sz + dz);
                        assertTrue(b == Blocks.CHISELED_QUARTZ_BLOCK || b == Blocks.LIGHT_GRAY_CONCRETE, (sx + dx) + "," + (sz + dz) + ": " + b);
                    }
    }

    /** Regions: each layer's own set; decor regions stay within it and blend only near thresholds. */
    @Test
    void regionMapKeepsEachLayersRegions() {
        // The list is indexed by layer - 1, so index 0 holds layer 1's regions.
        List<Set<AbyssRegion>> byLayer = List.of(
                EnumSet.of(AbyssRegion.CLIFFS, AbyssRegion.MEADOW, AbyssRegion.WATERFALL),
                EnumSet.of(AbyssRegion.INVERTED_FOREST, AbyssRegion.GIANT_FOREST, AbyssRegion.WATERFALL, AbyssRegion.CAVE_GALLERY),
                EnumSet.of(AbyssRegion.GREAT_FAULT, AbyssRegion.CAVE_GALLERY, AbyssRegion.CLIFFS),
                EnumSet.of(AbyssRegion.FLOWER_GARDEN, AbyssRegion.GOBLET_JUNGLE, AbyssRegion.WET_CANYON, AbyssRegion.WATERFALL),
                EnumSet.of(AbyssRegion.SEA_SHELF, AbyssRegion.CRYSTAL_FIELD),
                EnumSet.of(AbyssRegion.ANCIENT_RUINS, AbyssRegion.CRYSTAL_FIELD, AbyssRegion.GEOTHERMAL, AbyssRegion.ABANDONED_CITY),
                EnumSet.of(AbyssRegion.DEEP_VOID, AbyssRegion.ANCIENT_RUINS, AbyssRegion.UNKNOWN));
        // Y -577 is checked against this set rather than its layer's entry in byLayer.
        Set<AbyssRegion> iceShelf = EnumSet.of(AbyssRegion.SEA_SHELF, AbyssRegion.ICE_REEF, AbyssRegion.CRYSTAL_FIELD);
        int blended = 0, samples = 0;
        for (int y : new int[] {961, 796, 500, 111, -520, -577, -617, -920, -1024}) {
            int layer = AbyssRegionMap.getLayerIndex(y);
            Set<AbyssRegion> allowed = y == -577 ? iceShelf : byLayer.get(layer - 1);
            Set<AbyssRegion> seen = EnumSet.noneOf(AbyssRegion.class);
            // A 31 by 31 grid at 200-block spacing gives 961 samples per Y and 8649 over all nine
            // Ys.
            for (int x = -3000; x <= 3000; x += 200)
                for (int z = -3000; z <= 3000; z += 200) {
                    AbyssRegion region = AbyssRegionMap.getRegion(x, y, z);
                    AbyssRegion decor = AbyssRegionMap.selectDecorRegion(x, y, z);
                    seen.add(region);
                    assertTrue(allowed.contains(region) && allowed.contains(decor), y + ": " + region + "/" + decor);
                    // Asking again at the same point must give the same decor region.
                    assertEquals(decor, AbyssRegionMap.selectDecorRegion(x, y, z));
                    // Apart from Y -577, layer 5 never blends: its decor region always equals its
                    // region.
                    if (layer == 5 && y != -577) assertEquals(region, decor);
                    samples++;
                    if (decor != region) blended++;
                }
            // Each sampled Y must show at least two regions across the grid.
            assertTrue(seen.size() > 1, "one region only at " + y);
        }
        // at most a third of rolls, and only some, take the neighbour
        assertTrue(blended > 0 && blended < samples / 3, blended + "/" + samples);
    }

    /** The city's safety zone: footprint + 24 (far edges inclusive at origin + size + 24), Y 945..1004. */
    @Test
    void citySafetyZoneBounds() {
        BlockPos o = AbyssCity.getOrigin();
        // The far edges are inclusive: origin plus size plus 24 is still inside the zone.
        int farX = o.getX() + AbyssCity.getWidth() + 24, farZ = o.getZ() + AbyssCity.getLength() + 24;
        assertTrue(AbyssCity.isInsideSafetyZone(new BlockPos(o.getX() - 24, 945, o.getZ() - 24)));
        assertTrue(AbyssCity.isInsideSafetyZone(new BlockPos(farX, 1004, farZ)));
        assertTrue(AbyssCity.isInsideSafetyZone(AbyssCity.getSpawnPosition()));
        assertFalse(AbyssCity.isInsideSafetyZone(new BlockPos(o.getX() - 25, 950, o.getZ())));
        assertFalse(AbyssCity.isInsideSafetyZone(new BlockPos(farX + 1, 950, o.getZ())));
        assertFalse(AbyssCity.isInsideSafetyZone(new BlockPos(o.getX(), 950, o.getZ() - 25)));
        assertFalse(AbyssCity.isInsideSafetyZone(new BlockPos(o.getX(), 950, farZ + 1)));
        // The zone spans Y 945 to 1004 inclusive, so 944 and 1005 fall outside.
        assertFalse(AbyssCity.isInsideSafetyZone(new BlockPos(o.getX(), 944, o.getZ())));
        assertFalse(AbyssCity.isInsideSafetyZone(new BlockPos(o.getX(), 1005, o.getZ())));
        // top heights outside the footprint fall back
        assertEquals(-7, AbyssCity.getTopSolidY(o.getX() - 1, o.getZ(), -7));
        // origin Z plus length is one past the footprint, so the fallback -7 comes back.
        assertEquals(-7, AbyssCity.getTopSolidY(o.getX(), o.getZ() + AbyssCity.getLength(), -7));
    }
}

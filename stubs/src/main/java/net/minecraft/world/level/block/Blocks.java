// Stand-in for the game's class net.minecraft.world.level.block.Blocks: the vanilla blocks in use, registered as minecraft:<name>.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.Shapes;

public final class Blocks {
    /**
     * Most blocks here carry no state properties, where in the game logs, hay, bone block and
     * deepslate have an axis and grass block is snowy or not; leaves likewise lack their distance,
     * persistent and waterlogged values.
     */
    public static final Block AIR = register("air", new Block(Block.Form.AIR));
    public static final Block AMETHYST_BLOCK = register("amethyst_block", new Block(Block.Form.SOLID_CUBE));
    public static final Block ANCIENT_DEBRIS = register("ancient_debris", new Block(Block.Form.SOLID_CUBE));
    public static final Block BEDROCK = register("bedrock", new Block(Block.Form.SOLID_CUBE));
    public static final Block BLACKSTONE = register("blackstone", new Block(Block.Form.SOLID_CUBE));
    public static final Block BLUE_ICE = register("blue_ice", new Block(Block.Form.SOLID_CUBE));
    public static final Block BONE_BLOCK = register("bone_block", new Block(Block.Form.SOLID_CUBE));
    public static final Block CALCITE = register("calcite", new Block(Block.Form.SOLID_CUBE));
    public static final Block CHISELED_QUARTZ_BLOCK = register("chiseled_quartz_block", new Block(Block.Form.SOLID_CUBE));
    public static final Block CLAY = register("clay", new Block(Block.Form.SOLID_CUBE));
    public static final Block COAL_ORE = register("coal_ore", new Block(Block.Form.SOLID_CUBE));
    public static final Block COBBLED_DEEPSLATE = register("cobbled_deepslate", new Block(Block.Form.SOLID_CUBE));
    public static final Block COBBLESTONE = register("cobblestone", new Block(Block.Form.SOLID_CUBE));
    public static final Block COPPER_ORE = register("copper_ore", new Block(Block.Form.SOLID_CUBE));
    public static final Block CRAFTING_TABLE = register("crafting_table", new Block(Block.Form.SOLID_CUBE));
    public static final Block CRYING_OBSIDIAN = register("crying_obsidian", new Block(Block.Form.SOLID_CUBE));
    public static final Block DARK_OAK_LOG = register("dark_oak_log", new Block(Block.Form.SOLID_CUBE));
    public static final Block DEEPSLATE = register("deepslate", new Block(Block.Form.SOLID_CUBE));
    public static final Block DEEPSLATE_COAL_ORE = register("deepslate_coal_ore", new Block(Block.Form.SOLID_CUBE));
    public static final Block DEEPSLATE_COPPER_ORE = register("deepslate_copper_ore", new Block(Block.Form.SOLID_CUBE));
    public static final Block DEEPSLATE_DIAMOND_ORE = register("deepslate_diamond_ore", new Block(Block.Form.SOLID_CUBE));
    public static final Block DEEPSLATE_EMERALD_ORE = register("deepslate_emerald_ore", new Block(Block.Form.SOLID_CUBE));
    public static final Block DEEPSLATE_GOLD_ORE = register("deepslate_gold_ore", new Block(Block.Form.SOLID_CUBE));
    public static final Block DEEPSLATE_IRON_ORE = register("deepslate_iron_ore", new Block(Block.Form.SOLID_CUBE));
    public static final Block DEEPSLATE_LAPIS_ORE = register("deepslate_lapis_ore", new Block(Block.Form.SOLID_CUBE));
    public static final Block DEEPSLATE_REDSTONE_ORE = register("deepslate_redstone_ore", new Block(Block.Form.SOLID_CUBE));
    public static final Block DIAMOND_ORE = register("diamond_ore", new Block(Block.Form.SOLID_CUBE));
    public static final Block DIRT = register("dirt", new Block(Block.Form.SOLID_CUBE));
    public static final Block EMERALD_ORE = register("emerald_ore", new Block(Block.Form.SOLID_CUBE));
    public static final Block GOLD_ORE = register("gold_ore", new Block(Block.Form.SOLID_CUBE));
    public static final Block GRASS_BLOCK = register("grass_block", new Block(Block.Form.SOLID_CUBE));
    public static final Block HAY_BLOCK = register("hay_block", new Block(Block.Form.SOLID_CUBE));
    public static final Block IRON_ORE = register("iron_ore", new Block(Block.Form.SOLID_CUBE));
    public static final Block JUNGLE_LOG = register("jungle_log", new Block(Block.Form.SOLID_CUBE));
    public static final Block LAPIS_ORE = register("lapis_ore", new Block(Block.Form.SOLID_CUBE));
    public static final Block LIGHT_GRAY_CONCRETE = register("light_gray_concrete", new Block(Block.Form.SOLID_CUBE));
    public static final Block MAGMA_BLOCK = register("magma_block", new Block(Block.Form.SOLID_CUBE));
    public static final Block MELON = register("melon", new Block(Block.Form.SOLID_CUBE));
    public static final Block MOSSY_COBBLESTONE = register("mossy_cobblestone", new Block(Block.Form.SOLID_CUBE));
    public static final Block MOSS_BLOCK = register("moss_block", new Block(Block.Form.SOLID_CUBE));
    public static final Block MUD = register("mud", new Block(Block.Form.SOLID_CUBE));
    public static final Block MUSHROOM_STEM = register("mushroom_stem", new Block(Block.Form.SOLID_CUBE));
    public static final Block NETHER_QUARTZ_ORE = register("nether_quartz_ore", new Block(Block.Form.SOLID_CUBE));
    public static final Block OAK_LOG = register("oak_log", new Block(Block.Form.SOLID_CUBE));
    public static final Block OBSIDIAN = register("obsidian", new Block(Block.Form.SOLID_CUBE));
    public static final Block PACKED_ICE = register("packed_ice", new Block(Block.Form.SOLID_CUBE));
    public static final Block POLISHED_DEEPSLATE = register("polished_deepslate", new Block(Block.Form.SOLID_CUBE));
    public static final Block REDSTONE_ORE = register("redstone_ore", new Block(Block.Form.SOLID_CUBE));
    public static final Block ROOTED_DIRT = register("rooted_dirt", new Block(Block.Form.SOLID_CUBE));
    public static final Block SEA_LANTERN = register("sea_lantern", new Block(Block.Form.SOLID_CUBE));
    public static final Block SMOOTH_BASALT = register("smooth_basalt", new Block(Block.Form.SOLID_CUBE));
    public static final Block SMOOTH_QUARTZ = register("smooth_quartz", new Block(Block.Form.SOLID_CUBE));
    public static final Block SNOW_BLOCK = register("snow_block", new Block(Block.Form.SOLID_CUBE));
    public static final Block SPRUCE_LOG = register("spruce_log", new Block(Block.Form.SOLID_CUBE));
    public static final Block STONE = register("stone", new Block(Block.Form.SOLID_CUBE));
    public static final Block TUFF = register("tuff", new Block(Block.Form.SOLID_CUBE));
    public static final Block TUFF_BRICKS = register("tuff_bricks", new Block(Block.Form.SOLID_CUBE));
    public static final Block ICE = register("ice", new Block(Block.Form.CLEAR_CUBE));
    public static final Block JUNGLE_LEAVES = register("jungle_leaves", new Block(Block.Form.CLEAR_CUBE));
    public static final Block OAK_LEAVES = register("oak_leaves", new Block(Block.Form.CLEAR_CUBE));
    public static final Block PURPLE_STAINED_GLASS = register("purple_stained_glass", new Block(Block.Form.CLEAR_CUBE));
    public static final Block ALLIUM = register("allium", new Block(Block.Form.OPEN));
    public static final Block BLUE_ORCHID = register("blue_orchid", new Block(Block.Form.OPEN));
    public static final Block BROWN_MUSHROOM = register("brown_mushroom", new Block(Block.Form.OPEN));
    public static final Block DEAD_BUSH = register("dead_bush", new Block(Block.Form.OPEN));
    public static final Block FERN = register("fern", new Block(Block.Form.OPEN));
    public static final Block FIRE = register("fire", new Block(Block.Form.OPEN));
    /**
     * Only the down face is a property here; in the game glow lichen has one per face plus
     * waterlogged.
     */
    public static final Block GLOW_LICHEN = register("glow_lichen", new Block(Block.Form.OPEN, BlockStateProperties.DOWN));
    public static final Block LILY_OF_THE_VALLEY = register("lily_of_the_valley", new Block(Block.Form.OPEN));
    public static final Block OXEYE_DAISY = register("oxeye_daisy", new Block(Block.Form.OPEN));
    public static final Block PINK_PETALS = register("pink_petals", new Block(Block.Form.OPEN));
    public static final Block POPPY = register("poppy", new Block(Block.Form.OPEN));
    public static final Block RED_MUSHROOM = register("red_mushroom", new Block(Block.Form.OPEN));
    public static final Block SHORT_GRASS = register("short_grass", new Block(Block.Form.OPEN));
    public static final Block SNOW = register("snow", new Block(Block.Form.OPEN));
    public static final Block SPORE_BLOSSOM = register("spore_blossom", new Block(Block.Form.OPEN));
    public static final Block TORCH = register("torch", new Block(Block.Form.OPEN));
    public static final Block SOUL_TORCH = register("soul_torch", new Block(Block.Form.OPEN));
    public static final Block VINE = register("vine", new Block(Block.Form.OPEN));
    /**
     * In the game cave vines also carry an age; here berries is the only property.
     */
    public static final Block CAVE_VINES = register("cave_vines", new Block(Block.Form.OPEN, BlockStateProperties.BERRIES));
    public static final Block CAVE_VINES_PLANT = register("cave_vines_plant", new Block(Block.Form.OPEN, BlockStateProperties.BERRIES));
    public static final Block SWEET_BERRY_BUSH = register("sweet_berry_bush", new SweetBerryBushBlock());
    public static final Block WATER = register("water", new LiquidBlock(Fluids.WATER));
    public static final Block LAVA = register("lava", new LiquidBlock(Fluids.LAVA));
    /**
     * The collision box is the same whatever the facing, as partial ignores state; in the game
     * amethyst clusters and end rods turn their shape with their facing.
     */
    public static final Block AMETHYST_CLUSTER = register("amethyst_cluster", facingUp(partial(3, 7, BlockStateProperties.FACING)));
    public static final Block END_ROD = register("end_rod", facingUp(partial(6, 16, BlockStateProperties.FACING)));
    public static final Block POINTED_DRIPSTONE = register("pointed_dripstone", partial(5, 16, BlockStateProperties.VERTICAL_DIRECTION));
    /**
     * In the game a chest also has a type for single or double chests and waterlogged.
     */
    public static final Block CHEST = register("chest", partial(1, 14, BlockStateProperties.HORIZONTAL_FACING).withBlockEntity(ChestBlockEntity::new));
    public static final Block IRON_BARS = register("iron_bars", partial(7, 16));
    /**
     * In the game a standing lantern is two boxes, the upper one narrower, and lanterns also have
     * hanging and waterlogged; here it is one box of the outer size.
     */
    public static final Block LANTERN = register("lantern", partial(5, 9));
    public static final Block SOUL_LANTERN = register("soul_lantern", partial(5, 9));
    public static final Block MOSS_CARPET = register("moss_carpet", partial(0, 1));
    /**
     * With no type property this slab is always the bottom half; the game's slab can also be top
     * or double.
     */
    public static final Block QUARTZ_SLAB = register("quartz_slab", partial(0, 8));
    public static final Block CAMPFIRE = register("campfire", partial(0, 7, BlockStateProperties.HORIZONTAL_FACING));
    public static final Block SOUL_CAMPFIRE = register("soul_campfire", partial(0, 7, BlockStateProperties.HORIZONTAL_FACING));
    public static final Block OAK_DOOR = register("oak_door", new DoorBlock());
    public static final Block OAK_TRAPDOOR = register("oak_trapdoor", new TrapDoorBlock());
    public static final Block FLOWER_POT = register("flower_pot", new FlowerPotBlock());
    public static final Block RED_BED = register("red_bed", new BedBlock());

    private Blocks() {
    }

    private static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), block);
    }

    /** A block whose collision box is inset (in sixteenths) from the sides and rises to a height (in sixteenths). */
    private static Block partial(int inset, int height, Property<?>... properties) {
        return new Block(Shapes.box(inset / 16.0, 0, inset / 16.0, 1 - inset / 16.0, height / 16.0, 1 - inset / 16.0), properties);
    }

    private static Block facingUp(Block block) {
        block.registerDefaultState(block.defaultBlockState().setValue(BlockStateProperties.FACING, Direction.UP));
        return block;
    }
}

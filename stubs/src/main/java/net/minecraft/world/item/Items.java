// Stand-in for the game's class net.minecraft.world.item.Items: the vanilla items the mod names, registered as minecraft:<name>.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Every entry is a plain Item; in the game, foods like bread carry food properties, the tools,
 * shield and spyglass are their own item classes, and ladder and torch are block items placing
 * their blocks, so none of that happens here.
 */
public class Items {
    public static final Item AIR = register("air", new Item.Properties());
    public static final Item AMETHYST_SHARD = register("amethyst_shard", new Item.Properties());
    public static final Item ARROW = register("arrow", new Item.Properties());
    public static final Item BAKED_POTATO = register("baked_potato", new Item.Properties());
    public static final Item BREAD = register("bread", new Item.Properties());
    public static final Item COMPASS = register("compass", new Item.Properties());
    public static final Item COOKED_BEEF = register("cooked_beef", new Item.Properties());
    public static final Item COOKED_SALMON = register("cooked_salmon", new Item.Properties());
    public static final Item DRIED_KELP = register("dried_kelp", new Item.Properties());
    public static final Item ECHO_SHARD = register("echo_shard", new Item.Properties());
    public static final Item EMERALD = register("emerald", new Item.Properties());
    public static final Item GLOW_BERRIES = register("glow_berries", new Item.Properties());
    public static final Item GOLDEN_CARROT = register("golden_carrot", new Item.Properties());
    public static final Item IRON_AXE = register("iron_axe", new Item.Properties().durability(250));
    public static final Item IRON_PICKAXE = register("iron_pickaxe", new Item.Properties().durability(250));
    public static final Item IRON_SHOVEL = register("iron_shovel", new Item.Properties().durability(250));
    public static final Item IRON_SWORD = register("iron_sword", new Item.Properties().durability(250));
    public static final Item LADDER = register("ladder", new Item.Properties());
    public static final Item MAP = register("map", new Item.Properties());
    public static final Item PAPER = register("paper", new Item.Properties());
    public static final Item PUMPKIN_PIE = register("pumpkin_pie", new Item.Properties());
    public static final Item SHIELD = register("shield", new Item.Properties().durability(336));
    public static final Item SPYGLASS = register("spyglass", new Item.Properties().stacksTo(1));
    public static final Item SWEET_BERRIES = register("sweet_berries", new Item.Properties());
    public static final Item TORCH = register("torch", new Item.Properties());

    private static Item register(String name, Item.Properties properties) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.fromNamespaceAndPath("minecraft", name), new Item(properties));
    }
}

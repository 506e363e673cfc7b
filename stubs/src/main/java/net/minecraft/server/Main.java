// Stand-in for the game's class net.minecraft.server.Main: starts a dedicated server, lets one player play a while, prints what happened.
package net.minecraft.server;

import com.zenleren.ZenleRen;
import com.zenleren.world.generator.AbyssCity;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModLoader;

/**
 * Unlike the game's Main, which reads server options and runs until stopped, this runs a fixed
 * number of ticks, 300 unless given, for one joined player. It then prints the mods' item and tab
 * counts, the player's position, messages and inventory, and the named entities near the city.
 */
public final class Main {
    /** How far around the city's centre its people are looked for. */
    private static final int CITY_SEARCH_RADIUS = 96;

    private Main() {
    }

    /** Arguments: [player name, default Dev] [ticks to run, default 300]. */
    public static void main(String[] args) {
        String name = args.length > 0 ? args[0] : "Dev";
        int ticks = args.length > 1 ? Integer.parseInt(args[1]) : 300;

        MinecraftServer server = MinecraftServer.boot(Dist.DEDICATED_SERVER);
        ServerPlayer player = server.joinPlayer(name);
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
        }

        Map<String, IEventBus> mods = ModLoader.load(Dist.DEDICATED_SERVER);
        for (String modId : mods.keySet()) {
            long items = BuiltInRegistries.ITEM.keySet().stream().filter(id -> id.getNamespace().equals(modId)).count();
            System.out.println("Mod " + modId + ": " + items + " items");
            for (ResourceLocation id : BuiltInRegistries.CREATIVE_MODE_TAB.keySet()) {
                if (id.getNamespace().equals(modId)) {
                    CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(id);
                    tab.buildContents(new CreativeModeTab.ItemDisplayParameters(false));
                    System.out.println("  creative tab " + id + ": " + tab.getDisplayItems().size() + " entries");
                }
            }
        }

        BlockPos pos = player.blockPosition();
        System.out.println("After " + ticks + " ticks " + name + " is in " + player.level().dimension().location()
                + " at " + pos.getX() + ", " + pos.getY() + ", " + pos.getZ());

        System.out.println("Messages:");
        player.getReceivedMessages().forEach(message -> System.out.println("  " + message.getString()));

        System.out.println("Inventory:");
        Inventory inventory = player.getInventory();
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (!stack.isEmpty()) {
                System.out.println("  slot " + slot + ": " + stack.getCount() + " x " + BuiltInRegistries.ITEM.getKey(stack.getItem()));
            }
        }

        System.out.println("People near the city:");
        ServerLevel abyss = server.getLevel(ZenleRen.ABYSS_DIMENSION);
        if (abyss != null) {
            BlockPos centre = AbyssCity.getCenterPosition();
            AABB area = new AABB(centre.getX() - CITY_SEARCH_RADIUS, centre.getY() - CITY_SEARCH_RADIUS, centre.getZ() - CITY_SEARCH_RADIUS,
                    centre.getX() + CITY_SEARCH_RADIUS, centre.getY() + CITY_SEARCH_RADIUS, centre.getZ() + CITY_SEARCH_RADIUS);
            List<Entity> people = abyss.getEntitiesOfClass(Entity.class, area, Entity::hasCustomName);
            for (Entity entity : people) {
                BlockPos at = entity.blockPosition();
                System.out.println("  " + entity.getCustomName().getString() + " at " + at.getX() + ", " + at.getY() + ", " + at.getZ());
            }
        }
    }
}

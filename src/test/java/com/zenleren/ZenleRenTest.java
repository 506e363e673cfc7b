/*
 * Boots the test game once and checks, in a single test, what the zenleren namespace exposes: the
 * item registry count, the creative tab's contents, order, icon and title, the chunk generator
 * codec, the configuration validator, and what follows when a player joins the Abyss. The item
 * keys taken from the registry are reused to prove that the tab lists every registered item.
 * Adding an item therefore means updating the count 46 in two assertions and, if it is the last or
 * among the first seven, the order checks as well.
 */
package com.zenleren;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import com.zenleren.registry.ModItems;
import com.zenleren.validation.AbyssConfigurationValidator;
import com.zenleren.world.generator.AbyssChunkGenerator;
import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import org.junit.jupiter.api.Test;

class ZenleRenTest {
    /**
     * Every lookup in the test goes through this helper, so a wrong path shows up as a missing or
     * mismatched registry entry.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("zenleren", path);
    }

    /** Job 1: items, tab, generator codec, the configuration check and the handlers, all from one boot. */
    @Test
    void bootRegistersEverythingTheModOffers() {
        MinecraftServer server = TestGame.boot();
        List<ResourceLocation> items = BuiltInRegistries.ITEM.keySet().stream()
                .filter(key -> key.getNamespace().equals("zenleren")).toList();
        assertEquals(46, items.size());
        assertSame(ModItems.GANGWAY.get(), BuiltInRegistries.ITEM.get(id("gangway")));

        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(id("abyss"));
        // The tab's display list is filled by buildContents, so this call must come before
        // getDisplayItems is read.
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(false));
        List<ResourceLocation> listed = tab.getDisplayItems().stream()
                .map(stack -> BuiltInRegistries.ITEM.getKey(stack.getItem())).toList();
        assertEquals(46, listed.size());
        assertTrue(listed.containsAll(items));
        // accept order, not registration order: fragments right after the whistles
        assertEquals(List.of(id("red_whistle"), id("blue_whistle"), id("moon_whistle"), id("black_whistle"),
                id("white_whistle"), id("whistle_fragment"), id("relic_fragment")), listed.subList(0, 7));
        // Index 45 is the last of the 46 listed items.
        assertEquals(id("cradle_of_greed"), listed.get(45));
        assertSame(ModItems.WHITE_WHISTLE.get(), tab.getIconItem().getItem());
        assertEquals("Zenleren: The Abyss", tab.getDisplayName().getString());

        assertSame(AbyssChunkGenerator.CODEC, BuiltInRegistries.CHUNK_GENERATOR.get(id("abyss_chunk_gen")));
        assertDoesNotThrow(AbyssConfigurationValidator::validate);

        // handler by class (entry) and by the loader (weather) on the game bus, the HUD on the mod bus
        var player = TestGame.joinAbyss(server, "loader");
        assertEquals(ZenleRen.ABYSS_DIMENSION, player.level().dimension());
        ServerLevel abyss = TestGame.abyss(server);
        // Clear time 0, weather time 6000, with both rain and thunder on; after 100 ticks in the
        // Abyss both are expected to be off again.
        abyss.setWeatherParameters(0, 6000, true, true);
        TestGame.tick(server, 100);
        assertFalse(abyss.isRaining() || abyss.isThundering());
        List<ResourceLocation> layers = Minecraft.getInstance().getGuiLayers();
        // The HUD layer must come directly after the hotbar, exactly one index later.
        assertEquals(layers.indexOf(VanillaGuiLayers.HOTBAR) + 1, layers.indexOf(id("abyss_hud")));
    }
}

/*
 * Mod entry point that the loader builds with the mod event bus. The constructor hooks worldgen,
 * item and creative-tab registration onto that bus, runs the configuration validator, then
 * subscribes five Abyss handler classes to the game event bus. The mod id and the Abyss dimension
 * key live here for other classes to compare against.
 */
package com.zenleren;

import com.zenleren.events.AbyssCityLifeHandler;
import com.zenleren.events.AbyssEcologyHandler;
import com.zenleren.events.AbyssEntryHandler;
import com.zenleren.events.AbyssEnvironmentalHandler;
import com.zenleren.events.AbyssSpawnHandler;
import com.zenleren.registry.ModCreativeTabs;
import com.zenleren.registry.ModItems;
import com.zenleren.registry.ModWorldgen;
import com.zenleren.validation.AbyssConfigurationValidator;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;

@Mod(ZenleRen.MODID)
public class ZenleRen {

    public static final String MODID = "zenleren";

    /**
     * Resolves to "zenleren:abyss" in the dimension registry; client code compares the player's
     * level dimension with this key to decide whether Abyss effects apply.
     */
    public static final ResourceKey<Level> ABYSS_DIMENSION =
            ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath(MODID, "abyss"));

    public ZenleRen(IEventBus modEventBus) {
        ModWorldgen.register(modEventBus);
        ModItems.ITEMS.register(modEventBus);
        ModCreativeTabs.register(modEventBus);
        // Validation runs once per construction, after the three registration calls and before any
        // handler is subscribed.
        AbyssConfigurationValidator.validate();

        // Handlers are registered by class, so their static listeners are used.
        NeoForge.EVENT_BUS.register(AbyssEntryHandler.class);
        NeoForge.EVENT_BUS.register(AbyssCityLifeHandler.class);
        NeoForge.EVENT_BUS.register(AbyssEnvironmentalHandler.class);
        NeoForge.EVENT_BUS.register(AbyssEcologyHandler.class);
        NeoForge.EVENT_BUS.register(AbyssSpawnHandler.class);
    }
}

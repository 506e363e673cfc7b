/*
 * Declares the mod's one creative-mode tab and fills it with items registered in ModItems. TABS
 * queues the tab under the zenleren namespace, and ABYSS is the handle to the tab it builds.
 * register(eventBus) hands the queue to the mod event bus, which is what actually creates the tab.
 * Item holders are read only inside suppliers and the displayItems callback, so they are resolved
 * after item registration rather than when this class loads.
 */
package com.zenleren.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Creative tabs. */
public final class ModCreativeTabs {
    /**
     * Private, so the class only carries static registration state and cannot be instantiated from
     * outside.
     */
    private ModCreativeTabs() {}

    /**
     * Uses the same zenleren namespace as ModItems, so the tab id becomes zenleren:abyss.
     */
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "zenleren");

    /**
     * The builder runs inside a supplier when the register fires. The title is a translation key,
     * so the shown name comes from the language file and falls back to the raw key if no entry
     * exists. The icon is also a supplier because WHITE_WHISTLE cannot be read before items are
     * registered.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> ABYSS = TABS.register("abyss", () -> CreativeModeTab.builder()
            .title(Component.translatable("itemGroup.zenleren"))
            .icon(() -> new ItemStack(ModItems.WHITE_WHISTLE.get()))
            .displayItems((params, output) -> {
                // Whistles and fragments
                output.accept(ModItems.RED_WHISTLE.get());
                output.accept(ModItems.BLUE_WHISTLE.get());
                output.accept(ModItems.MOON_WHISTLE.get());
                output.accept(ModItems.BLACK_WHISTLE.get());
                output.accept(ModItems.WHITE_WHISTLE.get());
                output.accept(ModItems.WHISTLE_FRAGMENT.get());
                output.accept(ModItems.RELIC_FRAGMENT.get());
                // Tools & conveniences
                output.accept(ModItems.LIFE_REVERBERATING_STONE.get());
                // Entries appear in the tab in the order accept is called, not in ModItems field
                // order. For example, the two fragments sit right after the whistles here,
                // although they are registered after MYTHOGRAPHER.
                output.accept(ModItems.STAR_COMPASS.get());
                output.accept(ModItems.SCALE_UMBRELLA.get());
                output.accept(ModItems.THOUSAND_MEN_PIN.get());
                output.accept(ModItems.SUN_SPHERE.get());
                output.accept(ModItems.BLAZE_REAP.get());
                output.accept(ModItems.CURSE_WARDING_BOX.get());
                output.accept(ModItems.GHOST_SEEK.get());
                output.accept(ModItems.GENTLE_KNOCK.get());
                output.accept(ModItems.TOMORROW_SIGNAL.get());
                output.accept(ModItems.PRINCESS_BOSOM.get());
                output.accept(ModItems.MERMAID_BURP.get());
                output.accept(ModItems.FAR_CARESS.get());
                output.accept(ModItems.FRUITFUL_ORB.get());
                output.accept(ModItems.NIL_FOUNT.get());
                output.accept(ModItems.UNHEARD_BELL.get());
                output.accept(ModItems.FORGETTER.get());
                output.accept(ModItems.GOLD_SHAKER.get());
                output.accept(ModItems.FOG_WEAVE.get());
                output.accept(ModItems.MYTHOGRAPHER.get());
                output.accept(ModItems.GRIM_REAPER.get());
                output.accept(ModItems.THIRD_WORKS.get());
                output.accept(ModItems.GANGWAY.get());
                output.accept(ModItems.SPARAGMOS.get());
                output.accept(ModItems.STAR_THREAD.get());
                output.accept(ModItems.ROCK_TOP.get());
                output.accept(ModItems.COLD_FANTOCCINI.get());
                output.accept(ModItems.SHINY_SWARM.get());
                output.accept(ModItems.HARD_SCRUB.get());
                output.accept(ModItems.CANOPY_UNTO_DAWN.get());
                output.accept(ModItems.AIR_DUMPLING.get());
                output.accept(ModItems.PRISM_LENS.get());
                output.accept(ModItems.ECHOING_EGG.get());
                output.accept(ModItems.APSENTI.get());
                output.accept(ModItems.GOREBAG.get());
                output.accept(ModItems.ORIGIN_GUIDING_LIGHT.get());
                output.accept(ModItems.MUSCLE_DRESS.get());
                output.accept(ModItems.POPPLE_GUN.get());
                // An item that is registered in ModItems but has no accept call above still exists
                // in the game, but it does not show in this tab.
                output.accept(ModItems.CRADLE_OF_GREED.get());
            })
            .build());

    /**
     * Must be called with the mod event bus while the mod is being constructed; until the tab is
     * registered, ABYSS is unbound and its get() fails.
     */
    public static void register(IEventBus eventBus) {
        TABS.register(eventBus);
    }
}

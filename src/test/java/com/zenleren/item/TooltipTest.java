/*
 * Reads the English tooltip lines of several items and compares them whole and in order: the
 * starter whistle, a relic's grade and depth, fragment and pin instructions, the special grade
 * labels, the bow's extra line and each whistle rank's permitted layer. A mismatch in any line,
 * including its position, fails the list comparison.
 */
package com.zenleren.item;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import com.zenleren.TestGame;
import com.zenleren.registry.ModItems;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TooltipTest {
    private ServerPlayer player;

    @BeforeEach
    void setUp() {
        player = TestGame.joinAbyss(TestGame.boot(), "Rim Walker");
    }

    /** The lines the game would show under the stack's name, in English. */
    private static List<String> tooltip(ItemStack stack) {
        List<Component> lines = new ArrayList<>();
        stack.getItem().appendHoverText(stack, Item.TooltipContext.EMPTY, lines, TooltipFlag.NORMAL);
        return lines.stream().map(Component::getString).toList();
    }

    /**
     * Wraps the item in a fresh one-item stack when the tooltip is not tied to a particular stack.
     */
    private static List<String> tooltip(Item item) {
        return tooltip(new ItemStack(item));
    }

    @Test
    void tooltipsOfWhistlesRelicsFragmentsAndPins() {
        // the Red Whistle first login gave
        assertEquals(List.of("Rank: Red Whistle", "Permitted down to layer 1"), tooltip(player.getInventory().getItem(0)));
        // Apsenti's code 14 in the relic table shows here as grade 1 and layer 4.
        assertEquals(List.of("Grade: 1", "Found from layer 4",
                "Use to slip from the notice of nearby monsters in the Abyss for a while."), tooltip(ModItems.APSENTI.get()));
        assertEquals(List.of("A shard of a delver's whistle.",
                "Use in the Abyss to forge the next whistle: 3 fragments, or 5 for a White Whistle.",
                "Fragments are taken from anywhere in your inventory."), tooltip(ModItems.WHISTLE_FRAGMENT.get()));
        assertEquals(List.of("A shard that still hums with a relic's power.",
                "In the Abyss, 4 fragments resonate into a relic.",
                "Use with a damaged relic in the other hand to repair 48 points."), tooltip(ModItems.RELIC_FRAGMENT.get()));
        assertEquals(List.of("Use in the Abyss to install it; installed pins grant strength but make you hungrier.",
                "Up to 3 pins can be installed."), tooltip(ModItems.THOUSAND_MEN_PIN.get()));
    }

    @Test
    void gradeLabelsBowAmmoAndWhistleDepths() {
        // grade 0 reads Special, 99 Unknown; a relic bow adds the ammo line before its own
        assertEquals(List.of("Grade: Special", "Found from layer 5", "A thread that pulls its holder to where it is anchored.",
                "Sneak and use to anchor it on a block; use to reel yourself to the anchor."), tooltip(ModItems.STAR_THREAD.get()));
        assertEquals(List.of("Grade: Unknown", "Found from layer 4", "Shoots arrows from your inventory.",
                "Fires a glowing, always critical arrow."), tooltip(ModItems.GANGWAY.get()));
        // each rank's permitted depth: 1, 2, 3, 5, 7
        assertEquals(List.of("Rank: Blue Whistle", "Permitted down to layer 2", "Rank: Moon Whistle", "Permitted down to layer 3",
                "Rank: Black Whistle", "Permitted down to layer 5", "Rank: White Whistle", "Permitted down to layer 7"),
                List.of(ModItems.BLUE_WHISTLE, ModItems.MOON_WHISTLE, ModItems.BLACK_WHISTLE, ModItems.WHITE_WHISTLE).stream()
                        .flatMap(whistle -> tooltip(whistle.get()).stream()).toList());
    }
}

/*
 * Tests forging whistles from whistle fragments: the highest whistle carried picks the next rank,
 * the cost is 3 fragments or 5 for a White Whistle, fragments are counted over the whole inventory
 * and taken from the lowest slots first, a full inventory drops the result at the player, and use
 * outside the Abyss is refused. The use helper works with the off-hand stack while the starter Red
 * Whistle stays in slot 0. Ticks between successful uses let the cooldown lapse.
 */
package com.zenleren.item;

import static org.junit.jupiter.api.Assertions.*;

import com.zenleren.TestGame;
import com.zenleren.registry.ModItems;
import java.util.Set;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.*;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.*;

class WhistleFragmentItemTest {
    private MinecraftServer server;
    private ServerPlayer player;
    private Inventory inventory;

    @BeforeEach
    void start() {
        server = TestGame.boot();
        player = TestGame.joinAbyss(server, "Forger");
        inventory = player.getInventory();
    }

    private static ItemStack fragments(int count) {
        return new ItemStack(ModItems.WHISTLE_FRAGMENT.get(), count);
    }

    // the off hand's fragments; the starter Red Whistle stays in the main hand
    private InteractionResult use() {
        return player.gameMode.useItem(player, player.level(), player.getOffhandItem(), InteractionHand.OFF_HAND);
    }

    private String lastMessage() {
        return TestGame.messages(player).get(TestGame.messages(player).size() - 1);
    }

    /** Job 19: three fragments held in the selected hotbar slot and a Red Whistle forge a Blue Whistle. */
    @Test
    void forgesTheNextRank() {
        // Selecting slot 1 puts the fragments in the main hand, unlike the off-hand use the other
        // tests take.
        inventory.selected = 1;
        inventory.setItem(1, fragments(3));
        assertEquals(InteractionResult.CONSUME,
                player.gameMode.useItem(player, player.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND));
        assertEquals("The fragments fuse into a Blue Whistle.", lastMessage());
        // TestGame.count totals a registered item over the player's inventory, so the forged
        // whistle may sit in any slot.
        assertEquals(0, TestGame.count(player, ModItems.WHISTLE_FRAGMENT));
        assertEquals(1, TestGame.count(player, ModItems.BLUE_WHISTLE), "the forged whistle is in the inventory");
    }

    /** Costs 3 (5 for White), counted over all slots, taken from the lowest slots first; a shortfall spends nothing. */
    @Test
    void fragmentCostsAndCounts() {
        inventory.setItem(Inventory.SLOT_OFFHAND, fragments(2));
        assertEquals(InteractionResult.FAIL, use());
        assertEquals("You have 2 of 3 fragments needed for a Blue Whistle.", lastMessage());
        // Two fragments against a cost of 3 fail and keep both.
        assertEquals(2, TestGame.count(player, ModItems.WHISTLE_FRAGMENT));
        // a failure sets no cooldown
        assertFalse(player.getCooldowns().isOnCooldown(ModItems.WHISTLE_FRAGMENT.get()));

        inventory.setItem(5, fragments(4));
        assertEquals(InteractionResult.CONSUME, use());
        // Slot 5 adds 4 for 6 in all; it drops to 1 while the off hand keeps 2, so slot 5 is spent
        // before the off-hand slot.
        assertEquals(1, inventory.getItem(5).getCount());
        assertEquals(2, player.getOffhandItem().getCount());
        assertEquals(1, TestGame.count(player, ModItems.BLUE_WHISTLE));
        // An immediate second use returns PASS, the cooldown set by the success.
        assertEquals(InteractionResult.PASS, use());

        inventory.setItem(7, new ItemStack(ModItems.BLACK_WHISTLE.get()));
        inventory.setItem(5, fragments(2));
        TestGame.tick(server, 10);
        // A Black Whistle in slot 7 makes White the next rank at a cost of 5, while 2 in slot 5
        // plus 2 in the off hand give only 4.
        assertEquals(InteractionResult.FAIL, use());
        assertEquals("You have 4 of 5 fragments needed for a White Whistle.", lastMessage());
        inventory.setItem(6, fragments(1));
        assertEquals(InteractionResult.CONSUME, use());
        assertEquals("The fragments fuse into a White Whistle.", lastMessage());
        // The extra one in slot 6 makes 5, and all of them are spent.
        assertEquals(0, TestGame.count(player, ModItems.WHISTLE_FRAGMENT));
    }

    /** With every slot taken and fragments left over, the forged whistle is dropped at the player. */
    @Test
    void aFullInventoryDropsTheForgedWhistle() {
        // Slots 1 to 35 get full torch stacks and slot 0 keeps the starter whistle, so no slot is
        // free once 2 fragments stay in the off hand.
        for (int slot = 1; slot < 36; slot++) inventory.setItem(slot, new ItemStack(Items.TORCH, 64));
        inventory.setItem(Inventory.SLOT_OFFHAND, fragments(5));
        assertEquals(InteractionResult.CONSUME, use());
        assertEquals(2, TestGame.count(player, ModItems.WHISTLE_FRAGMENT));
        // Looks for a dropped Blue Whistle within 2 blocks of the player.
        assertEquals(1, player.level().getEntitiesOfClass(ItemEntity.class,
                player.getBoundingBox().inflate(2), e -> e.getItem().is(ModItems.BLUE_WHISTLE.get())).size());
    }

    /** No whistle gives Red, the highest whistle carried decides the next, White is the last; only in the Abyss. */
    @Test
    void rankOrderAndTheAbyssOnly() {
        inventory.setItem(0, ItemStack.EMPTY);
        inventory.setItem(Inventory.SLOT_OFFHAND, fragments(16));
        assertEquals(InteractionResult.CONSUME, use());
        assertEquals("The fragments fuse into a Red Whistle.", lastMessage());
        // With slot 0 cleared no whistle is held, so the forge gives a Red Whistle for 3, leaving
        // 13.
        assertEquals(13, TestGame.count(player, ModItems.WHISTLE_FRAGMENT));

        inventory.setItem(0, new ItemStack(ModItems.MOON_WHISTLE.get()));
        TestGame.tick(server, 10);
        assertEquals(InteractionResult.CONSUME, use());
        // A Moon Whistle in slot 0 next to the new Red one gives Black, so the highest rank
        // decides; 3 more are spent, leaving 10.
        assertEquals("The fragments fuse into a Black Whistle.", lastMessage());

        inventory.setItem(20, new ItemStack(ModItems.WHITE_WHISTLE.get()));
        TestGame.tick(server, 10);
        assertEquals(InteractionResult.FAIL, use());
        assertEquals("You already hold the highest whistle.", lastMessage());
        // A White Whistle leaves no higher rank, and the refusal spends nothing.
        assertEquals(10, TestGame.count(player, ModItems.WHISTLE_FRAGMENT));

        inventory.setItem(20, ItemStack.EMPTY);
        player.teleportTo(server.overworld(), 0.5, 64, 0.5, Set.of(), 0, 0);
        assertEquals(InteractionResult.FAIL, use());
        // The overworld refusal comes after the White Whistle is removed, so the only thing left
        // to refuse it is the place.
        assertEquals("The fragments stay silent outside the Abyss.", lastMessage());
    }
}

/*
 * Tests the Forgetter item, held in hotbar slot 0, as it stores and returns the off-hand stack or,
 * with nothing to store, grants protection. Each use goes through the server game mode, so
 * results, chat lines, effects and durability come from the normal use path. Ticks between uses
 * let a blocked use become possible again; after protection that takes 80 ticks. The tests cover a
 * whole-stack round trip, protection, and returning into a full or partly full inventory, where
 * whatever does not fit stays stored.
 */
package com.zenleren.item;

import static org.junit.jupiter.api.Assertions.*;

import com.zenleren.TestGame;
import com.zenleren.registry.ModItems;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.*;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.*;

class ForgetterItemTest {
    private MinecraftServer server;
    private ServerPlayer player;
    private Inventory inventory;
    private ItemStack forgetter;

    @BeforeEach
    void start() {
        server = TestGame.boot();
        player = TestGame.joinAbyss(server, "Keeper");
        inventory = player.getInventory();
        // The test keeps this stack reference and reads durability from it, since the item changes
        // the stack in place.
        forgetter = new ItemStack(ModItems.FORGETTER.get());
        inventory.setItem(0, forgetter);
    }

    private InteractionResult use() {
        // Uses the main-hand item, the Forgetter in slot 0, and returns the game mode's result.
        return player.gameMode.useItem(player, player.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND);
    }

    private String lastMessage() {
        // The newest chat line is the Forgetter's reply to the last use.
        return TestGame.messages(player).get(TestGame.messages(player).size() - 1);
    }

    /** Job 22: the off-hand stack is stored in the Forgetter and given back whole. */
    @Test
    void storesAndGivesBackTheOffHandStack() {
        inventory.setItem(Inventory.SLOT_OFFHAND, new ItemStack(Items.BREAD, 5));
        // Storing consumes the use and empties the off hand.
        assertEquals(InteractionResult.CONSUME, use());
        assertEquals("The Forgetter takes your off-hand item.", lastMessage());
        assertTrue(player.getOffhandItem().isEmpty());

        // 12 ticks pass before the next use so the give-back is not blocked.
        TestGame.tick(server, 12);
        assertEquals(InteractionResult.CONSUME, use());
        assertEquals("The Forgetter gives back what it kept.", lastMessage());
        assertTrue(player.getOffhandItem().is(Items.BREAD));
        // The whole stack of 5 returns at once.
        assertEquals(5, player.getOffhandItem().getCount());
    }

    /** With nothing to store (empty off hand, or another Forgetter) it protects for 1 durability and 80 ticks. */
    @Test
    void protectsWhenNothingToStore() {
        assertEquals(InteractionResult.CONSUME, use());
        assertEquals("The Forgetter wraps you in protection.", lastMessage());
        // Protection is Resistance IV for 120 ticks with Slowness V, Fire Resistance and Water
        // Breathing.
        assertEquals(3, player.getEffect(MobEffects.DAMAGE_RESISTANCE).getAmplifier());
        assertEquals(120, player.getEffect(MobEffects.DAMAGE_RESISTANCE).getDuration());
        assertEquals(4, player.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
        assertTrue(player.hasEffect(MobEffects.FIRE_RESISTANCE));
        assertTrue(player.hasEffect(MobEffects.WATER_BREATHING));
        // Each protection costs 1 durability.
        assertEquals(1, forgetter.getDamageValue());
        TestGame.tick(server, 79);
        // 79 ticks after protecting, another use passes; the next tick ends the 80-tick wait.
        assertEquals(InteractionResult.PASS, use());
        TestGame.tick(server, 1);

        ItemStack other = new ItemStack(ModItems.FORGETTER.get());
        inventory.setItem(Inventory.SLOT_OFFHAND, other);
        // Another Forgetter in the off hand is not stored: the use protects again, the off-hand
        // stack stays the same object and damage rises to 2.
        assertEquals(InteractionResult.CONSUME, use());
        assertSame(other, player.getOffhandItem());
        assertEquals(2, forgetter.getDamageValue());
    }

    /** Giving back with the off hand taken: into the inventory, or refused and kept when it is full. */
    @Test
    void givesBackIntoTheInventoryOrKeepsItWhenFull() {
        ItemStack sword = new ItemStack(Items.IRON_SWORD);
        // Damage 7 is set so the give-back can show that the stored stack keeps its damage.
        sword.setDamageValue(7);
        inventory.setItem(Inventory.SLOT_OFFHAND, sword);
        use();
        inventory.setItem(Inventory.SLOT_OFFHAND, new ItemStack(Items.TORCH, 3));
        // With torches in the off hand and slots 1 to 35 full of paper, the sword has nowhere to
        // go.
        for (int slot = 1; slot < Inventory.MAIN_SIZE; slot++) {
            inventory.setItem(slot, new ItemStack(Items.PAPER, 64));
        }
        TestGame.tick(server, 12);
        // A full inventory fails the use with a message, and the sword stays stored.
        assertEquals(InteractionResult.FAIL, use());
        assertEquals("Your inventory is full.", lastMessage());

        inventory.setItem(20, ItemStack.EMPTY);
        assertEquals(InteractionResult.CONSUME, use());
        assertEquals("The Forgetter gives back what it kept.", lastMessage());
        // Freeing slot 20 lets the sword go there with damage 7, while the torches in the off hand
        // are untouched.
        assertTrue(inventory.getItem(20).is(Items.IRON_SWORD));
        assertEquals(7, inventory.getItem(20).getDamageValue());
        assertEquals(3, player.getOffhandItem().getCount());
    }

    /** A stack the full inventory only partly takes: what fitted is moved, the rest stays stored. */
    @Test
    void keepsOnlyWhatThePartlyFullInventoryLeaves() {
        inventory.setItem(Inventory.SLOT_OFFHAND, new ItemStack(Items.EMERALD, 9));
        use();
        inventory.setItem(Inventory.SLOT_OFFHAND, new ItemStack(Items.BREAD));
        for (int slot = 1; slot < Inventory.MAIN_SIZE; slot++) {
            inventory.setItem(slot, new ItemStack(Items.PAPER, 64));
        }
        // 60 emeralds in slot 20 leave room for 4 of the 9 stored.
        inventory.setItem(20, new ItemStack(Items.EMERALD, 60));
        TestGame.tick(server, 12);
        assertEquals(InteractionResult.FAIL, use());
        assertEquals("Your inventory is full.", lastMessage());
        // Slot 20 fills to 64 and the use still fails, because 5 emeralds remain stored.
        assertEquals(64, inventory.getItem(20).getCount());

        inventory.setItem(21, ItemStack.EMPTY);
        assertEquals(InteractionResult.CONSUME, use());
        assertTrue(inventory.getItem(21).is(Items.EMERALD));
        // Freeing slot 21 lets the remaining 9 - 4 = 5 go there.
        assertEquals(5, inventory.getItem(21).getCount());
    }
}

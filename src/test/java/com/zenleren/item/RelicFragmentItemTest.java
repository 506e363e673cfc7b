/*
 * Exercises the relic fragment's two uses: repairing a damaged relic held in the other hand, and,
 * when there is nothing to repair, turning four fragments taken from anywhere in the inventory
 * into a layer-one relic. Helpers set damage, total fragments over every slot and read the last
 * chat line. TestGame.tick is called between uses so that a later use is not refused by the
 * cooldown of the one before.
 */
package com.zenleren.item;

import static org.junit.jupiter.api.Assertions.*;

import com.zenleren.TestGame;
import com.zenleren.registry.ModItems;
import java.util.List;
import java.util.Set;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.*;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import org.junit.jupiter.api.*;

class RelicFragmentItemTest {
    private MinecraftServer server;
    private ServerPlayer player;
    private Inventory inventory;

    @BeforeEach
    void start() {
        server = TestGame.boot();
        player = TestGame.joinAbyss(server, "Mender");
        inventory = player.getInventory();
    }

    /**
     * Sets the damage and hands back the same stack, so the test can keep a reference and read its
     * damage after the use.
     */
    private static ItemStack damaged(ItemStack stack, int damage) {
        stack.setDamageValue(damage);
        return stack;
    }

    private InteractionResult use(InteractionHand hand) {
        return player.gameMode.useItem(player, player.level(), player.getItemInHand(hand), hand);
    }

    private static ItemStack fragments(int count) {
        return new ItemStack(ModItems.RELIC_FRAGMENT.get(), count);
    }

    /**
     * Loops over the full container size, so armour and off-hand slots are counted as well as the
     * main grid.
     */
    private int fragments() {
        int total = 0;
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            total += stack.is(ModItems.RELIC_FRAGMENT.get()) ? stack.getCount() : 0;
        }
        return total;
    }

    private String lastMessage() {
        return TestGame.messages(player).get(TestGame.messages(player).size() - 1);
    }

    /** Job 20: a fragment repairs the relic in the other hand; four resonate into a layer-1 relic. */
    @Test
    void repairsOrResonates() {
        // At 100 damage one fragment repairs 48, leaving 52.
        ItemStack relic = damaged(new ItemStack(ModItems.FORGETTER.get()), 100);
        inventory.setItem(0, fragments(5));
        inventory.setItem(Inventory.SLOT_OFFHAND, relic);
        assertEquals(InteractionResult.CONSUME, use(InteractionHand.MAIN_HAND));
        assertEquals(52, relic.getDamageValue());
        assertEquals(4, player.getMainHandItem().getCount());
        assertEquals("Relic repaired by 48 points.", lastMessage());

        inventory.setItem(Inventory.SLOT_OFFHAND, ItemStack.EMPTY);
        TestGame.tick(server, 8);
        // With the off hand empty there is nothing to repair, so the 4 remaining fragments
        // resonate and none are left.
        assertEquals(InteractionResult.CONSUME, use(InteractionHand.MAIN_HAND));
        assertEquals(0, fragments());
        String message = lastMessage();
        // the relic must be somewhere in the inventory
        List<Class<?>> layerOnePool = List.of(ScaleUmbrellaItem.class, GhostSeekItem.class, GentleKnockItem.class,
                RockTopItem.class, StarCompassItem.class, AirDumplingItem.class);
        ItemStack reward = ItemStack.EMPTY;
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            // Keeps the last slot whose item class is in the layer-one pool; if none matches,
            // reward stays empty and the next assert fails.
            reward = layerOnePool.contains(inventory.getItem(slot).getItem().getClass()) ? inventory.getItem(slot) : reward;
        }
        assertFalse(reward.isEmpty(), "no relic in the inventory after: " + message);
        // The message must name the relic actually handed over, so it is compared against that
        // stack's hover name.
        assertEquals("The fragments resonate and become: " + reward.getHoverName().getString(), message);
    }

    /** Repair takes up to 48 (not below 0), works from either hand and outside the Abyss; creative pays nothing. */
    @Test
    void repairBranch() {
        // Moved to the overworld to show repair works outside the Abyss, unlike resonance.
        player.teleportTo(server.overworld(), 0.5, 64, 0.5, Set.of(), 0, 0);
        ItemStack bow = damaged(new ItemStack(ModItems.GANGWAY.get()), 30);
        inventory.setItem(0, bow);
        inventory.setItem(Inventory.SLOT_OFFHAND, fragments(2));
        // The bow sits in slot 0, which is the main hand, so using the off-hand fragments repairs
        // it; 30 damage is cut only to 0 and reported as 30.
        assertEquals(InteractionResult.CONSUME, use(InteractionHand.OFF_HAND));
        assertEquals(0, bow.getDamageValue());
        assertEquals("Relic repaired by 30 points.", lastMessage());

        ItemStack umbrella = damaged(new ItemStack(ModItems.SCALE_UMBRELLA.get()), 500);
        inventory.setItem(0, umbrella);
        player.setGameMode(GameType.CREATIVE);
        TestGame.tick(server, 8);
        assertEquals(InteractionResult.CONSUME, use(InteractionHand.OFF_HAND));
        // In creative, 500 drops by 48 to 452, yet the off-hand count stays at the 1 left by the
        // first repair.
        assertEquals(452, umbrella.getDamageValue());
        assertEquals(1, player.getOffhandItem().getCount());
    }

    /** No repair (damaged non-relic, undamaged relic): resonance takes 4 from all slots, in the Abyss only. */
    @Test
    void resonanceBranch() {
        ItemStack sword = damaged(new ItemStack(Items.IRON_SWORD), 40);
        inventory.setItem(0, fragments(2));
        inventory.setItem(Inventory.SLOT_OFFHAND, sword);
        // A damaged iron sword is not a relic, so the use falls through to resonance and fails on
        // 2 of 4 fragments without touching sword or stack.
        assertEquals(InteractionResult.FAIL, use(InteractionHand.MAIN_HAND));
        assertEquals("You have 2 of the 4 relic fragments needed to resonate.", lastMessage());
        assertEquals(40, sword.getDamageValue());
        assertEquals(2, player.getMainHandItem().getCount());

        inventory.setItem(Inventory.SLOT_OFFHAND, new ItemStack(ModItems.GANGWAY.get()));
        inventory.setItem(9, fragments(3));
        // An undamaged relic also skips repair; 2 in slot 0 plus 3 in slot 9 make 5, and only 1
        // remains in slot 9, so slot 0 was drained first.
        assertEquals(InteractionResult.CONSUME, use(InteractionHand.MAIN_HAND));
        assertEquals(1, inventory.getItem(9).getCount());

        TestGame.tick(server, 10);
        // Selecting slot 9 puts the last fragment in the main hand for the overworld check.
        inventory.selected = 9;
        player.teleportTo(server.overworld(), 0.5, 64, 0.5, Set.of(), 0, 0);
        assertEquals(InteractionResult.FAIL, use(InteractionHand.MAIN_HAND));
        assertEquals("The relic fragments stay silent outside the Abyss.", lastMessage());
        // The refusal outside the Abyss spends nothing.
        assertEquals(1, inventory.getItem(9).getCount());
    }
}

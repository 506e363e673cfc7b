// Stand-in for the game's class net.minecraft.world.entity.player.Inventory: a player's 36 slots, 4 armour slots and off hand.
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    public static final int MAIN_SIZE = 36;
    public static final int SLOT_OFFHAND = 40;
    private static final int SIZE = 41;

    public final Player player;
    private final ItemStack[] items = new ItemStack[SIZE];
    /** The selected hotbar slot, 0..8. */
    public int selected;

    public Inventory(Player player) {
        this.player = player;
        Arrays.fill(items, ItemStack.EMPTY);
    }

    public int getContainerSize() {
        return SIZE;
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public void setItem(int slot, ItemStack stack) {
        items[slot] = stack;
    }

    public ItemStack getSelected() {
        return items[selected];
    }

    /**
     * Takes what it can of stack (whose count drops accordingly): first onto matching stacks with room
     * (the selected slot, the off hand, then the 36 slots in order), then into empty slots of the 36.
     * False when not all of it fit.
     */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        int[] mergeOrder = new int[MAIN_SIZE + 2];
        mergeOrder[0] = selected;
        mergeOrder[1] = SLOT_OFFHAND;
        for (int slot = 0; slot < MAIN_SIZE; slot++) {
            mergeOrder[slot + 2] = slot;
        }
        for (int slot : mergeOrder) {
            ItemStack existing = items[slot];
            if (!existing.isEmpty() && ItemStack.isSameItemSameComponents(existing, stack) && existing.getCount() < existing.getMaxStackSize()) {
                int moved = Math.min(stack.getCount(), existing.getMaxStackSize() - existing.getCount());
                existing.grow(moved);
                stack.shrink(moved);
                if (stack.isEmpty()) {
                    return true;
                }
            }
        }
        for (int slot = 0; slot < MAIN_SIZE; slot++) {
            if (items[slot].isEmpty()) {
                int moved = Math.min(stack.getCount(), stack.getMaxStackSize());
                items[slot] = stack.copyWithCount(moved);
                stack.shrink(moved);
                if (stack.isEmpty()) {
                    return true;
                }
            }
        }
        return false;
    }
}

/*
 * Forges the next whistle rank from fragments, only on the server and only in the Abyss. It reads
 * the player's best whistle from WhistleItem.highestRank, picks the next rank (RED when the player
 * has none), and checks the fragment total across the inventory against that rank's cost. Only
 * after that check does it remove fragments slot by slot and hand over the new whistle. Climbing
 * from nothing to WHITE costs 3 × 4 + 5 = 17 fragments in total.
 */
package com.zenleren.item;

import com.zenleren.ZenleRen;
import com.zenleren.registry.ModItems;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class WhistleFragmentItem extends Item {
    private static final int STANDARD_COST = 3;
    private static final int WHITE_COST = 5;

    public WhistleFragmentItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        if (!level.isClientSide()) {
            if (!ZenleRen.ABYSS_DIMENSION.equals(level.dimension())) {
                player.displayClientMessage(Component.translatable("message.zenleren.fragment_dormant"), true);
                return InteractionResultHolder.fail(held);
            }
            WhistleItem.Rank current = WhistleItem.highestRank(player);
            // A null current rank means the player holds no whistle, so forging starts at RED. A
            // null next rank means WHITE is already held.
            WhistleItem.Rank next = current == null ? WhistleItem.Rank.RED : nextRank(current);
            if (next == null) {
                player.displayClientMessage(Component.translatable("message.zenleren.whistle_max"), true);
                return InteractionResultHolder.fail(held);
            }
            int cost = next == WhistleItem.Rank.WHITE ? WHITE_COST : STANDARD_COST;
            int available = countFragments(player);
            if (available < cost) {
                // Tells the player how many fragments they have, how many are needed, and which
                // rank is the goal.
                player.displayClientMessage(Component.translatable("message.zenleren.fragments_progress",
                    available, cost, Component.translatable("whistle.zenleren." + next.id())), true);
                return InteractionResultHolder.fail(held);
            }
            // Consuming only after the count check means consumeFragments is never asked for more
            // than is present.
            consumeFragments(player, cost);
            // The switch expression has no default, so adding a Rank constant without a case here
            // stops the code from compiling.
            Item item = switch (next) {
                case RED -> ModItems.RED_WHISTLE.get();
                case BLUE -> ModItems.BLUE_WHISTLE.get();
                case MOON -> ModItems.MOON_WHISTLE.get();
                case BLACK -> ModItems.BLACK_WHISTLE.get();
                case WHITE -> ModItems.WHITE_WHISTLE.get();
            };
            ItemStack whistle = new ItemStack(item);
            // If the inventory cannot take the whistle, it is dropped at the player instead.
            if (!player.addItem(whistle)) {
                player.drop(whistle, false);
            }
            // The pitch rises 0.12 per tier, from 1.0 for RED up to 1.48 for WHITE. The forged
            // message goes to chat, not the action bar, because overlay is false.
            level.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.9F, 1.0F + next.tier() * 0.12F);
            player.displayClientMessage(Component.translatable("message.zenleren.whistle_forged", Component.translatable("whistle.zenleren." + next.id())), false);
        }
        // The client reaches this line on every use, but the server only reaches it after a
        // successful forge, because every server failure returns early.
        player.getCooldowns().addCooldown(this, 10);
        // Returns what the hand holds now: the spent fragments' slot may hold the new whistle.
        return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide());
    }

    /**
     * Maps each rank to the one after it in tier order; WHITE has no successor and maps to null.
     */
    private static WhistleItem.Rank nextRank(WhistleItem.Rank rank) {
        return switch (rank) {
            case RED -> WhistleItem.Rank.BLUE;
            case BLUE -> WhistleItem.Rank.MOON;
            case MOON -> WhistleItem.Rank.BLACK;
            case BLACK -> WhistleItem.Rank.WHITE;
            case WHITE -> null;
        };
    }

    /**
     * Adds up fragment counts over every slot the inventory container reports.
     */
    private static int countFragments(Player player) {
        int total = 0;
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (stack.is(ModItems.WHISTLE_FRAGMENT.get())) total += stack.getCount();
        }
        return total;
    }

    private static void consumeFragments(Player player, int amount) {
        // Takes from the lowest slots first and stops once the requested amount is met. For
        // example, with 2 in slot 0 and 4 in slot 5, a cost of 3 empties slot 0 and leaves 3 in
        // slot 5.
        for (int slot = 0; slot < player.getInventory().getContainerSize() && amount > 0; slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (stack.is(ModItems.WHISTLE_FRAGMENT.get())) {
                int taken = Math.min(amount, stack.getCount());
                stack.shrink(taken);
                amount -= taken;
            }
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.zenleren.whistle_fragment"));
        tooltip.add(Component.translatable("tooltip.zenleren.whistle_fragment_cost"));
        appendNote(tooltip);
    }

    /**
     * Adds the note line.
     */
    private static void appendNote(List<Component> tooltip) {
        tooltip.add(Component.translatable("tooltip.zenleren.whistle_fragment_note"));
    }
}

/*
 * Consumable fragment with two uses, chosen on the server. If the other hand holds a damaged
 * relic, relic bow or scale umbrella, one fragment restores up to 48 durability. Otherwise, inside
 * the abyss, four fragments gathered from anywhere in the inventory are spent to grant a random
 * relic from a pool that grows with the player's current layer. Outside the abyss, or with too few
 * fragments, use fails with a message and no cooldown.
 */
package com.zenleren.item;

import com.zenleren.ZenleRen;
import com.zenleren.gameplay.AbyssProgression;
import com.zenleren.registry.ModItems;

import java.util.ArrayList;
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

public class RelicFragmentItem extends Item {
    /**
     * Fragments spent per resonance, counted across the whole inventory rather than only the held
     * stack.
     */
    private static final int RESONANCE_COST = 4;
    /**
     * Damage points removed per repair; a relic with 30 damage drops to 0, and the message reports
     * 30.
     */
    private static final int REPAIR_AMOUNT = 48;

    public RelicFragmentItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack fragment = player.getItemInHand(hand);
        if (!level.isClientSide()) {
            // The repair target is whichever hand does not hold the fragment.
            ItemStack target = hand == InteractionHand.MAIN_HAND ? player.getOffhandItem() : player.getMainHandItem();
            if ((target.getItem() instanceof AbyssRelicItem
                    || target.getItem() instanceof AbyssRelicBowItem
                    || target.getItem() instanceof ScaleUmbrellaItem) && target.isDamaged() && target.getMaxDamage() > 0) {
                int oldDamage = target.getDamageValue();
                int newDamage = Math.max(0, oldDamage - REPAIR_AMOUNT);
                if (newDamage < oldDamage) {
                    target.setDamageValue(newDamage);
                    // Creative players keep the fragment.
                    if (!player.getAbilities().instabuild) {
                        fragment.shrink(1);
                    }
                    level.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 0.8F, 1.1F);
                    player.displayClientMessage(Component.translatable("message.zenleren.relic_repaired", oldDamage - newDamage), true);
                    player.getCooldowns().addCooldown(this, 8);
                    return InteractionResultHolder.sidedSuccess(fragment, false);
                }
            }
            // Repair works in any dimension; only resonance needs the abyss.
            if (!ZenleRen.ABYSS_DIMENSION.equals(level.dimension())) {
                player.displayClientMessage(Component.translatable("message.zenleren.relic_fragment_dormant"), true);
                return InteractionResultHolder.fail(fragment);
            }
            int available = count(player);
            if (available < RESONANCE_COST) {
                player.displayClientMessage(Component.translatable("message.zenleren.relic_fragments_progress", available, RESONANCE_COST), true);
                return InteractionResultHolder.fail(fragment);
            }
            consume(player, RESONANCE_COST);
            ItemStack reward = new ItemStack(selectArtifact(player, level.getRandom().nextFloat()));
            // Named before addItem, which empties the stack it takes.
            Component rewardName = reward.getHoverName();
            if (!player.addItem(reward)) {
                // A full inventory drops the relic at the player instead of losing it.
                player.drop(reward, false);
            }
            level.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 0.9F, 0.8F + level.getRandom().nextFloat() * 0.35F);
            player.displayClientMessage(Component.translatable("message.zenleren.relic_fragment_resonated", rewardName), false);
        }
        // The 10-tick cooldown follows both a successful resonance and the client-side call;
        // repair returns earlier with 8.
        player.getCooldowns().addCooldown(this, 10);
        // Returns what the hand holds now: the spent fragments' slot may hold the new relic.
        return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide());
    }

    /**
     * Builds the pool on each call: 6 base items, plus 5 from layer 2, 3 from layer 3, 8 from
     * layer 4, 7 from layer 5 and 4 from layer 6, giving 6, 11, 14, 22, 29 and 33 items. Each
     * entry has the same chance, and a layer index below 2 gets only the base pool.
     */
    private static Item selectArtifact(Player player, float roll) {
        int layer = AbyssProgression.layerIndex(AbyssProgression.currentLayer(player));
        List<Item> pool = new ArrayList<>();
        pool.add(ModItems.SCALE_UMBRELLA.get());
        pool.add(ModItems.GHOST_SEEK.get());
        pool.add(ModItems.GENTLE_KNOCK.get());
        pool.add(ModItems.ROCK_TOP.get());
        pool.add(ModItems.STAR_COMPASS.get());
        pool.add(ModItems.AIR_DUMPLING.get());
        if (layer >= 2) {
            pool.add(ModItems.TOMORROW_SIGNAL.get());
            pool.add(ModItems.GOLD_SHAKER.get());
            pool.add(ModItems.FORGETTER.get());
            pool.add(ModItems.PRISM_LENS.get());
            pool.add(ModItems.ECHOING_EGG.get());
        }
        if (layer >= 3) {
            pool.add(ModItems.MERMAID_BURP.get());
            pool.add(ModItems.THIRD_WORKS.get());
            pool.add(ModItems.HARD_SCRUB.get());
        }
        if (layer >= 4) {
            pool.add(ModItems.BLAZE_REAP.get());
            pool.add(ModItems.CURSE_WARDING_BOX.get());
            pool.add(ModItems.GANGWAY.get());
            pool.add(ModItems.CANOPY_UNTO_DAWN.get());
            pool.add(ModItems.MYTHOGRAPHER.get());
            pool.add(ModItems.ORIGIN_GUIDING_LIGHT.get());
            pool.add(ModItems.POPPLE_GUN.get());
            pool.add(ModItems.APSENTI.get());
        }
        if (layer >= 5) {
            pool.add(ModItems.FAR_CARESS.get());
            pool.add(ModItems.FRUITFUL_ORB.get());
            pool.add(ModItems.SPARAGMOS.get());
            pool.add(ModItems.SHINY_SWARM.get());
            pool.add(ModItems.STAR_THREAD.get());
            pool.add(ModItems.GOREBAG.get());
            pool.add(ModItems.MUSCLE_DRESS.get());
        }
        if (layer >= 6) {
            pool.add(ModItems.COLD_FANTOCCINI.get());
            pool.add(ModItems.UNHEARD_BELL.get());
            pool.add(ModItems.NIL_FOUNT.get());
            pool.add(ModItems.CRADLE_OF_GREED.get());
        }
        // Scales the roll to an index: at layer 4, with 22 items, a roll of 0.5 gives index 11;
        // the min keeps the index inside the pool.
        return pool.get(Math.min(pool.size() - 1, (int)(roll * pool.size())));
    }

    /**
     * Sums fragment counts over every inventory slot, which includes the armor and offhand slots
     * of the player inventory.
     */
    private static int count(Player player) {
        int total = 0;
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (stack.is(ModItems.RELIC_FRAGMENT.get())) {
                total += stack.getCount();
            }
        }
        return total;
    }

    /**
     * Shrinks fragment stacks in slot order until the amount is met, so stacks of 1 and 5 with a
     * cost of 4 lose 1 and then 3, leaving 2. It relies on count having confirmed there are
     * enough.
     */
    private static void consume(Player player, int amount) {
        for (int slot = 0; slot < player.getInventory().getContainerSize() && amount > 0; slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (stack.is(ModItems.RELIC_FRAGMENT.get())) {
                int taken = Math.min(amount, stack.getCount());
                stack.shrink(taken);
                amount -= taken;
            }
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // Unlike the relic items, this adds no superclass lines; the cost and repair constants
        // feed the tooltip, so it follows their values.
        tooltip.add(Component.translatable("tooltip.zenleren.relic_fragment"));
        tooltip.add(Component.translatable("tooltip.zenleren.relic_fragment_cost", RESONANCE_COST));
        tooltip.add(Component.translatable("tooltip.zenleren.relic_fragment_repair", REPAIR_AMOUNT));
    }
}

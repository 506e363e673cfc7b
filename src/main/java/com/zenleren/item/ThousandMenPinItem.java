/*
 * Installs pins into the player by consuming the held item, only on the server and only inside the
 * Abyss, up to MAX_PINS per player. The running count lives in the player's persistent data under
 * INSTALLED_PINS and goes up by one on each successful use.
 */
package com.zenleren.item;

import com.zenleren.ZenleRen;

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

/** Consumed pin cores. Each use inside the Abyss installs one pin in the player, up to MAX_PINS. */
public class ThousandMenPinItem extends Item {
    /**
     * Persistent-data key for the installed count; a missing key reads as 0.
     */
    public static final String INSTALLED_PINS = "zenleren.installed_pins";
    public static final int MAX_PINS = 3;

    public ThousandMenPinItem(Properties properties) {
        super(properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.zenleren.thousand_pin"));
        tooltip.add(Component.translatable("tooltip.zenleren.thousand_pin_limit", MAX_PINS));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The client skips every check and always reports success, so only the server decides
        // whether a pin is installed.
        if (!level.isClientSide()) {
            if (!level.dimension().equals(ZenleRen.ABYSS_DIMENSION)) {
                player.displayClientMessage(Component.translatable("message.zenleren.pin_dormant"), true);
                return InteractionResultHolder.fail(stack);
            }
            int installed = player.getPersistentData().getInt(INSTALLED_PINS);
            if (installed >= MAX_PINS) {
                player.displayClientMessage(Component.translatable("message.zenleren.pin_limit"), true);
                return InteractionResultHolder.fail(stack);
            }
            installed++;
            player.getPersistentData().putInt(INSTALLED_PINS, installed);
            // Players in creative mode (instabuild) keep the item, although the count still rises.
            if (!player.getAbilities().instabuild) {
                stack.shrink(1);
            }
            // Removes one food point but never goes below 1. For example, a food level of 5
            // becomes 4, and a level of 1 stays at 1.
            player.getFoodData().setFoodLevel(Math.max(1, player.getFoodData().getFoodLevel() - 1));
            // The pitch climbs 0.08 per installed pin: the first pin plays at 0.88 and the third
            // at 1.04.
            level.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.8F, 0.8F + installed * 0.08F);
            player.displayClientMessage(Component.translatable("message.zenleren.pin_installed", installed), true);
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }
}

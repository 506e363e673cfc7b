/*
 * Use on the server sets a boolean impact-buffer flag in the player's persistent data, shows a
 * message and costs one durability. The 200-tick cooldown is set on both sides.
 */
package com.zenleren.item;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Grade 2, minimum layer 1. Use sets an impact buffer that AbyssRelicHandler spends on the next
 * fall in the Abyss.
 */
public class PrincessBosomItem extends AbyssRelicItem {
    private static final String IMPACT_BUFFER = "zenleren.impact_buffer";
    /**
     * At 20 ticks a second this is 10 seconds, much shorter than the cooldowns of the countdown
     * relics.
     */
    private static final int COOLDOWN = 200;

    public PrincessBosomItem(Properties properties) {
        super(properties, 2, 1);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!level.isClientSide()) {
            // Setting a flag that is already true changes nothing, so several uses before a fall
            // still give a single buffer.
            player.getPersistentData().putBoolean(IMPACT_BUFFER, true);
            player.displayClientMessage(Component.translatable("message.zenleren.princess_bosom"), true);
            // The slot is chosen from the hand used, so the durability loss lands on the stack
            // actually held.
            stack.hurtAndBreak(1, player, hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
        }
        // This sits outside the server check so the client shows the cooldown too. Unlike the flag
        // and the durability loss, it is set on both sides.
        player.getCooldowns().addCooldown(this, COOLDOWN);
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        tooltip.add(Component.translatable("tooltip.zenleren.princess_bosom"));
    }
}

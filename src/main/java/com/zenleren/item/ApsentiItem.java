/*
 * Use on the server writes a 600-tick countdown into the player's persistent data, reports its
 * length in seconds and costs one durability. The 1200-tick cooldown is set on both sides.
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
 * Grade 1, minimum layer 4. Use starts a countdown during which AbyssArtifactHandler makes
 * monsters near the player in the Abyss lose their target.
 */
public class ApsentiItem extends AbyssRelicItem {
    private static final String APSENTI_TICKS = "zenleren.apsenti_ticks";
    /**
     * This is in ticks. At 20 ticks a second the message shows 600 / 20 = 30 seconds.
     */
    private static final int DURATION = 600;
    private static final int COOLDOWN = 1200;

    public ApsentiItem(Properties properties) {
        super(properties, 1, 4);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!level.isClientSide()) {
            // putInt replaces any countdown still running, so a repeated use restarts it at 600
            // rather than adding to it.
            player.getPersistentData().putInt(APSENTI_TICKS, DURATION);
            player.displayClientMessage(Component.translatable("message.zenleren.apsenti", DURATION / 20), true);
            // The slot is chosen from the hand used, so the durability loss lands on the stack
            // actually held.
            stack.hurtAndBreak(1, player, hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
        }
        // This sits outside the server check so the client also shows the 1200-tick cooldown,
        // which is twice the countdown.
        player.getCooldowns().addCooldown(this, COOLDOWN);
        // Returns success on the client and consume on the server.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        tooltip.add(Component.translatable("tooltip.zenleren.apsenti"));
    }
}

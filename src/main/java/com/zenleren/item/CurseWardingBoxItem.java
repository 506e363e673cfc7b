package com.zenleren.item;

import com.zenleren.events.AbyssCurseHandler;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Grade 1, minimum layer 4. Use arms one curse shield, which AbyssCurseHandler spends on the next
 * curse of ascent; the box is not used up. AbyssArtifactHandler spends the box itself to revive a
 * dying player.
 */
public class CurseWardingBoxItem extends AbyssRelicItem {
    private static final int COOLDOWN = 1200;

    public CurseWardingBoxItem(Properties properties) {
        super(properties, 1, 4);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!level.isClientSide()) {
            // One shield at most: the handler clears it on the first curse it blocks.
            player.getPersistentData().putInt(AbyssCurseHandler.CURSE_SHIELD, 1);
            player.displayClientMessage(Component.translatable("message.zenleren.curse_warding_box"), true);
        }
        player.getCooldowns().addCooldown(this, COOLDOWN);
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        tooltip.add(Component.translatable("tooltip.zenleren.curse_warding_box"));
    }
}

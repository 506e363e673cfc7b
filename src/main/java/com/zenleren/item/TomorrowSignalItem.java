package com.zenleren.item;

import com.zenleren.events.AbyssCurseHandler;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * Grade 2, minimum layer 2. While it is carried, AbyssRelicHandler shows the curse forecast every
 * 300 ticks in the Abyss.
 */
public class TomorrowSignalItem extends AbyssRelicItem {
    public TomorrowSignalItem(Properties properties) {
        super(properties, 2, 2);
    }

    /**
     * Scans every inventory slot, the off hand included.
     */
    public static boolean isPresent(Player player) {
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            if (player.getInventory().getItem(i).getItem() instanceof TomorrowSignalItem) {
                return true;
            }
        }
        return false;
    }

    /**
     * The blocks the player may still climb before the curse of ascent strikes, never below 0.
     * For example, on layer 3 (20 blocks) after climbing 6, it forecasts 14.
     */
    public static Component forecast(Player player) {
        int climbed = player.getPersistentData().getInt(AbyssCurseHandler.ASCENT_PROGRESS);
        int remaining = Math.max(0, AbyssCurseHandler.triggerDistanceForPlayer(player) - climbed);
        return Component.translatable("message.zenleren.tomorrow_signal_forecast", remaining);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        tooltip.add(Component.translatable("tooltip.zenleren.tomorrow_signal"));
    }
}

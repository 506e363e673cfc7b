/*
 * A grade 2 relic usable from layer 1. It has no behaviour of its own beyond a one-line translated
 * description in its tooltip.
 */
package com.zenleren.item;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/** Grade 2, minimum layer 1. */
public class AirDumplingItem extends AbyssRelicItem {
    public AirDumplingItem(Properties properties) {
        super(properties, 2, 1);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // The base lines are added first, so this item's description always comes last in the
        // tooltip.
        super.appendHoverText(stack, context, tooltip, flag);
        tooltip.add(Component.translatable("tooltip.zenleren.air_dumpling"));
    }
}

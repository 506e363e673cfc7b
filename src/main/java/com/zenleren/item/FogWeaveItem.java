package com.zenleren.item;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * Grade 2, minimum layer 1. AbyssRelicHandler softens falls in the Abyss while it is in the
 * off hand.
 */
public class FogWeaveItem extends AbyssRelicItem {
    public FogWeaveItem(Properties properties) {
        super(properties, 2, 1);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        tooltip.add(Component.translatable("tooltip.zenleren.fog_weave"));
    }
}

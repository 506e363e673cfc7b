/*
 * A grade 2 relic usable from layer 2. It adds nothing beyond one translated description line in
 * its tooltip.
 */
package com.zenleren.item;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/** Grade 2, minimum layer 2. */
public class GoldShakerItem extends AbyssRelicItem {
    public GoldShakerItem(Properties properties) {
        super(properties, 2, 2);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // The base class writes its lines before this one, so the description ends the tooltip.
        super.appendHoverText(stack, context, tooltip, flag);
        tooltip.add(Component.translatable("tooltip.zenleren.gold_shaker"));
    }
}

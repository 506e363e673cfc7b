/*
 * A grade 3 relic passed with minimum layer 1. It adds nothing beyond a one-line translated
 * description after the base tooltip lines.
 */
package com.zenleren.item;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/** Grade 3, minimum layer 1, the layer whose relic caches hold it. */
public class SunSphereItem extends AbyssRelicItem {
    public SunSphereItem(Properties properties) {
        super(properties, 3, 1);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // Calling the base first keeps the shared relic lines above this item's own description
        // line.
        super.appendHoverText(stack, context, tooltip, flag);
        tooltip.add(Component.translatable("tooltip.zenleren.sun_sphere"));
    }
}

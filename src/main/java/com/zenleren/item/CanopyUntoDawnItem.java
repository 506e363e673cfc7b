/*
 * A grade 1 relic usable from layer 4. It has no behaviour of its own here beyond one translated
 * tooltip line.
 */
package com.zenleren.item;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/** Grade 1, minimum layer 4. */
public class CanopyUntoDawnItem extends AbyssRelicItem {
    public CanopyUntoDawnItem(Properties properties) {
        super(properties, 1, 4);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // The base tooltip lines come first, so the description added below always ends the list.
        super.appendHoverText(stack, context, tooltip, flag);
        tooltip.add(Component.translatable("tooltip.zenleren.canopy_unto_dawn"));
    }
}

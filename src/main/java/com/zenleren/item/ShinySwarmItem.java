/*
 * A grade 2 relic usable from layer 5. It adds nothing beyond one translated description line in
 * its tooltip.
 */
package com.zenleren.item;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/** Grade 2, minimum layer 5. */
public class ShinySwarmItem extends AbyssRelicItem {
    public ShinySwarmItem(Properties properties) {
        super(properties, 2, 5);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // The base lines are added first, so this item's description always comes last in the
        // tooltip.
        super.appendHoverText(stack, context, tooltip, flag);
        tooltip.add(Component.translatable("tooltip.zenleren.shiny_swarm"));
    }
}

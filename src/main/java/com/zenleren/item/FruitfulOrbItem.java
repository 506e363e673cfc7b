/*
 * A grade 1 relic usable from layer 5. It adds nothing beyond a one-line translated description in
 * its tooltip.
 */
package com.zenleren.item;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/** Grade 1, minimum layer 5. */
public class FruitfulOrbItem extends AbyssRelicItem {
    public FruitfulOrbItem(Properties properties) {
        super(properties, 1, 5);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // The base tooltip lines come first, so the description added below always ends the list.
        super.appendHoverText(stack, context, tooltip, flag);
        tooltip.add(Component.translatable("tooltip.zenleren.fruitful_orb"));
    }
}

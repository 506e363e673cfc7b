/*
 * A grade 1 relic usable from layer 3. Its only code adds one translated description line to the
 * tooltip.
 */
package com.zenleren.item;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/** Grade 1, minimum layer 3. */
public class ThirdWorksItem extends AbyssRelicItem {
    public ThirdWorksItem(Properties properties) {
        super(properties, 1, 3);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // The base lines are added first, so this item's description always comes last in the
        // tooltip.
        super.appendHoverText(stack, context, tooltip, flag);
        tooltip.add(Component.translatable("tooltip.zenleren.third_works"));
    }
}

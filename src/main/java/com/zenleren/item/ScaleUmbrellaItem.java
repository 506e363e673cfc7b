/*
 * A plain Item rather than an AbyssRelicItem, so it carries no grade or minimum layer. Its code
 * only appends one translated description line to the tooltip.
 */
package com.zenleren.item;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/** Not a graded relic, but relic fragments repair it like one. */
public class ScaleUmbrellaItem extends Item {
    public ScaleUmbrellaItem(Properties properties) {
        super(properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // The vanilla tooltip lines come first, so this item's description follows them.
        super.appendHoverText(stack, context, tooltip, flag);
        tooltip.add(Component.translatable("tooltip.zenleren.scale_umbrella"));
    }
}

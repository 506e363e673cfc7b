/*
 * Base for the non-bow relic items. It holds a fixed grade and minimum layer set by each subclass,
 * offers a check for whether the player stands in the abyss dimension, and adds grade and depth
 * lines to the tooltip.
 */
package com.zenleren.item;

import com.zenleren.ZenleRen;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public abstract class AbyssRelicItem extends Item {
    private final int grade;
    private final int minLayer;

    protected AbyssRelicItem(Properties properties, int grade, int minLayer) {
        super(properties);
        this.grade = grade;
        this.minLayer = minLayer;
    }

    public int grade() {
        return grade;
    }

    public int minLayer() {
        return minLayer;
    }

    protected boolean isInAbyss(Player player) {
        // Compares the key of the player's current level with the mod's abyss dimension key.
        return ZenleRen.ABYSS_DIMENSION.equals(player.level().dimension());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        // Same grade rule as the bow base: 99 reads as unknown, zero or less as special, and
        // anything else prints as digits.
        Component grade = this.grade == 99 ? Component.translatable("tooltip.zenleren.relic_grade_unknown")
                : this.grade <= 0 ? Component.translatable("tooltip.zenleren.relic_grade_special")
                : Component.literal(Integer.toString(this.grade));
        tooltip.add(Component.translatable("tooltip.zenleren.relic_grade", grade));
        tooltip.add(Component.translatable("tooltip.zenleren.relic_depth", minLayer));
    }
}

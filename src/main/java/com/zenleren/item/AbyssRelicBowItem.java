/*
 * Base bow shared by the relic bows. Each subclass fixes a grade and a minimum layer through the
 * constructor, and the tooltip adds both, plus an ammo line, after the vanilla bow lines.
 * Subclasses build their own arrows and pass them through configureArrow to set damage, crit and
 * optional fire.
 */
package com.zenleren.item;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public abstract class AbyssRelicBowItem extends BowItem {
    private final int grade;
    private final int minLayer;

    protected AbyssRelicBowItem(Properties properties, int grade, int minLayer) {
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

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        // Grade 99 shows as unknown, zero or below shows as special, and any other grade prints as
        // its number; Gangway passes 99, so it reads as unknown.
        Component grade = this.grade == 99 ? Component.translatable("tooltip.zenleren.relic_grade_unknown")
                : this.grade <= 0 ? Component.translatable("tooltip.zenleren.relic_grade_special")
                : Component.literal(Integer.toString(this.grade));
        tooltip.add(Component.translatable("tooltip.zenleren.relic_grade", grade));
        tooltip.add(Component.translatable("tooltip.zenleren.relic_depth", minLayer));
        tooltip.add(Component.translatable("tooltip.zenleren.relic_bow_ammo"));
    }

    /**
     * Only arrows are changed, and other projectile types pass through untouched. Fire lasts 100
     * ticks, which is five seconds at 20 ticks per second.
     */
    protected static void configureArrow(Projectile projectile, double damage, boolean fire) {
        if (projectile instanceof AbstractArrow arrow) {
            arrow.setBaseDamage(damage);
            arrow.setCritArrow(true);
            if (fire) {
                arrow.setRemainingFireTicks(100);
            }
        }
    }
}

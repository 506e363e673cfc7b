/*
 * Relic bow of unknown grade (99), usable from layer 4. It fires spectral arrows with 8 base
 * damage in place of normal arrows, has a projectile range of 28, and adds its own tooltip line
 * after the shared ones.
 */
package com.zenleren.item;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.SpectralArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class GangwayItem extends AbyssRelicBowItem {
    public GangwayItem(Properties properties) {
        super(properties, 99, 4);
    }

    @Override
    protected Projectile createProjectile(Level level, LivingEntity shooter, ItemStack weapon, ItemStack ammo, boolean critical) {
        // A single-count copy of the ammo becomes the arrow's pickup stack; configureArrow then
        // sets 8 damage and crit, with no fire.
        SpectralArrow arrow = new SpectralArrow(level, shooter, ammo.copyWithCount(1), weapon);
        configureArrow(arrow, 8.0D, false);
        return arrow;
    }

    @Override
    public int getDefaultProjectileRange() {
        return 28;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        tooltip.add(Component.translatable("tooltip.zenleren.gangway"));
    }
}

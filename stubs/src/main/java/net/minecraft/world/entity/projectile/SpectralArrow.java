// Stand-in for the game's class net.minecraft.world.entity.projectile.SpectralArrow: the glowing arrow.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Hits give no glowing effect here, unlike the game.
 */
public class SpectralArrow extends AbstractArrow {
    public SpectralArrow(Level level, LivingEntity owner, ItemStack pickupItemStack, ItemStack firedFromWeapon) {
        super(EntityType.SPECTRAL_ARROW, level, owner, pickupItemStack, firedFromWeapon);
    }
}

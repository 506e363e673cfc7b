// Stand-in for the game's class net.minecraft.world.item.BowItem: charges, then shoots an arrow from the shooter's ammo.
package net.minecraft.world.item;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.SpectralArrow;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Enchantments are never read here, so power, flame, infinity and multishot have no effect, unlike
 * the game's bow.
 */
public class BowItem extends Item {
    public BowItem(Item.Properties properties) {
        super(properties);
    }

    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return 72000;
    }

    /** Charge after the given ticks of drawing: 0..1, full at 20 ticks. */
    public static float getPowerForTime(int ticks) {
        float seconds = ticks / 20.0F;
        float power = (seconds * seconds + seconds * 2.0F) / 3.0F;
        return Math.min(power, 1.0F);
    }

    public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        if (!(entity instanceof Player player)) {
            return;
        }
        ItemStack ammo = findAmmo(player);
        float power = getPowerForTime(getUseDuration(stack, entity) - timeLeft);
        if (ammo.isEmpty() || power < 0.1F) {
            return;
        }
        if (!level.isClientSide()) {
            ItemStack shot = player.getAbilities().instabuild ? ammo.copyWithCount(1) : ammo.split(1);
            Projectile projectile = createProjectile(level, player, stack, shot, power == 1.0F);
            Vec3 eye = player.getEyePosition();
            projectile.setPos(eye.x, eye.y - 0.1D, eye.z);
            // Exactly along the look, without the random spread the game's bow adds.
            projectile.setDeltaMovement(player.getLookAngle().scale(power * 3.0F));
            level.addFreshEntity(projectile);
            stack.hurtAndBreak(1, player, player.getOffhandItem() == stack ? EquipmentSlot.OFFHAND : EquipmentSlot.MAINHAND);
        }
        level.playSound(null, player.blockPosition(), SoundEvents.ARROW_SHOOT, SoundSource.PLAYERS, 1.0F,
                1.0F / (level.getRandom().nextFloat() * 0.4F + 1.2F) + power * 0.5F);
    }

    // Arrows held in a hand come first, then the inventory's; a creative player always has one.
    private static ItemStack findAmmo(Player player) {
        if (player.getOffhandItem().is(Items.ARROW)) {
            return player.getOffhandItem();
        }
        if (player.getMainHandItem().is(Items.ARROW)) {
            return player.getMainHandItem();
        }
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            // Only plain arrows count here; the game's bow also takes spectral and tipped arrows.
            if (stack.is(Items.ARROW)) {
                return stack;
            }
        }
        return player.getAbilities().instabuild ? new ItemStack(Items.ARROW) : ItemStack.EMPTY;
    }

    // The stand-in has no plain arrow entity; the spectral arrow is the arrow it can make.
    protected Projectile createProjectile(Level level, LivingEntity shooter, ItemStack weapon, ItemStack ammo, boolean isCrit) {
        AbstractArrow arrow = new SpectralArrow(level, shooter, ammo.copyWithCount(1), weapon);
        arrow.setCritArrow(isCrit);
        return arrow;
    }

    public int getDefaultProjectileRange() {
        return 15;
    }
}

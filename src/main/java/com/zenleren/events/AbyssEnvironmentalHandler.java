/*
 * Applies two hazards on the server to players in the Abyss dimension who are not in creative or
 * spectator mode. Each post-tick runs the water hazard before the free-fall hazard. Both keep
 * their counters in the player's persistent NBT under the keys below, so the state lasts between
 * ticks. A fall session starts when the player is airborne and moving down. It ends on landing on
 * the ground, on entering water, or while the player glides with elytra.
 */
package com.zenleren.events;

import com.zenleren.ZenleRen;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public final class AbyssEnvironmentalHandler {
    private static final String FALL_TICKS = "zenleren.abyss_fall_ticks";
    private static final String FALL_DISTANCE = "zenleren.abyss_fall_distance";
    private static final String FALL_LAST_Y = "zenleren.abyss_fall_last_y";
    private static final String FALL_ACTIVE = "zenleren.abyss_fall_active";
    private static final String FALL_DAMAGE_TICK = "zenleren.abyss_fall_damage_tick";
    /**
     * Holds the previous tick's water state, so only the tick that first enters water counts as a
     * water landing.
     */
    private static final String FALL_WATER_CONTACT = "zenleren.abyss_fall_water_contact";
    private static final String WATER_TICKS = "zenleren.abyss_water_ticks";
    private static final String WATER_DAMAGE_TICK = "zenleren.abyss_water_damage_tick";

    private static final int LONG_FALL_THRESHOLD_TICKS = 60;
    private static final int LONG_FALL_DAMAGE_INTERVAL = 20;
    private static final float LONG_FALL_DAMAGE = 6.0F;
    private static final int WATER_DAMAGE_INTERVAL = 10;
    private static final float WATER_DAMAGE = 1.5F;

    private AbyssEnvironmentalHandler() {
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (player.level().isClientSide()
                || !ZenleRen.ABYSS_DIMENSION.equals(player.level().dimension())
                || player.isCreative()
                || player.isSpectator()) {
            return;
        }

        applyWaterHazard(player);
        updateFreeFallHazard(player);
    }

    private static void applyWaterHazard(Player player) {
        CompoundTag data = player.getPersistentData();

        // Damage only starts after prolonged contact with water.
        if (!isTouchingAnyWater(player)) {
            // Leaving water clears both counters, so each new contact must again last 60 ticks
            // before it hurts.
            data.putInt(WATER_TICKS, 0);
            data.putInt(WATER_DAMAGE_TICK, 0);
            return;
        }

        // Capped at 1200 so the counter stays bounded; any value of 60 or more acts the same.
        int waterTicks = Math.min(1200, data.getInt(WATER_TICKS) + 1);
        data.putInt(WATER_TICKS, waterTicks);

        if (waterTicks < 60) {
            return;
        }

        // From fresh contact the damage timer is 0, so the first 1.5 damage lands on the 60th tick
        // in water. Setting the timer to 10 then gives 10 countdown ticks, so hits repeat every 11
        // ticks.
        int timer = data.getInt(WATER_DAMAGE_TICK);
        if (timer > 0) {
            data.putInt(WATER_DAMAGE_TICK, timer - 1);
            return;
        }

        player.hurt(player.level().damageSources().generic(), WATER_DAMAGE);
        data.putInt(WATER_DAMAGE_TICK, WATER_DAMAGE_INTERVAL);
    }

    private static void updateFreeFallHazard(Player player) {
        CompoundTag data = player.getPersistentData();
        boolean active = data.getBoolean(FALL_ACTIVE);
        double currentY = player.getY();
        boolean waterNow = isTouchingAnyWater(player);

        // Elytra gliding clears the session on every tick, so a glide never builds up fall time or
        // distance.
        if (player.isFallFlying()) {
            resetFallTracking(data);
            data.putBoolean(FALL_WATER_CONTACT, waterNow);
            return;
        }

        if (active) {
            // Accumulate descent distance and the number of ticks spent dropping.
            double previousY = data.getDouble(FALL_LAST_Y);
            // Rising gives a drop of zero, so a jump or knockback never lowers the stored
            // distance. Ticks without a drop also don't count toward the 60-tick threshold.
            double drop = Math.max(0.0D, previousY - currentY);
            if (drop > 0.0D) {
                data.putDouble(FALL_DISTANCE, data.getDouble(FALL_DISTANCE) + drop);
                data.putInt(FALL_TICKS, data.getInt(FALL_TICKS) + 1);
            }
            // Updated on every active tick, even when rising, so the next drop is measured from
            // the newest height.
            data.putDouble(FALL_LAST_Y, currentY);
        } else if (!player.onGround() && isDescending(player)) {
            data.putBoolean(FALL_ACTIVE, true);
            // The tick that starts a session counts as one, so the threshold is reached after 59
            // more descending ticks.
            data.putInt(FALL_TICKS, 1);
            data.putDouble(FALL_DISTANCE, 0.0D);
            data.putDouble(FALL_LAST_Y, currentY);
        }

        if (!data.getBoolean(FALL_ACTIVE)) {
            data.putBoolean(FALL_WATER_CONTACT, waterNow);
            return;
        }

        // Compared with the previous tick's flag, so staying in water across ticks does not apply
        // the landing damage again.
        boolean firstWaterContact = waterNow && !data.getBoolean(FALL_WATER_CONTACT);
        if (firstWaterContact) {
            // A water landing after a drop of at least three blocks applies the fall damage once.
            double distance = data.getDouble(FALL_DISTANCE);
            if (distance >= 3.0D) {
                player.causeFallDamage((float) distance, 1.0F, player.level().damageSources().fall());
            }
            resetFallTracking(data);
            data.putBoolean(FALL_WATER_CONTACT, true);
            // Clears the game's own fall distance so this water landing is not counted a second
            // time.
            player.resetFallDistance();
            return;
        }

        // Touching ground ends the session without damage from this handler.
        if (player.onGround()) {
            resetFallTracking(data);
            data.putBoolean(FALL_WATER_CONTACT, false);
            return;
        }

        int ticks = data.getInt(FALL_TICKS);
        if (ticks >= LONG_FALL_THRESHOLD_TICKS) {
            int damageTimer = data.getInt(FALL_DAMAGE_TICK);
            // Same countdown pattern as the water hazard: 6 damage on the first tick past the
            // threshold, then again every 21 ticks while the fall goes on.
            if (damageTimer > 0) {
                data.putInt(FALL_DAMAGE_TICK, damageTimer - 1);
            } else {
                player.hurt(player.level().damageSources().fall(), LONG_FALL_DAMAGE);
                data.putInt(FALL_DAMAGE_TICK, LONG_FALL_DAMAGE_INTERVAL);
            }
        }

        data.putBoolean(FALL_WATER_CONTACT, waterNow);
    }

    private static boolean isTouchingAnyWater(Player player) {
        if (player.isInWaterOrBubble()) {
            return true;
        }

        Level level = player.level();
        // The 0.03 margin also counts water just outside the hitbox. The loop checks every block
        // position the enlarged box overlaps and stops at the first water fluid it finds.
        AABB box = player.getBoundingBox().inflate(0.03D);
        BlockPos min = BlockPos.containing(box.minX, box.minY, box.minZ);
        BlockPos max = BlockPos.containing(box.maxX, box.maxY, box.maxZ);
        for (int x = min.getX(); x <= max.getX(); x++) {
            for (int y = min.getY(); y <= max.getY(); y++) {
                for (int z = min.getZ(); z <= max.getZ(); z++) {
                    FluidState fluid = level.getFluidState(new BlockPos(x, y, z));
                    if (fluid.is(FluidTags.WATER)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static boolean isDescending(Player player) {
        return player.getDeltaMovement().y < -0.02D;
    }

    /**
     * Leaves FALL_WATER_CONTACT untouched; each caller sets that flag itself afterwards.
     */
    private static void resetFallTracking(CompoundTag data) {
        data.putBoolean(FALL_ACTIVE, false);
        data.putInt(FALL_TICKS, 0);
        data.putInt(FALL_DAMAGE_TICK, 0);
        data.putDouble(FALL_DISTANCE, 0.0D);
        data.putDouble(FALL_LAST_Y, 0.0D);
    }
}

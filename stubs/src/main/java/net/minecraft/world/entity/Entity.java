// Stand-in for the game's class net.minecraft.world.entity.Entity: a thing in a level with position, box, motion and data.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final double STEP = 1.0E-3;

    private final EntityType<?> type;
    private Level level;
    protected final RandomSource random = RandomSource.create();
    private final CompoundTag persistentData = new CompoundTag();
    private double x;
    private double y;
    private double z;
    /** The height at the end of the last tick (or the last move/teleport), for fall distance. */
    private double yOld = Double.NaN;
    private float yRot;
    private float xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    protected float fallDistance;
    private boolean removed;
    private boolean shiftKeyDown;
    private boolean noGravity;
    private boolean invulnerable;
    private int remainingFireTicks;
    private int airSupply = getMaxAirSupply();
    private Component customName;
    private boolean customNameVisible;
    public int tickCount;
    public boolean hasImpulse;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    /** One game tick: ages, burns down fire, and tracks falling (landing deals fall damage, water clears it). */
    public void tick() {
        tickCount++;
        // Burning only counts down here; the game also hurts a burning entity at intervals.
        if (remainingFireTicks > 0) {
            remainingFireTicks--;
        }
        boolean grounded = onGround();
        // Fall distance comes from the drop in height since the last tick, whereas the game adds
        // it up while moving the entity.
        if (y < yOld && !grounded) {
            fallDistance += (float) (yOld - y);
        }
        if (isInWaterOrBubble()) {
            resetFallDistance();
        } else if (grounded && fallDistance > 0.0F) {
            causeFallDamage(fallDistance, 1.0F, level.damageSources().fall());
            resetFallDistance();
        }
        yOld = y;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public RandomSource getRandom() {
        return random;
    }

    public CompoundTag getPersistentData() {
        return persistentData;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void discard() {
        removed = true;
    }

    // ---- position and shape ----

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public int getBlockX() {
        return Mth.floor(x);
    }

    public int getBlockY() {
        return Mth.floor(y);
    }

    public int getBlockZ() {
        return Mth.floor(z);
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public BlockPos blockPosition() {
        return new BlockPos(getBlockX(), getBlockY(), getBlockZ());
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Places the entity with a rotation; not counted as falling. */
    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        this.yOld = y;
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public void teleportTo(double x, double y, double z) {
        moveTo(x, y, z, yRot, xRot);
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    /**
     * The size is fixed by the type here; in the game it can change, for example with pose.
     */
    public float getBbWidth() {
        return type.getWidth();
    }

    public float getBbHeight() {
        return type.getHeight();
    }

    public float getEyeHeight() {
        return type.getEyeHeight();
    }

    public AABB getBoundingBox() {
        double half = getBbWidth() / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + getBbHeight(), z + half);
    }

    public Vec3 getEyePosition() {
        return new Vec3(x, y + getEyeHeight(), z);
    }

    /** The unit vector the entity faces, from its yaw and pitch in degrees. */
    public Vec3 getLookAngle() {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public double distanceToSqr(Entity other) {
        double dx = x - other.x;
        double dy = y - other.y;
        double dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 deltaMovement) {
        this.deltaMovement = deltaMovement;
    }

    /** Standing on a block: a collision shape just under the feet. */
    public boolean onGround() {
        // The game keeps this as a flag set by movement; here it is worked out from the blocks on
        // each call.
        AABB box = getBoundingBox();
        return !level.noCollision(this, new AABB(box.minX, box.minY - STEP, box.minZ, box.maxX, box.minY, box.maxZ));
    }

    /** Any block the box overlaps holds water. */
    public boolean isInWaterOrBubble() {
        // Bubble columns are not checked here, and the game reads this from flags set during its
        // tick.
        AABB box = getBoundingBox();
        for (int bx = Mth.floor(box.minX + STEP); bx <= Mth.floor(box.maxX - STEP); bx++) {
            for (int by = Mth.floor(box.minY + STEP); by <= Mth.floor(box.maxY - STEP); by++) {
                for (int bz = Mth.floor(box.minZ + STEP); bz <= Mth.floor(box.maxZ - STEP); bz++) {
                    if (level.getFluidState(new BlockPos(bx, by, bz)).is(FluidTags.WATER)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // ---- state flags ----

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public boolean isCrouching() {
        // This follows the shift key, whereas the game asks whether the entity has the crouching
        // pose.
        return shiftKeyDown;
    }

    public boolean isSpectator() {
        return false;
    }

    public void setNoGravity(boolean noGravity) {
        // The flag is stored but read nowhere here; the game leaves such entities out of gravity.
        this.noGravity = noGravity;
    }

    public boolean isInvulnerable() {
        return invulnerable;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public boolean hasCustomName() {
        return customName != null;
    }

    public Component getCustomName() {
        return customName;
    }

    public void setCustomName(Component customName) {
        this.customName = customName;
    }

    public void setCustomNameVisible(boolean visible) {
        this.customNameVisible = visible;
    }

    public void setRemainingFireTicks(int ticks) {
        this.remainingFireTicks = ticks;
    }

    public void clearFire() {
        remainingFireTicks = 0;
    }

    public int getAirSupply() {
        return airSupply;
    }

    public void setAirSupply(int airSupply) {
        this.airSupply = airSupply;
    }

    public int getMaxAirSupply() {
        return 300;
    }

    public float getFallDistance() {
        return fallDistance;
    }

    public void resetFallDistance() {
        fallDistance = 0.0F;
    }

    /** Riding is not stood in: nothing to dismount. */
    public void stopRiding() {
    }

    // ---- damage and messages ----

    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        return false;
    }
}

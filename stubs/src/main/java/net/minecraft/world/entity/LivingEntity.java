// Stand-in for the game's class net.minecraft.world.entity.LivingEntity: an entity with health, effects, attributes and hands.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;

public abstract class LivingEntity extends Entity {
    /** After a hit, further hits within this many ticks only deal what exceeds the last one. */
    private static final int INVULNERABLE_TICKS = 20;
    /**
     * The swing length is fixed here, whereas the game's swing runs shorter with haste and longer
     * with mining fatigue.
     */
    private static final int SWING_TICKS = 6;

    private final Map<Holder<Attribute>, AttributeInstance> attributes = new LinkedHashMap<>();
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> handItems = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private boolean dead;
    protected int deathTime;
    private int invulnerableTime;
    private float lastHurt;
    private BlockPos sleepingPos;
    private int swingTime;
    public boolean swinging;
    public InteractionHand swingingArm;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        type.getBaseAttributes().forEach((attribute, base) -> attributes.put(attribute, new AttributeInstance(attribute, base)));
        this.health = getMaxHealth();
    }

    /** Also: effects count down, hit immunity wears off, a swing ends, the dead are cleared away. */
    @Override
    public void tick() {
        super.tick();
        // Effects only run out here; the game also applies each one's work, such as poison damage,
        // while it lasts.
        activeEffects.values().removeIf(effect -> !effect.tick());
        if (invulnerableTime > 0) {
            invulnerableTime--;
        }
        if (swinging && ++swingTime >= SWING_TICKS) {
            swinging = false;
        }
        if (isDeadOrDying()) {
            tickDeath();
        }
    }

    /** A dead mob is removed 20 ticks after dying. */
    protected void tickDeath() {
        if (++deathTime >= 20) {
            discard();
        }
    }

    // ---- health, damage and death ----

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(health, getMaxHealth()));
    }

    public float getMaxHealth() {
        AttributeInstance maxHealth = getAttribute(Attributes.MAX_HEALTH);
        return maxHealth == null ? 0.0F : (float) maxHealth.getValue();
    }

    public boolean isDeadOrDying() {
        return health <= 0.0F;
    }

    public boolean isAlive() {
        return !isRemoved() && !isDeadOrDying();
    }

    protected boolean isInvulnerableTo(DamageSource source) {
        return isInvulnerable();
    }

    /** Lowers health (respecting hit immunity); at zero the entity dies. */
    public boolean hurt(DamageSource source, float amount) {
        // Neither armor, effects nor NeoForge's damage events change the amount here, and no
        // knockback follows, unlike in the game.
        if (level().isClientSide() || isInvulnerableTo(source) || isDeadOrDying() || amount <= 0.0F) {
            return false;
        }
        float dealt = amount;
        if (invulnerableTime > INVULNERABLE_TICKS / 2) {
            if (amount <= lastHurt) {
                return false;
            }
            dealt = amount - lastHurt;
        } else {
            invulnerableTime = INVULNERABLE_TICKS;
        }
        lastHurt = amount;
        setHealth(health - dealt);
        if (isDeadOrDying()) {
            die(source);
        }
        return true;
    }

    /**
     * As NeoForge does: LivingDeathEvent first (cancelled = still alive, at whatever health it has),
     * then the drops go through LivingDropsEvent and, unless it is cancelled, into the level.
     */
    public void die(DamageSource source) {
        if (dead || NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) {
            return;
        }
        dead = true;
        // This is taken from the killing source here; the game asks whether a player hurt the
        // entity lately.
        boolean recentlyHit = source.getEntity() instanceof Player;
        LivingDropsEvent drops = NeoForge.EVENT_BUS.post(new LivingDropsEvent(this, source, collectDrops(), recentlyHit));
        if (!drops.isCanceled()) {
            drops.getDrops().forEach(level()::addFreshEntity);
        }
    }

    /** What falls when this dies: the items in its hands. */
    protected Collection<ItemEntity> collectDrops() {
        // The game also rolls the loot table and gives experience; neither happens here.
        List<ItemEntity> drops = new ArrayList<>();
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = getItemBySlot(slot);
            if (!stack.isEmpty()) {
                drops.add(new ItemEntity(level(), getX(), getY(), getZ(), stack));
                setItemSlot(slot, ItemStack.EMPTY);
            }
        }
        return drops;
    }

    /** LivingFallEvent first; then every block past 3 deals a point of damage, times the multiplier. */
    @Override
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        LivingFallEvent event = NeoForge.EVENT_BUS.post(new LivingFallEvent(this, distance, multiplier));
        if (event.isCanceled()) {
            return false;
        }
        // The safe-fall distance is fixed at 3 here, and no fall-damage attribute scales the
        // result, whereas the game reads both from attributes.
        int damage = (int) Math.ceil((event.getDistance() - 3.0F) * event.getDamageMultiplier());
        if (damage <= 0) {
            return false;
        }
        hurt(source, damage);
        return true;
    }

    public boolean isFallFlying() {
        return false; // elytra flight is not stood in
    }

    // ---- effects and attributes ----

    public boolean addEffect(MobEffectInstance effect) {
        // No NeoForge effect events are posted and no immunity is checked here, as the game does
        // first.
        MobEffectInstance current = activeEffects.get(effect.getEffect());
        if (current == null) {
            activeEffects.put(effect.getEffect(), effect);
            return true;
        }
        return current.update(effect);
    }

    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return activeEffects.get(effect);
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return activeEffects.containsKey(effect);
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return activeEffects.values();
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        return activeEffects.remove(effect) != null;
    }

    public boolean removeAllEffects() {
        boolean any = !activeEffects.isEmpty();
        activeEffects.clear();
        return any;
    }

    /** Null when this kind of entity lacks the attribute. */
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.get(attribute);
    }

    // ---- hands ----

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return handItems.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        handItems.put(slot, stack);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemInHand(InteractionHand.MAIN_HAND);
    }

    public ItemStack getOffhandItem() {
        return getItemInHand(InteractionHand.OFF_HAND);
    }

    public void swing(InteractionHand hand, boolean updateSelf) {
        swinging = true;
        swingTime = 0;
        swingingArm = hand;
    }

    // ---- sleeping ----

    public boolean isSleeping() {
        return sleepingPos != null;
    }

    /** Lies down in the bed at pos. */
    public void startSleeping(BlockPos pos) {
        sleepingPos = pos;
        setPos(pos.getX() + 0.5, pos.getY() + 0.6875, pos.getZ() + 0.5);
        setDeltaMovement(Vec3.ZERO);
    }

    public void stopSleeping() {
        sleepingPos = null;
    }

    // ---- senses and pushes ----

    /** No block collision shape between the two entities' eyes. */
    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level()) {
            return false;
        }
        Vec3 from = getEyePosition();
        Vec3 to = other.getEyePosition();
        return from.distanceToSqr(to) <= 128.0 * 128.0
                && level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).getType() == HitResult.Type.MISS;
    }

    /** Pushes against the direction (x, z) (the game passes the way to the source), lifting it off the ground. */
    public void knockback(double strength, double x, double z) {
        // No NeoForge knockback event is posted and no knockback resistance scales the strength
        // here, unlike the game.
        if (strength <= 0.0 || x * x + z * z < 1.0E-5) {
            return;
        }
        hasImpulse = true;
        Vec3 motion = getDeltaMovement();
        Vec3 push = new Vec3(x, 0.0, z).normalize().scale(strength);
        setDeltaMovement(new Vec3(motion.x / 2.0 - push.x, onGround() ? Math.min(0.4, motion.y / 2.0 + strength) : motion.y, motion.z / 2.0 - push.z));
    }
}

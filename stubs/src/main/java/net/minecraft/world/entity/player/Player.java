// Stand-in for the game's class net.minecraft.world.entity.player.Player: a player with inventory, food, cooldowns and messages.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    /** Ticks in bed after which a sleeper counts for skipping the night. */
    private static final int SLEEP_DURATION = 100;

    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final FoodData foodData = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private final Abilities abilities = new Abilities();
    private final List<Component> receivedMessages = new ArrayList<>();
    private int sleepCounter;

    public Player(Level level, BlockPos pos, float yRot, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, 0.0F);
    }

    /** Also: hunger, cooldowns and the time in bed. */
    @Override
    public void tick() {
        super.tick();
        foodData.tick(this);
        cooldowns.tick();
        sleepCounter = isSleeping() ? Math.min(SLEEP_DURATION, sleepCounter + 1) : 0;
    }

    /** A dead player stays until respawned. */
    @Override
    protected void tickDeath() {
        deathTime++;
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public FoodData getFoodData() {
        return foodData;
    }

    public ItemCooldowns getCooldowns() {
        return cooldowns;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public boolean isCreative() {
        return abilities.instabuild;
    }

    // ---- what the player is told ----

    public void sendSystemMessage(Component message) {
        receivedMessages.add(message);
    }

    /** actionBar: shown above the hotbar instead of in chat. */
    public void displayClientMessage(Component message, boolean actionBar) {
        receivedMessages.add(message);
    }

    /** Stand-in: every message this player was sent (chat and action bar), in order. */
    public List<Component> getReceivedMessages() {
        return receivedMessages;
    }

    // ---- items ----

    /** The main hand is the selected hotbar slot, the off hand slot 40. */
    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return inventory.getItem(slot == EquipmentSlot.MAINHAND ? inventory.selected : Inventory.SLOT_OFFHAND);
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        inventory.setItem(slot == EquipmentSlot.MAINHAND ? inventory.selected : Inventory.SLOT_OFFHAND, stack);
    }

    public boolean addItem(ItemStack stack) {
        return inventory.add(stack);
    }

    /** Throws the stack from eye height into the level; null for an empty stack. */
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty()) {
            return null;
        }
        ItemEntity item = new ItemEntity(level(), getX(), getEyePosition().y - 0.3, getZ(), stack);
        level().addFreshEntity(item);
        return item;
    }

    /** A dead player drops the whole inventory. */
    @Override
    protected Collection<ItemEntity> collectDrops() {
        List<ItemEntity> drops = new ArrayList<>();
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (!stack.isEmpty()) {
                drops.add(new ItemEntity(level(), getX(), getEyePosition().y - 0.3, getZ(), stack));
                inventory.setItem(slot, ItemStack.EMPTY);
            }
        }
        return drops;
    }

    // ---- damage, hunger, sleep ----

    @Override
    protected boolean isInvulnerableTo(DamageSource source) {
        return super.isInvulnerableTo(source) || abilities.invulnerable;
    }

    public void causeFoodExhaustion(float exhaustion) {
        if (!abilities.invulnerable && !level().isClientSide()) {
            foodData.addExhaustion(exhaustion);
        }
    }

    public boolean isSleepingLongEnough() {
        return isSleeping() && sleepCounter >= SLEEP_DURATION;
    }

    public void stopSleepInBed(boolean wakeImmediately, boolean updateLevelForSleepingPlayers) {
        stopSleeping();
        sleepCounter = 0;
    }
}

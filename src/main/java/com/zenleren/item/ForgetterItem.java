/*
 * Relic that stores one offhand stack inside itself and hands it back on the next use, falling
 * back to a protective buff when there is nothing to store. On the server, use first tries to
 * retrieve a stored stack, then tries to store the offhand, and grants the effects and spends
 * durability only if neither applies. The stored stack lives as a saved compound under one key in
 * the item's custom data, and the tooltip reads that key to show loaded or empty. Store and
 * retrieve set a 12-tick cooldown, and every path that reaches the end of use sets 80.
 */
package com.zenleren.item;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

public class ForgetterItem extends AbyssRelicItem {
    /**
     * Key in the custom-data tag that holds the stored stack; its presence alone marks the relic
     * as loaded.
     */
    private static final String STORED_ITEM = "zenleren.forgetter_stored";

    public ForgetterItem(Properties properties) {
        // Grade 2 and minimum layer 2.
        super(properties, 2, 2);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!level.isClientSide()) {
            CustomData custom = stack.get(DataComponents.CUSTOM_DATA);
            // Works on a copy of the tag, so changes take effect only when written back with
            // stack.set.
            CompoundTag tag = custom == null ? new CompoundTag() : custom.copyTag();
            if (tag.contains(STORED_ITEM)) {
                ItemStack stored = ItemStack.parseOptional(level.registryAccess(), tag.getCompound(STORED_ITEM));
                if (!stored.isEmpty()) {
                    ItemStack currentOffhand = player.getOffhandItem();
                    // The stored stack goes back to an empty offhand first; otherwise it is pushed
                    // into the inventory.
                    if (currentOffhand.isEmpty()) {
                        player.setItemInHand(InteractionHand.OFF_HAND, stored);
                    } else if (!player.getInventory().add(stored)) {
                        // add moved what fitted and shrank the stack, so only the rest stays stored.
                        tag.put(STORED_ITEM, stored.save(level.registryAccess()));
                        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
                        player.displayClientMessage(Component.translatable("message.zenleren.forgetter_inventory_full"), true);
                        return InteractionResultHolder.fail(stack);
                    }
                    tag.remove(STORED_ITEM);
                    stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
                    level.playSound(null, player.blockPosition(), SoundEvents.CHEST_OPEN, SoundSource.PLAYERS, 0.8F, 0.8F);
                    player.displayClientMessage(Component.translatable("message.zenleren.forgetter_retrieved"), true);
                    player.getCooldowns().addCooldown(this, 12);
                    return InteractionResultHolder.sidedSuccess(stack, false);
                }
                // A key that parses to an empty stack is dropped, and use falls through to storing
                // or buffing as if the relic were unloaded.
                tag.remove(STORED_ITEM);
            }

            ItemStack offhand = player.getOffhandItem();
            // Another Forgetter in the offhand is never stored, so one relic cannot nest inside
            // another.
            if (!offhand.isEmpty() && !(offhand.getItem() instanceof ForgetterItem)) {
                tag.put(STORED_ITEM, offhand.save(level.registryAccess()));
                stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
                player.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
                level.playSound(null, player.blockPosition(), SoundEvents.CHEST_CLOSE, SoundSource.PLAYERS, 0.8F, 0.7F);
                player.displayClientMessage(Component.translatable("message.zenleren.forgetter_stored"), true);
                player.getCooldowns().addCooldown(this, 12);
                return InteractionResultHolder.sidedSuccess(stack, false);
            }

            // Fallback when nothing is stored or retrieved: 120 ticks (six seconds) of Resistance
            // IV, Fire Resistance, Water Breathing and Slowness V, since effect amplifiers are
            // zero-based.
            player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 120, 3, false, false, true));
            player.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 120, 0, false, false, true));
            player.addEffect(new MobEffectInstance(MobEffects.WATER_BREATHING, 120, 0, false, false, true));
            player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 120, 4, false, false, true));
            level.playSound(null, player.blockPosition(), SoundEvents.CHEST_CLOSE, SoundSource.PLAYERS, 0.8F, 0.7F);
            player.displayClientMessage(Component.translatable("message.zenleren.forgetter"), true);
            // Durability is charged only on this buff path; storing and retrieving cost none.
            stack.hurtAndBreak(1, player, hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
        }
        // Reached on the client and after the buff, so the 80-tick cooldown applies there; the
        // server's store and retrieve paths return earlier with 12.
        player.getCooldowns().addCooldown(this, 80);
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        tooltip.add(Component.translatable("tooltip.zenleren.forgetter"));
        CustomData custom = stack.get(DataComponents.CUSTOM_DATA);
        if (custom != null && custom.copyTag().contains(STORED_ITEM)) {
            tooltip.add(Component.translatable("tooltip.zenleren.forgetter_loaded"));
        } else {
            tooltip.add(Component.translatable("tooltip.zenleren.forgetter_empty"));
        }
    }
}

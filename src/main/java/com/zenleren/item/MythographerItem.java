/*
 * Relic that records one waypoint and guides the player back to it. The first use on the server
 * saves the block position and the current abyss layer index into the item's custom data. Later
 * uses report the compass direction, vertical offset, Manhattan distance and saved layer until the
 * player stands within two blocks, at which point the mark is cleared. Every server-side use plays
 * a page-turn sound and costs one durability, and both sides set a 20-tick cooldown.
 */
package com.zenleren.item;

import com.zenleren.gameplay.AbyssProgression;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

public class MythographerItem extends AbyssRelicItem {
    /**
     * Custom-data keys for the mark: a flag plus the saved coordinates and layer. The coordinates
     * stay in the tag after clearing and are overwritten by the next mark.
     */
    private static final String MARKED = "zenleren.marked";
    private static final String MARK_X = "zenleren.mark_x";
    private static final String MARK_Y = "zenleren.mark_y";
    private static final String MARK_Z = "zenleren.mark_z";
    private static final String MARK_LAYER = "zenleren.mark_layer";

    public MythographerItem(Properties properties) {
        super(properties, 2, 4);
    }

    /**
     * Returns a copy or a fresh tag, so edits reach the stack only through writeTag.
     */
    private static CompoundTag readTag(ItemStack stack) {
        CustomData custom = stack.get(DataComponents.CUSTOM_DATA);
        return custom == null ? new CompoundTag() : custom.copyTag();
    }

    private static void writeTag(ItemStack stack, CompoundTag tag) {
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!level.isClientSide()) {
            CompoundTag tag = readTag(stack);
            if (!tag.getBoolean(MARKED)) {
                tag.putBoolean(MARKED, true);
                tag.putInt(MARK_X, player.getBlockX());
                tag.putInt(MARK_Y, player.getBlockY());
                tag.putInt(MARK_Z, player.getBlockZ());
                tag.putInt(MARK_LAYER, AbyssProgression.layerIndex(AbyssProgression.currentLayer(player)));
                writeTag(stack, tag);
                player.displayClientMessage(Component.translatable("message.zenleren.mythographer_marked", player.getBlockX(), player.getBlockY(), player.getBlockZ()), true);
            } else {
                int x = tag.getInt(MARK_X);
                int y = tag.getInt(MARK_Y);
                int z = tag.getInt(MARK_Z);
                int dx = x - player.getBlockX();
                int dy = y - player.getBlockY();
                int dz = z - player.getBlockZ();
                // Manhattan distance: a mark at (10, 64, 5) seen from (9, 64, 4) gives 1 + 0 + 1 =
                // 2, which is close enough to clear.
                if (Math.abs(dx) + Math.abs(dy) + Math.abs(dz) <= 2) {
                    tag.putBoolean(MARKED, false);
                    writeTag(stack, tag);
                    player.displayClientMessage(Component.translatable("message.zenleren.mythographer_cleared"), true);
                } else {
                    // dy is positive when the mark lies above the player.
                    player.displayClientMessage(Component.translatable("message.zenleren.mythographer_direction", direction(dx, dz), dy, Math.abs(dx) + Math.abs(dy) + Math.abs(dz), tag.getInt(MARK_LAYER)), true);
                }
            }
            level.playSound(null, player.blockPosition(), SoundEvents.BOOK_PAGE_TURN, SoundSource.PLAYERS, 0.7F, 0.9F);
            stack.hurtAndBreak(1, player, hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
        }
        player.getCooldowns().addCooldown(this, 20);
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    private static String direction(int dx, int dz) {
        // atan2(dz, dx) in degrees, folded into the range 0 to 360; because Minecraft's positive Z
        // points south, 90 degrees maps to south.
        double angle = Math.toDegrees(Math.atan2(dz, dx));
        if (angle < 0.0D) {
            angle += 360.0D;
        }
        String[] names = {"east", "southeast", "south", "southwest", "west", "northwest", "north", "northeast"};
        // Rounds to the nearest 45-degree sector, and the modulo 8 sends angles from 337.5 upward
        // back to east. dx = 3, dz = -3 gives 315 degrees, index 7, northeast; a mark straight
        // above or below (dx = dz = 0) reads east.
        return names[(int)Math.round(angle / 45.0D) % names.length];
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        tooltip.add(Component.translatable("tooltip.zenleren.mythographer"));
        if (readTag(stack).getBoolean(MARKED)) {
            tooltip.add(Component.translatable("tooltip.zenleren.mythographer_marked"));
        }
    }
}

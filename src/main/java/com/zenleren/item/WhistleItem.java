/*
 * A single item class covers all five whistle ranks, with each instance fixed to one Rank. The
 * static highestRank scan finds the best whistle a player carries, and the forging code uses it to
 * choose the next rank. Using a whistle plays a tone pitched by tier and, inside the Abyss, turns
 * nearby monsters toward the player.
 */
package com.zenleren.item;

import com.zenleren.ZenleRen;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/** One item class backs every whistle rank. */
public class WhistleItem extends Item {
    /**
     * The tier value sets the order of ranks (0 to 4) and the sound pitches. The id forms the
     * "whistle.zenleren." translation key, and maxLayer is only shown in the tooltip.
     */
    public enum Rank {
        RED(1, "red", 0),
        BLUE(2, "blue", 1),
        MOON(3, "moon", 2),
        BLACK(5, "black", 3),
        WHITE(7, "white", 4);

        private final int maxLayer;
        private final String id;
        private final int tier;

        Rank(int maxLayer, String id, int tier) {
            this.maxLayer = maxLayer;
            this.id = id;
            this.tier = tier;
        }

        public int maxLayer() { return maxLayer; }
        public String id() { return id; }
        public int tier() { return tier; }
    }

    private final Rank rank;

    public WhistleItem(Properties properties, Rank rank) {
        super(properties);
        this.rank = rank;
    }

    public Rank rank() {
        return rank;
    }

    /**
     * Returns -1 when the player carries no whistle, which sits below RED's tier of 0.
     */
    public static int highestTier(Player player) {
        Rank highest = highestRank(player);
        return highest == null ? -1 : highest.tier();
    }

    /**
     * Scans every inventory container slot and then the offhand, keeping the highest tier found;
     * returns null if no whistle turns up.
     */
    public static Rank highestRank(Player player) {
        Rank highest = null;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            highest = higherRank(highest, player.getInventory().getItem(i));
        }
        highest = higherRank(highest, player.getOffhandItem());
        return highest;
    }

    private static Rank higherRank(Rank current, ItemStack stack) {
        if (stack.getItem() instanceof WhistleItem whistle) {
            // Only a strictly higher tier replaces the current rank, so an equal tier keeps the
            // earlier one.
            return current == null || whistle.rank.tier() > current.tier() ? whistle.rank : current;
        }
        return current;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.zenleren.whistle_rank", Component.translatable("whistle.zenleren." + rank.id())));
        tooltip.add(Component.translatable("tooltip.zenleren.whistle_depth", rank.maxLayer()));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!level.isClientSide()) {
            // The pitch rises 0.12 per tier, from 0.7 for RED up to 1.18 for WHITE.
            level.playSound(null, player.blockPosition(), SoundEvents.NOTE_BLOCK_FLUTE.value(), SoundSource.PLAYERS, 1.0F, 0.7F + rank.tier() * 0.12F);
            player.displayClientMessage(Component.translatable("message.zenleren.whistle_signal", Component.translatable("whistle.zenleren." + rank.id())), true);
            if (level.dimension().equals(ZenleRen.ABYSS_DIMENSION)) {
                // Every Monster whose box meets the player's box grown by 20 blocks on each side
                // is made to target the player.
                level.getEntitiesOfClass(Monster.class, player.getBoundingBox().inflate(20)).forEach(monster -> monster.setTarget(player));
            }
        }
        // The 30-tick cooldown is applied on both sides on every use, with no condition.
        player.getCooldowns().addCooldown(this, 30);
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }
}

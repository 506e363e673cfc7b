/*
 * Every 10 ticks on the server, for Abyss players not in creative or spectator mode, it updates an
 * expedition session and then the lifetime records. The records are best depth, a bitmask of
 * visited layers and the highest discovered layer. A new highest layer within the player's allowed
 * layer is announced and pays a one-time reward. The session starts at the first check after the
 * previous one ended. It tracks the lowest Y and deepest layer reached, and it closes with an
 * emerald payout on a qualifying return to the city. All of this state lives in the player's
 * persistent NBT.
 */
package com.zenleren.events;

import com.zenleren.ZenleRen;
import com.zenleren.gameplay.AbyssProgression;
import com.zenleren.registry.ModItems;
import com.zenleren.world.generator.AbyssCity;
import com.zenleren.world.layer.AbyssLayer;
import com.zenleren.world.layer.AbyssLayers;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Tracks depth records and layer discoveries in the Abyss and pays rewards on return to safety.
 *
 * <p>A return to the city's safety zone after descending at least 32 blocks ends the
 * expedition; the reward is paid at most once per in-game day.</p>
 */
@EventBusSubscriber(modid = "zenleren")
public final class AbyssExpeditionHandler {
    /**
     * Keys into the player's persistent NBT. The first five hold lifetime records, and the
     * EXPEDITION_ keys hold the current session and the return history.
     */
    public static final String BEST_DEPTH = "zenleren.expedition_best_depth";
    public static final String DEEPEST_Y = "zenleren.expedition_deepest_y";
    public static final String HIGHEST_LAYER = "zenleren.expedition_highest_layer";
    public static final String LAST_RECORDED_LAYER = "zenleren.expedition_last_recorded_layer";
    public static final String LAYERS_VISITED = "zenleren.expedition_layers_visited";
    public static final String EXPEDITION_ACTIVE = "zenleren.expedition_active";
    public static final String EXPEDITION_START_Y = "zenleren.expedition_start_y";
    public static final String EXPEDITION_LOWEST_Y = "zenleren.expedition_lowest_y";
    public static final String EXPEDITION_LAST_RETURN_DAY = "zenleren.expedition_last_return_day";
    public static final String EXPEDITION_RETURN_COUNT = "zenleren.expedition_return_count";
    public static final String EXPEDITION_DEEPEST_LAYER = "zenleren.expedition_deepest_layer";

    public static final int CHECK_INTERVAL = 10;

    private AbyssExpeditionHandler() {
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (player.level().isClientSide()
                || !ZenleRen.ABYSS_DIMENSION.equals(player.level().dimension())
                || player.isCreative()
                || player.isSpectator()) {
            return;
        }
        // Uses the player's own tick count, so each player is checked on their own 10-tick phase.
        if (player.tickCount % CHECK_INTERVAL != 0) {
            return;
        }

        CompoundTag data = player.getPersistentData();
        int y = player.getBlockY();
        int layer = AbyssProgression.layerIndex(AbyssProgression.currentLayer(player));
        int depth = AbyssProgression.depth(player);
        trackExpeditionSession(player, y, depth, layer);

        // Track best depth records.
        int bestDepth = data.getInt(BEST_DEPTH);
        if (depth > bestDepth) {
            data.putInt(BEST_DEPTH, depth);
            // Stores the Y where the depth record was set, alongside the record.
            data.putInt(DEEPEST_Y, y);
        }

        // Record the current layer and mark it in the visited-layer bitmask.
        int highest = data.contains(HIGHEST_LAYER) ? data.getInt(HIGHEST_LAYER) : 1;
        int previousRecorded = data.contains(LAST_RECORDED_LAYER) ? data.getInt(LAST_RECORDED_LAYER) : layer;
        if (layer != previousRecorded) {
            data.putInt(LAST_RECORDED_LAYER, layer);
        }

        long visited = data.getLong(LAYERS_VISITED);
        // Layer 1 maps to bit 0 and layer 3 to bit 2 (value 4). Values below 1 clamp to bit 0 and
        // values above 7 clamp to bit 6.
        long layerBit = 1L << Math.max(0, Math.min(6, layer - 1));
        if ((visited & layerBit) == 0L) {
            data.putLong(LAYERS_VISITED, visited | layerBit);
        }

        int allowed = AbyssProgression.maxAllowedLayer(player);
        // Only the layer reached is rewarded. Jumping from layer 1 to 3 pays layer 3 alone. A
        // layer above maxAllowedLayer is not recorded, so it can be discovered later on a visit
        // once it is allowed.
        if (layer > highest && layer <= allowed) {
            data.putInt(HIGHEST_LAYER, layer);
            announceDiscovery(player, layer, depth);
            giveDiscoveryReward(player, layer);
        } else if (!data.contains(HIGHEST_LAYER)) {
            // Writes 1 for any layer of 1 or more, which sets the key on the first check that
            // makes no discovery.
            data.putInt(HIGHEST_LAYER, Math.min(1, layer));
        }
    }

    private static void trackExpeditionSession(ServerPlayer player, int y, int depth, int layer) {
        CompoundTag data = player.getPersistentData();
        // Starting a session returns at once, so a session can never end on the check that started
        // it. After a return, the next check starts a new session from the player's position in
        // the city.
        if (!data.getBoolean(EXPEDITION_ACTIVE)) {
            data.putBoolean(EXPEDITION_ACTIVE, true);
            data.putInt(EXPEDITION_START_Y, y);
            data.putInt(EXPEDITION_LOWEST_Y, y);
            data.putInt(EXPEDITION_DEEPEST_LAYER, layer);
            return;
        }

        int sessionDeepestLayer = Math.max(1, data.getInt(EXPEDITION_DEEPEST_LAYER));
        if (layer > sessionDeepestLayer) {
            sessionDeepestLayer = layer;
            data.putInt(EXPEDITION_DEEPEST_LAYER, sessionDeepestLayer);
        }

        int startY = data.getInt(EXPEDITION_START_Y);
        int lowestY = Math.min(data.getInt(EXPEDITION_LOWEST_Y), y);
        data.putInt(EXPEDITION_LOWEST_Y, lowestY);
        int descended = Math.max(0, startY - lowestY);
        // The player must have gone at least 32 blocks below the session start and now stand
        // inside the safety zone. A session started at Y 950 ends back in the city after Y 918.
        if (descended < 32 || !AbyssCity.isInsideSafetyZone(player.blockPosition())) {
            return;
        }

        int deepestLayer = Math.max(1, data.getInt(EXPEDITION_DEEPEST_LAYER));
        // Integer division gives the day number; for example, a day time of 50000 gives day 2.
        long day = player.serverLevel().getDayTime() / 24000L;
        long lastReturn = data.getLong(EXPEDITION_LAST_RETURN_DAY);
        int returns = data.getInt(EXPEDITION_RETURN_COUNT);
        // The contains check lets the first return ever pay on day 0, where a missing key would
        // otherwise read as 0 and match.
        boolean rewardAvailable = !data.contains(EXPEDITION_LAST_RETURN_DAY) || lastReturn != day;

        // For any deepest layer of 1 or more this equals min(12, deepestLayer). A deepest layer of
        // 5 pays 5 emeralds plus a relic fragment.
        int bonus = Math.min(12, 1 + Math.max(0, deepestLayer - 1));
        if (rewardAvailable) {
            give(player, new ItemStack(Items.EMERALD, bonus));
            if (deepestLayer >= 4) {
                give(player, new ItemStack(ModItems.RELIC_FRAGMENT.get(), 1));
            }
            returns++;
            data.putInt(EXPEDITION_RETURN_COUNT, returns);
            data.putLong(EXPEDITION_LAST_RETURN_DAY, day);
        }

        // The session closes whether or not a reward was paid. On a repeat return, the message
        // still shows the bonus, but the return count is not raised.
        data.putBoolean(EXPEDITION_ACTIVE, false);
        data.putInt(EXPEDITION_DEEPEST_LAYER, 1);

        player.sendSystemMessage(Component.translatable(
                rewardAvailable ? "message.zenleren.expedition_returned"
                        : "message.zenleren.expedition_returned_repeat",
                deepestLayer,
                bonus,
                returns));
        // With a null player, the sound plays for everyone nearby, including this player.
        player.level().playSound(null,
                player.blockPosition(),
                SoundEvents.UI_TOAST_CHALLENGE_COMPLETE,
                SoundSource.PLAYERS,
                0.7F,
                1.05F);
    }

    private static void announceDiscovery(ServerPlayer player, int layer, int depth) {
        // The clamp keeps the index within 0..6, the same range as the visited-layer bits.
        AbyssLayer abyssLayer = AbyssLayers.ALL_LAYERS.get(Math.max(0, Math.min(6, layer - 1)));
        player.sendSystemMessage(Component.translatable(
                "message.zenleren.expedition_layer_discovered",
                layer,
                Component.translatable("layer.zenleren." + abyssLayer.id()),
                depth));
        player.level().playSound(null,
                player.blockPosition(),
                SoundEvents.PLAYER_LEVELUP,
                SoundSource.PLAYERS,
                0.65F,
                0.85F + (layer * 0.045F));
    }

    private static void giveDiscoveryReward(ServerPlayer player, int layer) {
        int emeralds = switch (layer) {
            case 2 -> 2;
            case 3 -> 3;
            case 4 -> 5;
            case 5 -> 8;
            case 6 -> 12;
            // The default covers layer 7 and any other value.
            default -> 20;
        };
        give(player, new ItemStack(Items.EMERALD, emeralds));
        if (layer == 4 || layer == 6) {
            give(player, new ItemStack(ModItems.RELIC_FRAGMENT.get(), 1));
        }
    }

    private static void give(ServerPlayer player, ItemStack stack) {
        // If the inventory has no room, the stack is dropped into the world so the reward isn't
        // lost.
        if (!player.addItem(stack)) {
            player.drop(stack, false);
        }
    }
}

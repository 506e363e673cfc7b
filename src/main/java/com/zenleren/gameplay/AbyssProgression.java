package com.zenleren.gameplay;

import com.zenleren.item.WhistleItem;
import com.zenleren.registry.ModItems;
import com.zenleren.world.generator.AbyssCity;
import com.zenleren.world.generator.AbyssShape;
import com.zenleren.world.layer.AbyssLayer;
import com.zenleren.world.layer.AbyssLayers;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Whistle-gated layer limits and the start position for new characters in the Abyss.
 */
public final class AbyssProgression {

    private static final String STARTER_GIVEN = "zenleren.starter_whistle";

    private AbyssProgression() {
    }

    /**
     * Gives a new character a Red Whistle once, unless they already own a whistle. Creative and
     * spectator players are skipped.
     */
    public static void ensureStarterWhistle(Player player) {
        if (player.getPersistentData().getBoolean(STARTER_GIVEN)) {
            return;
        }
        // Creative and spectator players return before the flag is set, so they are checked again
        // after switching to survival.
        if (player.isCreative() || player.isSpectator()) {
            return;
        }
        boolean issued = false;
        if (WhistleItem.highestRank(player) == null) {
            player.addItem(new ItemStack(ModItems.RED_WHISTLE.get()));
            issued = true;
        }
        // Set even when no whistle was given, so a player who already owned one never gets one
        // later.
        player.getPersistentData().putBoolean(STARTER_GIVEN, true);
        if (issued) {
            player.displayClientMessage(
                    Component.translatable("message.zenleren.red_whistle_issued"),
                    false
            );
        }
    }

    public static AbyssLayer currentLayer(Player player) {
        return AbyssLayers.getLayerForY(player.getBlockY());
    }

    public static int depth(Player player) {
        return AbyssShape.depthMetersAtY(player.getBlockY());
    }

    /**
     * The deepest layer index a player may go given their whistle; 1 without a whistle.
     */
    public static int maxAllowedLayer(Player player) {
        WhistleItem.Rank best = WhistleItem.highestRank(player);
        return best == null ? 1 : best.maxLayer();
    }

    public static boolean isOverLimit(Player player) {
        // Compares layer indices: a player one layer past their whistle's limit is over it.
        return layerIndex(currentLayer(player)) > maxAllowedLayer(player);
    }

    public static int layerIndex(AbyssLayer layer) {
        // Compared by identity; any other layer, including null, maps to 7.
        if (layer == AbyssLayers.LAYER_1) return 1;
        if (layer == AbyssLayers.LAYER_2) return 2;
        if (layer == AbyssLayers.LAYER_3) return 3;
        if (layer == AbyssLayers.LAYER_4) return 4;
        if (layer == AbyssLayers.LAYER_5) return 5;
        if (layer == AbyssLayers.LAYER_6) return 6;
        return 7;
    }

    public static int layerIndexAtY(int y) {
        return layerIndex(AbyssLayers.getLayerForY(y));
    }

    /**
     * The shared Abyss entrance/start position used for first login.
     */
    public static BlockPos getLoginStartPosition() {
        return AbyssCity.getSpawnPosition();
    }

    /**
     * Find a safe rim point to spawn new characters. Tries the city spawn first, then a ring
     * around the shaft centre; falls back to the city spawn if nothing safe is found.
     *
     * <p>The chunk under each candidate is loaded (generated if needed) before its blocks are
     * checked.
     */
    public static BlockPos findAbyssStart(ServerLevel level) {
        BlockPos preferred = AbyssCity.getSpawnPosition();
        // Loads the chunk, generating it if needed, so the block checks see real terrain; this can
        // be slow on first use.
        level.getChunkAt(preferred);
        if (isSafeRimPoint(level, preferred)) {
            return preferred;
        }
        // fallback: scan a ring of radius 350 around the shaft centre until a safe point is found
        int surfaceY = AbyssShape.SKY_LIMIT;
        int cx = (int) Math.floor(AbyssShape.getCenterX(surfaceY));
        int cz = (int) Math.floor(AbyssShape.getCenterZ(surfaceY));
        int y = 961;
        int baseRadius = 350;
        // 45 candidates at 8-degree steps; at 90 degrees the point is (cx, cz + 350), rounded to
        // whole blocks.
        for (int angleDeg = 0; angleDeg < 360; angleDeg += 8) {
            double angle = Math.toRadians(angleDeg);
            int x = cx + (int) Math.round(Math.cos(angle) * baseRadius);
            int z = cz + (int) Math.round(Math.sin(angle) * baseRadius);
            BlockPos feet = new BlockPos(x, y, z);
            level.getChunkAt(feet);
            if (isSafeRimPoint(level, feet)) {
                return feet;
            }
        }
        return preferred;
    }

    public static boolean isSafeRimPoint(ServerLevel level, BlockPos feet) {
        BlockPos below = feet.below();
        // Needs two air blocks for the body and a solid-rendering block to stand on.
        return level.getBlockState(feet).isAir()
                && level.getBlockState(feet.above()).isAir()
                && level.getBlockState(below).isSolidRender(level, below);
    }

    /**
     * Passive variant of {@link #findAbyssStart}: only considers candidates whose chunk is
     * already loaded, never generating anything. Returns null if no safe point is found.
     */
    public static BlockPos findAbyssStartLoaded(ServerLevel level) {
        BlockPos preferred = AbyssCity.getSpawnPosition();
        // hasChunkAt is tested first, so no chunk is loaded here; null means nothing safe is
        // loaded yet.
        if (level.hasChunkAt(preferred) && isSafeRimPoint(level, preferred)) {
            return preferred;
        }
        int surfaceY = AbyssShape.SKY_LIMIT;
        int cx = (int) Math.floor(AbyssShape.getCenterX(surfaceY));
        int cz = (int) Math.floor(AbyssShape.getCenterZ(surfaceY));
        int y = 961;
        int baseRadius = 350;
        for (int angleDeg = 0; angleDeg < 360; angleDeg += 8) {
            double angle = Math.toRadians(angleDeg);
            int x = cx + (int) Math.round(Math.cos(angle) * baseRadius);
            int z = cz + (int) Math.round(Math.sin(angle) * baseRadius);
            BlockPos feet = new BlockPos(x, y, z);
            if (level.hasChunkAt(feet) && isSafeRimPoint(level, feet)) {
                return feet;
            }
        }
        return null;
    }

    public static Component layerDisplay(Player player) {
        AbyssLayer layer = currentLayer(player);
        // Depth in metres, then the layer name looked up from its id.
        return Component.translatable("hud.zenleren.depth", depth(player))
                .append(Component.literal("  "))
                .append(Component.translatable("layer.zenleren." + layer.id()));
    }
}

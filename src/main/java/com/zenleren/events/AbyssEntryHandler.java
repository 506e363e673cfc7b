/*
 * Moves each player into the abyss dimension once per entry version. A player whose stored version
 * is below the current one is flagged pending, and each server tick a pending player is teleported
 * to the abyss start. Entry then sets the abyss respawn point, gives the starter whistle, clears
 * the flag and stores the current version. Any step that bails out leaves the flag set, so entry
 * is retried on the next tick.
 */
package com.zenleren.events;

import com.zenleren.ZenleRen;
import com.zenleren.gameplay.AbyssProgression;
import com.mojang.logging.LogUtils;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.slf4j.Logger;

public final class AbyssEntryHandler {
    private static final Logger LOGGER = LogUtils.getLogger();
    public static final String INTRO_COMPLETE = "zenleren.abyss_intro_complete";
    public static final String ENTRY_PENDING = "zenleren.abyss_entry_pending";
    public static final String ENTRY_VERSION = "zenleren.abyss_entry_version";
    /**
     * Raising this sends every player with a lower stored version through entry again. A missing
     * key reads 0, so new players always start pending.
     */
    private static final int CURRENT_ENTRY_VERSION = 6;

    private AbyssEntryHandler() {
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            if (ZenleRen.ABYSS_DIMENSION.equals(player.level().dimension())) {
                // A player who logs in already inside the abyss is not teleported: the tick
                // handler sees the dimension and only finishes entry.
                if (player.getPersistentData().getInt(ENTRY_VERSION) < CURRENT_ENTRY_VERSION) {
                    player.getPersistentData().putBoolean(ENTRY_PENDING, true);
                }
                return;
            }
            if (player.getPersistentData().getInt(ENTRY_VERSION) < CURRENT_ENTRY_VERSION) {
                player.getPersistentData().putBoolean(ENTRY_PENDING, true);
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // A player outside the abyss is re-flagged on each tick until their stored version is
            // current.
            if (!ZenleRen.ABYSS_DIMENSION.equals(player.level().dimension())) {
                if (player.getPersistentData().getInt(ENTRY_VERSION) < CURRENT_ENTRY_VERSION) {
                    player.getPersistentData().putBoolean(ENTRY_PENDING, true);
                }
            }
            if (player.getPersistentData().getBoolean(ENTRY_PENDING)) {
                tryEnterAbyss(player);
            }
        }
    }

    private static void tryEnterAbyss(ServerPlayer player) {
        if (ZenleRen.ABYSS_DIMENSION.equals(player.level().dimension())) {
            finishEntry(player, player.serverLevel());
            return;
        }

        MinecraftServer server = player.getServer();
        ServerLevel abyss = server == null ? null : server.getLevel(ZenleRen.ABYSS_DIMENSION);
        // Falls back to scanning every loaded level when the direct lookup returns null.
        if (abyss == null && server != null) {
            for (ServerLevel level : server.getAllLevels()) {
                if (ZenleRen.ABYSS_DIMENSION.equals(level.dimension())) {
                    abyss = level;
                    break;
                }
            }
        }
        if (abyss == null) {
            // Logs only once every 100 player ticks rather than on every retry.
            if (player.tickCount % 100 == 0) {
                LOGGER.warn("Made in Abyss entry is pending for {}, but the dimension {} is not loaded yet.",
                        player.getGameProfile().getName(), ZenleRen.ABYSS_DIMENSION.location());
            }
            return;
        }

        BlockPos spawn = AbyssProgression.getLoginStartPosition();
        // Loads the start chunk, generating it if needed, before the move: nobody is in the abyss
        // yet to keep it loaded.
        abyss.getChunkAt(spawn);

        player.stopRiding();
        boolean moved = player.teleportTo(abyss, spawn.getX() + 0.5D, spawn.getY(), spawn.getZ() + 0.5D, Set.of(), 0.0F, 0.0F);
        if (!moved) {
            return;
        }

        // Entry is finished only if the player actually landed in the abyss.
        if (ZenleRen.ABYSS_DIMENSION.equals(player.level().dimension())) {
            finishEntry(player, abyss);
        }
    }

    private static void finishEntry(ServerPlayer player, ServerLevel abyss) {
        BlockPos spawn = AbyssProgression.getLoginStartPosition();
        // The start chunk must be loaded; otherwise this returns with the flag still set.
        if (!abyss.hasChunkAt(spawn)) {
            return;
        }
        if (!AbyssProgression.isSafeRimPoint(abyss, spawn)) {
            // Searches only loaded chunks for another rim point. If none is found, entry is
            // retried next tick.
            spawn = AbyssProgression.findAbyssStartLoaded(abyss);
            if (spawn == null) {
                return;
            }
        }

        // The respawn is forced, and no respawn-set message is sent.
        player.setRespawnPosition(ZenleRen.ABYSS_DIMENSION, spawn, 0.0F, true, false);
        AbyssRespawnHandler.rememberAbyssSpawn(player, spawn);
        AbyssProgression.ensureStarterWhistle(player);

        boolean wasPending = player.getPersistentData().getBoolean(ENTRY_PENDING);
        player.getPersistentData().putBoolean(ENTRY_PENDING, false);
        player.getPersistentData().putInt(ENTRY_VERSION, CURRENT_ENTRY_VERSION);
        player.getPersistentData().putBoolean(INTRO_COMPLETE, true);

        // The arrival text goes out only when this call is the one that clears the pending flag.
        if (wasPending) {
            player.sendSystemMessage(Component.translatable("message.zenleren.abyss_arrival"));
            player.sendSystemMessage(Component.translatable("message.zenleren.abyss_arrival_hint"));
        }
    }
}

// Stand-in for the game's class net.minecraft.server.level.ServerPlayer: a player on the server, with game mode, spawn point and advancements.
package net.minecraft.server.level;

import java.util.Set;

import com.mojang.authlib.GameProfile;
import com.mojang.logging.LogUtils;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.world.entity.RelativeMovement;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerSetSpawnEvent;

import org.slf4j.Logger;

public class ServerPlayer extends Player {
    private static final Logger LOGGER = LogUtils.getLogger();

    private final MinecraftServer server;
    public final ServerPlayerGameMode gameMode;
    private final PlayerAdvancements advancements = new PlayerAdvancements(this);
    private ResourceKey<Level> respawnDimension = Level.OVERWORLD;
    private BlockPos respawnPosition;
    private float respawnAngle;
    private boolean respawnForced;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, level.getSharedSpawnPos(), 0.0F, profile);
        this.server = server;
        this.gameMode = new ServerPlayerGameMode(this);
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public PlayerAdvancements getAdvancements() {
        return advancements;
    }

    public boolean setGameMode(GameType gameType) {
        return gameMode.changeGameModeForPlayer(gameType);
    }

    @Override
    public boolean isCreative() {
        return gameMode.getGameModeForPlayer() == GameType.CREATIVE;
    }

    @Override
    public boolean isSpectator() {
        return gameMode.getGameModeForPlayer() == GameType.SPECTATOR;
    }

    // ---- messages: recorded, and chat (not the action bar) logged as a dedicated server does ----

    @Override
    public void sendSystemMessage(Component message) {
        super.sendSystemMessage(message);
        LOGGER.info("[{}] {}", getGameProfile().getName(), message.getString());
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        super.displayClientMessage(message, actionBar);
        if (!actionBar) {
            LOGGER.info("[{}] {}", getGameProfile().getName(), message.getString());
        }
    }

    // ---- moving between levels ----

    /** Into another level: out of this one's players, placed, then into the target's. */
    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<RelativeMovement> relative, float yRot, float xRot) {
        // The relative set is ignored in this stub, so x, y, z and the angles always count as
        // absolute; the game adds the flagged ones to the current position.
        if (level != serverLevel()) {
            stopSleeping();
            serverLevel().removePlayer(this);
            moveTo(x, y, z, yRot, xRot);
            level.addNewPlayer(this);
        } else {
            moveTo(x, y, z, yRot, xRot);
        }
        return true;
    }

    @Override
    public void stopSleepInBed(boolean wakeImmediately, boolean updateLevelForSleepingPlayers) {
        super.stopSleepInBed(wakeImmediately, updateLevelForSleepingPlayers);
        if (updateLevelForSleepingPlayers) {
            serverLevel().updateSleepingPlayerList();
        }
    }

    // ---- respawn point ----

    /**
     * PlayerSetSpawnEvent first (cancelled = unchanged), as NeoForge does; a null pos clears the spawn.
     * (The "respawn point set" chat line of sendMessage is not stood in.)
     */
    public void setRespawnPosition(ResourceKey<Level> dimension, BlockPos pos, float angle, boolean forced, boolean sendMessage) {
        ResourceKey<Level> spawnLevel = pos == null ? Level.OVERWORLD : dimension;
        if (NeoForge.EVENT_BUS.post(new PlayerSetSpawnEvent(this, spawnLevel, pos, forced)).isCanceled()) {
            return;
        }
        respawnDimension = spawnLevel;
        respawnPosition = pos;
        respawnAngle = pos == null ? 0.0F : angle;
        respawnForced = pos != null && forced;
    }

    public ResourceKey<Level> getRespawnDimension() {
        return respawnDimension;
    }

    public BlockPos getRespawnPosition() {
        return respawnPosition;
    }

    public float getRespawnAngle() {
        return respawnAngle;
    }

    public boolean isRespawnForced() {
        return respawnForced;
    }
}

/*
 * Redirects a player's respawn into the Abyss when the spawn they last set was an Abyss spawn.
 * onSetSpawn records the spawn dimension, block position and current yaw under the five keys below
 * in the player's persistent data. onPlayerClone copies those keys onto the new entity after a
 * death and, for an Abyss spawn, sets its respawn position again. onRespawnPosition reads the keys
 * and, if the game would respawn the player outside the Abyss, replaces the destination with the
 * bed or the Abyss start position.
 */
package com.zenleren.events;

import com.zenleren.ZenleRen;
import com.zenleren.gameplay.AbyssProgression;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerRespawnPositionEvent;
import net.neoforged.neoforge.event.entity.player.PlayerSetSpawnEvent;

/**
 * Makes a bed in the Abyss act as the player's respawn point. Two roles:
 *
 * <ul>
 *   <li><b>Capture</b> — whenever the player's spawn is set ({@link PlayerSetSpawnEvent}),
 *       remember the dimension and the spawn position in the player's persistent data; the
 *       data is carried over to the new player entity on death.</li>
 *   <li><b>Resolve</b> — when the player respawns ({@link PlayerRespawnPositionEvent}) with a
 *       remembered Abyss spawn, send them to the Abyss at the bed instead of elsewhere.</li>
 * </ul>
 *
 * <p>If the remembered position no longer holds a bed, the player respawns at the Abyss start
 * position instead, which then becomes their new remembered spawn.
 */
@EventBusSubscriber(modid = "zenleren")
public final class AbyssRespawnHandler {

    /**
     * The five keys are written, copied and cleared together: the dimension is stored as a
     * resource location string, the coordinates as ints and the yaw as a float.
     */
    public static final String RESPAWN_DIMENSION = "zenleren.respawn_dimension";
    public static final String RESPAWN_X = "zenleren.respawn_x";
    public static final String RESPAWN_Y = "zenleren.respawn_y";
    public static final String RESPAWN_Z = "zenleren.respawn_z";
    public static final String RESPAWN_YAW = "zenleren.respawn_yaw";

    private AbyssRespawnHandler() {
    }

    @SubscribeEvent
    public static void onSetSpawn(PlayerSetSpawnEvent event) {
        // Only server players get spawn data recorded; events for other player entities change
        // nothing.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        CompoundTag data = player.getPersistentData();
        // A null new spawn means the spawn was cleared, so the keys are removed and
        // onRespawnPosition then leaves the respawn as the game chose it.
        if (event.getNewSpawn() == null) {
            clearSpawn(data);
            return;
        }
        ResourceKey<Level> dimension = event.getSpawnLevel();
        BlockPos spawn = event.getNewSpawn();
        // Spawns in any dimension are recorded, so setting a spawn outside the Abyss overwrites an
        // Abyss entry and ends the redirect. The yaw comes from the player's facing when the spawn
        // is set.
        data.putString(RESPAWN_DIMENSION, dimension.location().toString());
        data.putInt(RESPAWN_X, spawn.getX());
        data.putInt(RESPAWN_Y, spawn.getY());
        data.putInt(RESPAWN_Z, spawn.getZ());
        data.putFloat(RESPAWN_YAW, player.getYRot());
    }

    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        // Clones not caused by death return early, so only deaths copy the keys here.
        if (!event.isWasDeath()) {
            return;
        }

        CompoundTag oldData = event.getOriginal().getPersistentData();
        CompoundTag newData = event.getEntity().getPersistentData();
        // Keys that are absent on the old entity stay absent on the new one.
        copyIfPresent(oldData, newData, RESPAWN_DIMENSION, RESPAWN_X, RESPAWN_Y, RESPAWN_Z, RESPAWN_YAW);

        if (!ZenleRen.ABYSS_DIMENSION.equals(parseDimension(oldData.getString(RESPAWN_DIMENSION)))) {
            return;
        }
        if (event.getEntity() instanceof ServerPlayer player) {
            // Sets the new entity's respawn point to the stored Abyss position and yaw, passed as
            // forced and with no chat message.
            player.setRespawnPosition(
                    ZenleRen.ABYSS_DIMENSION,
                    new BlockPos(
                            oldData.getInt(RESPAWN_X),
                            oldData.getInt(RESPAWN_Y),
                            oldData.getInt(RESPAWN_Z)
                    ),
                    oldData.getFloat(RESPAWN_YAW),
                    true,
                    false
            );
        }
    }

    @SubscribeEvent
    public static void onRespawnPosition(PlayerRespawnPositionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        CompoundTag data = player.getPersistentData();
        // The respawn is left alone if the stored dimension is missing, blank, cannot be parsed or
        // is not the Abyss.
        if (!ZenleRen.ABYSS_DIMENSION.equals(parseDimension(data.getString(RESPAWN_DIMENSION)))) {
            return;
        }

        // If the game already sends the player into the Abyss, its transition is kept.
        ResourceKey<Level> targetDimension = event.getDimensionTransition().newLevel().dimension();
        if (targetDimension.equals(ZenleRen.ABYSS_DIMENSION)) {
            return;
        }

        MinecraftServer server = player.getServer();
        // If there is no server or the Abyss level is not available, nothing is redirected.
        ServerLevel abyss = server == null ? null : server.getLevel(ZenleRen.ABYSS_DIMENSION);
        if (abyss == null) {
            return;
        }

        BlockPos bed = new BlockPos(data.getInt(RESPAWN_X), data.getInt(RESPAWN_Y), data.getInt(RESPAWN_Z));
        BlockPos destination = bed;
        // If the block at the stored position is no longer a bed, the player goes to the Abyss
        // start position instead. That position is also stored as both the remembered spawn and
        // the game's respawn point, so later deaths go there until a new spawn is set.
        if (!(abyss.getBlockState(bed).getBlock() instanceof BedBlock)) {
            destination = AbyssProgression.getLoginStartPosition();
            rememberAbyssSpawn(player, destination);
            player.setRespawnPosition(ZenleRen.ABYSS_DIMENSION, destination, 0.0F, true, false);
        }

        // Places the player centred on top of the block: a bed at (10, 64, -3) gives (10.5, 65.0,
        // -2.5).
        Vec3 respawn = new Vec3(destination.getX() + 0.5D, destination.getY() + 1.0D, destination.getZ() + 0.5D);
        // The yaw is read after any fallback, so on a fallback it is the facing just saved by
        // rememberAbyssSpawn. Velocity is zero, pitch is 0 and no action runs after the
        // transition.
        event.setDimensionTransition(new DimensionTransition(
                abyss,
                respawn,
                Vec3.ZERO,
                data.getFloat(RESPAWN_YAW),
                0.0F,
                false,
                DimensionTransition.DO_NOTHING
        ));
        // Asks the game to carry the original entity's respawn position over to the respawned
        // player.
        event.setCopyOriginalSpawnPosition(true);
    }

    /**
     * Records the Abyss as the spawn dimension whatever level the player is in, using the player's
     * current yaw.
     */
    public static void rememberAbyssSpawn(ServerPlayer player, BlockPos spawn) {
        CompoundTag data = player.getPersistentData();
        data.putString(RESPAWN_DIMENSION, ZenleRen.ABYSS_DIMENSION.location().toString());
        data.putInt(RESPAWN_X, spawn.getX());
        data.putInt(RESPAWN_Y, spawn.getY());
        data.putInt(RESPAWN_Z, spawn.getZ());
        data.putFloat(RESPAWN_YAW, player.getYRot());
    }

    /**
     * Returns null for null, blank or unparsable input, so callers that use
     * ABYSS_DIMENSION.equals(...) simply get false.
     */
    private static ResourceKey<Level> parseDimension(String value) {
        if (value == null || value.isBlank()) {
            return null;
        }
        try {
            return ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(value));
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    private static void copyIfPresent(CompoundTag oldData, CompoundTag newData, String... keys) {
        for (String key : keys) {
            if (!oldData.contains(key)) {
                continue;
            }
            // NBT type ids: 8 is string, 3 is int and 5 is float. A key stored with any other type
            // is not copied.
            switch (oldData.getTagType(key)) {
                case 8 -> newData.putString(key, oldData.getString(key));
                case 3 -> newData.putInt(key, oldData.getInt(key));
                case 5 -> newData.putFloat(key, oldData.getFloat(key));
                default -> {
                }
            }
        }
    }

    private static void clearSpawn(CompoundTag data) {
        data.remove(RESPAWN_DIMENSION);
        data.remove(RESPAWN_X);
        data.remove(RESPAWN_Y);
        data.remove(RESPAWN_Z);
        data.remove(RESPAWN_YAW);
    }
}

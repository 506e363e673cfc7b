/*
 * Stops natural and chunk-generation mob spawns at positions below AbyssShape.SKY_LIMIT that
 * AbyssShape reports as inside the Abyss, in the Abyss dimension, unless the mob's persistent data
 * holds a non-empty species tag. The same test is used in two places: the position check fails,
 * and the finalize step cancels the spawn.
 */
package com.zenleren.events;

import com.zenleren.ZenleRen;
import com.zenleren.world.generator.AbyssShape;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ServerLevelAccessor;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.entity.living.MobSpawnEvent;

/**
 * Stops natural mobs that do not carry an Abyss species tag from spawning inside the Abyss.
 */
public final class AbyssSpawnHandler {

    /**
     * Any non-empty string under this key exempts the mob; if the key is absent, getString returns
     * an empty string and the mob is blocked.
     */
    private static final String SPECIES_TAG = "zenleren.abyss_species";

    private AbyssSpawnHandler() {
    }

    private static boolean isAbyssNaturalSpawn(ServerLevelAccessor level, BlockPos pos, MobSpawnType spawnType) {
        // Spawns of any other type, such as spawner, spawn-egg or command spawns, are never
        // blocked here.
        if (spawnType != MobSpawnType.NATURAL && spawnType != MobSpawnType.CHUNK_GENERATION) {
            return false;
        }
        if (!ZenleRen.ABYSS_DIMENSION.equals(level.getLevel().dimension())) {
            return false;
        }
        int y = pos.getY();
        // Positions at or above SKY_LIMIT are never treated as inside the Abyss.
        return y < AbyssShape.SKY_LIMIT && AbyssShape.isInsideAbyss(pos.getX(), y, pos.getZ());
    }

    @SubscribeEvent
    public static void onPositionCheck(MobSpawnEvent.PositionCheck event) {
        if (!(event.getEntity() instanceof Mob mob)) {
            return;
        }
        if (!isAbyssNaturalSpawn(event.getLevel(), mob.blockPosition(), event.getSpawnType())) {
            return;
        }
        if (!mob.getPersistentData().getString(SPECIES_TAG).isEmpty()) {
            return;
        }
        // FAIL rejects this spawn position.
        event.setResult(MobSpawnEvent.PositionCheck.Result.FAIL);
    }

    @SubscribeEvent
    public static void onFinalizeSpawn(FinalizeSpawnEvent event) {
        if (!(event.getEntity() instanceof Mob mob)) {
            return;
        }
        if (!isAbyssNaturalSpawn(event.getLevel(), mob.blockPosition(), event.getSpawnType())) {
            return;
        }
        if (!mob.getPersistentData().getString(SPECIES_TAG).isEmpty()) {
            return;
        }
        int y = mob.getBlockY();
        if (y < AbyssShape.SKY_LIMIT && AbyssShape.isInsideAbyss(mob.getBlockX(), y, mob.getBlockZ())) {
            // Cancels the spawn of a mob without the species tag.
            event.setSpawnCancelled(true);
        }
    }
}

/*
 * Tests how the respawn handler keeps an Abyss respawn point in the player's persistent data and
 * applies it on death. Setting a respawn position writes the dimension id and X, Y, Z into
 * persistent data. On respawn the new player lands above the bed while it stands, or at the login
 * start position once the bed is gone, and that start then becomes the recorded spawn. Overworld
 * spawns are recorded without being redirected, and clearing the spawn removes the stored
 * coordinates.
 */
package com.zenleren.events;

import static org.junit.jupiter.api.Assertions.*;

import com.zenleren.TestGame;
import com.zenleren.ZenleRen;
import com.zenleren.gameplay.AbyssProgression;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AbyssRespawnHandlerTest {
    MinecraftServer server;
    ServerLevel abyss;
    ServerPlayer player;
    BlockPos start;
    BlockPos bed;

    @BeforeEach
    void boot() {
        server = TestGame.boot();
        abyss = TestGame.abyss(server);
        player = TestGame.joinAbyss(server, "Delver");
        start = AbyssProgression.getLoginStartPosition();
        // The bed is offset (-4, 0, 2) from the start, so a bed respawn and a fallback respawn
        // land on different X and Z.
        bed = start.offset(-4, 0, 2);
        // Flag 3 places the block with neighbour updates and sends the change to clients.
        abyss.setBlock(bed, Blocks.RED_BED.defaultBlockState(), 3);
    }

    ServerPlayer dieAndRespawn(ServerPlayer p) {
        p.hurt(p.level().damageSources().magic(), 1000.0F);
        // The assertion confirms the 1000 magic damage really killed the player before respawning.
        assertTrue(p.isDeadOrDying());
        // respawn returns a new player entity, and later steps go on with it instead of the dead
        // one.
        return server.respawn(p);
    }

    static Vec3 above(BlockPos pos) {
        // A respawned player stands at the centre of the block above the given position: bed (x,
        // y, z) gives (x + 0.5, y + 1, z + 0.5).
        return new Vec3(pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5);
    }

    @Test
    void respawnsAtAbyssBedThenAtStartWhenBedIsGone() { // job 6
        player.setYRot(90.0F);
        player.setRespawnPosition(ZenleRen.ABYSS_DIMENSION, bed, 90.0F, false, true); // sleeping in the bed
        CompoundTag data = player.getPersistentData();
        // The dimension is stored as its resource id string.
        assertEquals("zenleren:abyss", data.getString(AbyssRespawnHandler.RESPAWN_DIMENSION));
        assertEquals(bed, new BlockPos(data.getInt(AbyssRespawnHandler.RESPAWN_X),
                data.getInt(AbyssRespawnHandler.RESPAWN_Y), data.getInt(AbyssRespawnHandler.RESPAWN_Z)));
        ServerPlayer second = dieAndRespawn(player);
        assertEquals(ZenleRen.ABYSS_DIMENSION, second.level().dimension());
        assertEquals(above(bed), second.position());
        // The yaw of 90 passed to setRespawnPosition is restored on respawn.
        assertEquals(90.0F, second.getYRot());
        assertEquals(bed, second.getRespawnPosition());
        // The stored coordinates carry over to the respawned player's persistent data.
        assertEquals(bed.getX(), second.getPersistentData().getInt(AbyssRespawnHandler.RESPAWN_X));
        TestGame.tick(server, 2);
        // the bed is broken
        abyss.setBlock(bed, Blocks.AIR.defaultBlockState(), 3);
        ServerPlayer third = dieAndRespawn(second);
        assertEquals(ZenleRen.ABYSS_DIMENSION, third.level().dimension());
        assertEquals(above(start), third.position());
        // Falling back to the start also rewrites the respawn position and the stored coordinates.
        assertEquals(start, third.getRespawnPosition());
        assertEquals(start.getZ(), third.getPersistentData().getInt(AbyssRespawnHandler.RESPAWN_Z));
    }

    @Test
    void startBecomesSpawnWhenSleptBedIsBroken() {
        player.setRespawnPosition(ZenleRen.ABYSS_DIMENSION, bed, 0.0F, false, true);
        abyss.setBlock(bed, Blocks.AIR.defaultBlockState(), 3);
        player.setYRot(45.0F);
        ServerPlayer next = dieAndRespawn(player);
        assertEquals(ZenleRen.ABYSS_DIMENSION, next.level().dimension());
        assertEquals(above(start), next.position());
        // With the bed already gone, the yaw comes from the player's own rotation before death,
        // 45, not from the stored spawn angle 0.
        assertEquals(45.0F, next.getYRot());
        assertEquals(start, next.getRespawnPosition());
        assertEquals(start.getY(), next.getPersistentData().getInt(AbyssRespawnHandler.RESPAWN_Y));
    }

    @Test
    void spawnOutsideAbyssOrClearedIsNotOverridden() {
        ServerLevel overworld = server.overworld();
        BlockPos home = new BlockPos(8, 64, 8);
        overworld.setBlock(home, Blocks.RED_BED.defaultBlockState(), 3);
        player.setRespawnPosition(Level.OVERWORLD, home, 0.0F, false, true);
        ServerPlayer second = dieAndRespawn(player);
        assertEquals(Level.OVERWORLD, second.level().dimension());
        assertEquals(above(home), second.position());
        // The overworld spawn is recorded too, but the respawn stays at the overworld bed.
        assertEquals("minecraft:overworld", second.getPersistentData().getString(AbyssRespawnHandler.RESPAWN_DIMENSION));
        second.teleportTo(abyss, start.getX() + 0.5, start.getY(), start.getZ() + 0.5, java.util.Set.of(), 0, 0);
        // A null position clears the spawn, and the stored X goes with it.
        second.setRespawnPosition(ZenleRen.ABYSS_DIMENSION, null, 0.0F, false, false);
        assertFalse(second.getPersistentData().contains(AbyssRespawnHandler.RESPAWN_X));
        ServerPlayer third = dieAndRespawn(second);
        assertEquals(Level.OVERWORLD, third.level().dimension());
        // With no spawn stored the player goes to the overworld's shared spawn, though they died
        // in the Abyss.
        assertEquals(Vec3.atBottomCenterOf(overworld.getSharedSpawnPos()), third.position());
    }
}

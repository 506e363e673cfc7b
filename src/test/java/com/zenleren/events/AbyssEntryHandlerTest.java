/*
 * Checks the handler that brings a player into the Abyss. On first login it moves the player from
 * the overworld to the city spawn, forces that spawn as the respawn point, gives a Red Whistle and
 * sends the arrival texts. The player's persistent data holds an entry version and a pending flag.
 * The entry runs again only when the stored version is older, and it stays pending while the spawn
 * is unsafe. The tests drive it with server ticks and posted login events.
 */
package com.zenleren.events;

import static org.junit.jupiter.api.Assertions.*;

import com.zenleren.TestGame;
import com.zenleren.ZenleRen;
import com.zenleren.gameplay.AbyssProgression;
import com.zenleren.registry.ModItems;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AbyssEntryHandlerTest {
    static final String ARRIVAL = "You arrive in Orth, the city on the rim of the Abyss.";
    MinecraftServer server;
    ServerLevel abyss;
    BlockPos spawn;

    @BeforeEach
    void boot() {
        server = TestGame.boot();
        abyss = TestGame.abyss(server);
        // The spawn position the handler uses, read before any player joins.
        spawn = AbyssProgression.getLoginStartPosition();
    }

    int redWhistles(ServerPlayer p) {
        // Adds up stack counts across every inventory slot, so two whistles in one stack count as
        // 2.
        int n = 0;
        for (int i = 0; i < p.getInventory().getContainerSize(); i++) {
            if (p.getInventory().getItem(i).is(ModItems.RED_WHISTLE.get())) n += p.getInventory().getItem(i).getCount();
        }
        return n;
    }

    @Test
    void firstLoginMovesNewPlayerToCitySpawn() { // job 5
        // The spawn chunk is not loaded yet, so the move has to cope with an unloaded target.
        assertFalse(abyss.hasChunkAt(spawn));
        ServerPlayer p = server.joinPlayer("Delver");
        assertEquals(Level.OVERWORLD, p.level().dimension());
        // The move happens on the first tick, not during the join itself.
        server.tickServer();
        assertEquals(ZenleRen.ABYSS_DIMENSION, p.level().dimension());
        // The player's feet land centred on the spawn block in x and z.
        assertEquals(new Vec3(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5), p.position());
        assertEquals(ZenleRen.ABYSS_DIMENSION, p.getRespawnDimension());
        assertEquals(spawn, p.getRespawnPosition());
        // A forced respawn keeps the city spawn even without a bed or anchor there.
        assertTrue(p.isRespawnForced());
        assertEquals(1, redWhistles(p));
        List<String> m = TestGame.messages(p);
        assertTrue(m.contains(ARRIVAL), m.toString());
        assertTrue(m.contains("The Abyss lets you descend freely, but climbing back up brings on the curse of ascent."
                + " Your whistle tells how deep you are allowed to go."), m.toString());
        assertTrue(m.contains("You have been given a Red Whistle. It allows you into the first layer."), m.toString());
    }

    @Test
    void entryRunsOncePerEntryVersion() {
        ServerPlayer p = TestGame.joinAbyss(server, "Cave Raider");
        int told = p.getReceivedMessages().size();
        // logging in again inside the Abyss, or standing in the overworld, does not repeat the entry
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
        TestGame.tick(server, 2);
        p.teleportTo(server.overworld(), 0.5, 64, 0.5, Set.of(), 0, 0);
        TestGame.tick(server, 3);
        assertEquals(Level.OVERWORLD, p.level().dimension());
        assertEquals(told, p.getReceivedMessages().size());
        // an older entry version sends the player in again: arrival told again, no second whistle
        p.getPersistentData().putInt(AbyssEntryHandler.ENTRY_VERSION, 5);
        server.tickServer();
        assertEquals(ZenleRen.ABYSS_DIMENSION, p.level().dimension());
        assertEquals(2, TestGame.messages(p).stream().filter(ARRIVAL::equals).count());
        // Running the entry again does not hand out another Red Whistle.
        assertEquals(1, redWhistles(p));
        // an outdated player already in the Abyss is finished where he stands
        p.moveTo(spawn.getX() - 2.5, spawn.getY(), spawn.getZ() + 0.5, 0, 0);
        p.getPersistentData().putInt(AbyssEntryHandler.ENTRY_VERSION, 0);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
        server.tickServer();
        assertEquals(spawn.getX() - 2.5, p.getX());
        assertEquals(3, TestGame.messages(p).stream().filter(ARRIVAL::equals).count());
        // The rerun stores 6, the version that both 5 and 0 fell short of.
        assertEquals(6, p.getPersistentData().getInt(AbyssEntryHandler.ENTRY_VERSION));
    }

    @Test
    void unsafeSpawnKeepsEntryPending() {
        // Stone at head height makes the spawn unsafe; flag 3 updates both neighbours and clients.
        abyss.setBlock(spawn.above(), Blocks.STONE.defaultBlockState(), 3);
        ServerPlayer p = server.joinPlayer("Rim Walker");
        TestGame.tick(server, 3);
        // moved, but with no safe loaded start the entry stays pending: no spawn, no arrival
        assertEquals(ZenleRen.ABYSS_DIMENSION, p.level().dimension());
        assertNull(p.getRespawnPosition());
        assertTrue(p.getPersistentData().getBoolean(AbyssEntryHandler.ENTRY_PENDING));
        assertFalse(TestGame.messages(p).contains(ARRIVAL));
        abyss.setBlock(spawn.above(), Blocks.AIR.defaultBlockState(), 3);
        // Once the stone is cleared, the next tick completes the pending entry.
        server.tickServer();
        assertEquals(spawn, p.getRespawnPosition());
        assertTrue(TestGame.messages(p).contains(ARRIVAL));
    }
}

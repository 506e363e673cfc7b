/*
 * Exercises three Abyss world rules on a booted server: refusing natural spawns of untagged mobs
 * inside the shaft, clearing rain and thunder, and skipping the night for players who sleep in the
 * Abyss. Spawn checks post the position-check and finalize events directly and require both to
 * give the same verdict. The weather and sleep tests set state, tick the server and read each
 * level's weather flags and day time.
 */
package com.zenleren.events;

import static org.junit.jupiter.api.Assertions.*;

import com.zenleren.TestGame;
import com.zenleren.world.generator.AbyssShape;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.entity.living.MobSpawnEvent.PositionCheck;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Spawn control (10), weather (11) and sleep (12). */
class AbyssWorldRulesTest {
    private MinecraftServer server;
    private ServerLevel abyss;

    @BeforeEach
    void boot() {
        server = TestGame.boot();
        abyss = TestGame.abyss(server);
    }

    /** Posts the two spawn events the game would for a mob at (dx, y) off the shaft centre; true when refused by both. */
    private boolean refused(ServerLevel level, int dx, int y, String species, MobSpawnType type) {
        // A spider stands in for any mob; only its position, tag and spawn type vary between
        // calls.
        Mob mob = EntityType.SPIDER.create(level);
        mob.setPos(AbyssShape.getCenterX(y) + dx, y, AbyssShape.getCenterZ(y));
        // The species tag marks a mob as one of the Abyss's own, and a tagged mob is let through.
        if (species != null) mob.getPersistentData().putString("zenleren.abyss_species", species);
        PositionCheck check = NeoForge.EVENT_BUS.post(new PositionCheck(mob, level, type));
        FinalizeSpawnEvent fin = NeoForge.EVENT_BUS.post(new FinalizeSpawnEvent(mob, level, type));
        // The two hooks must agree: a FAIL position check goes with a cancelled finalize, anything
        // else with an allowed spawn.
        assertEquals(check.getResult() == PositionCheck.Result.FAIL, fin.isSpawnCancelled());
        return fin.isSpawnCancelled();
    }

    @Test
    void untaggedNaturalSpawnsInTheShaftAreRefused() {
        assertTrue(refused(abyss, 0, 500, null, MobSpawnType.NATURAL));
    }

    @Test
    void spawnControlLetsEverythingElseThrough() {
        // Chunk-generation spawns are refused as well as natural ones, here at Y -300 on the shaft
        // axis.
        assertTrue(refused(abyss, 0, -300, null, MobSpawnType.CHUNK_GENERATION));
        assertFalse(refused(abyss, 0, 500, "silkfang", MobSpawnType.NATURAL), "tagged");
        assertFalse(refused(abyss, 0, 500, null, MobSpawnType.COMMAND), "not natural");
        // The same untagged natural spawn is allowed at Y 960 and 3000 blocks off the axis.
        assertFalse(refused(abyss, 0, 960, null, MobSpawnType.NATURAL), "at the sky limit");
        assertFalse(refused(abyss, 3000, 500, null, MobSpawnType.NATURAL), "in the rock outside the shaft");
        assertFalse(refused(server.overworld(), 0, 500, null, MobSpawnType.NATURAL), "overworld");
    }

    @Test
    void rainInTheAbyssIsClearedWithinAHundredTicks() {
        // The arguments are clear time, weather time, raining and thundering: the Abyss gets both,
        // the overworld rain only.
        abyss.setWeatherParameters(0, 6000, true, true);
        server.overworld().setWeatherParameters(0, 6000, true, false);
        TestGame.tick(server, 100);
        assertFalse(abyss.isRaining());
        assertFalse(abyss.isThundering());
        assertTrue(server.overworld().isRaining(), "overworld weather is untouched");
        // Thunder without rain is cleared as well.
        abyss.setWeatherParameters(0, 6000, false, true);
        TestGame.tick(server, 100);
        assertFalse(abyss.isThundering(), "thunder alone is cleared too");
    }

    @Test
    void morningComesInBothLevelsWhenTheAbyssSleeperHasSleptLongEnough() {
        ServerPlayer player = TestGame.joinAbyss(server, "sleeper");
        player.startSleeping(player.blockPosition());
        int ticks = 0;
        while (player.isSleeping() && ticks < 200) {
            // While the player is still asleep the day time must not sit on a 24000 boundary, so
            // morning only comes on waking.
            assertTrue(abyss.getDayTime() % 24000 != 0);
            server.tickServer();
            ticks++;
        }
        // The lone Abyss sleeper wakes after exactly 100 ticks, and both the Abyss and the
        // overworld jump to 24000.
        assertEquals(100, ticks, "woken after 100 ticks in bed");
        assertEquals(24000, abyss.getDayTime());
        assertEquals(24000, server.overworld().getDayTime());
    }

    @Test
    void theNightIsSkippedOnlyWhenEveryAbyssPlayerSleeps() {
        ServerPlayer a = TestGame.joinAbyss(server, "a");
        ServerPlayer b = TestGame.joinAbyss(server, "b");
        ServerPlayer away = server.joinPlayer("away"); // overworld players don't count
        TestGame.tick(server, 2);
        // After two ticks the third player is moved to the overworld, leaving only a and b in the
        // Abyss.
        away.teleportTo(server.overworld(), 0, 64, 0, java.util.Set.of(), 0, 0);
        a.startSleeping(a.blockPosition());
        TestGame.tick(server, 150);
        // After 150 ticks a is still asleep because b is awake.
        assertTrue(a.isSleeping());
        b.startSleeping(b.blockPosition());
        TestGame.tick(server, 100);
        assertFalse(a.isSleeping());
        assertFalse(b.isSleeping());
        // Once b has slept 100 ticks both wake and the Abyss day time is 24000.
        assertEquals(24000, abyss.getDayTime());
    }
}

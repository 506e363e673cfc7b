/*
 * Drives the expedition handler through a booted test server by placing a player at chosen heights
 * above the city spawn and reading back the persistent-data keys, inventory counts and chat lines
 * it produces. Each step teleports and then ticks once through the check, so a descent is built as
 * a sequence of depth samples. The tests pin down the discovery record (highest layer, best depth,
 * deepest Y and a visited-layer bit mask) and the per-layer emerald and relic-fragment payouts
 * gated by the carried whistle. They also cover the return reward that ends an expedition back in
 * the city and pays once per game day in the cases shown.
 */
package com.zenleren.events;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenleren.TestGame;
import com.zenleren.registry.ModItems;
import com.zenleren.world.generator.AbyssCity;
import com.zenleren.world.generator.AbyssShape;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AbyssExpeditionHandlerTest {
    private MinecraftServer server;
    private ServerPlayer player;

    @BeforeEach
    void setUp() {
        // Each test boots its own server and joins a new player, so no player object or tag is
        // shared between tests.
        server = TestGame.boot();
        player = TestGame.joinAbyss(server, "Delver");
    }

    // Stands at y above the city spawn for 10 ticks: exactly one expedition check.
    private void checkAt(int y) {
        BlockPos spawn = AbyssCity.getSpawnPosition();
        // The +0.5 on X and Z puts the player in the middle of the spawn block column, so only Y
        // changes between calls.
        player.teleportTo(spawn.getX() + 0.5, y, spawn.getZ() + 0.5);
        TestGame.tick(server, 10);
    }

    private CompoundTag data() {
        // Reads the live persistent tag, so each assertion sees the state left by the most recent
        // check.
        return player.getPersistentData();
    }

    @Test
    void descentRecordsDepthAndDiscoversLayer() {
        // The Moon Whistle lets layer 2 count as discovered; with only the starting whistle that
        // discovery is blocked, as the next test shows.
        player.getInventory().add(new ItemStack(ModItems.MOON_WHISTLE.get()));
        checkAt(700);
        assertEquals(2, data().getInt(AbyssExpeditionHandler.HIGHEST_LAYER));
        // Best depth is stored in metres from the shape's conversion, while the deepest Y keeps
        // the raw block height of the same Y 700 sample.
        assertEquals(AbyssShape.depthMetersAtY(700), data().getInt(AbyssExpeditionHandler.BEST_DEPTH));
        assertEquals(700, data().getInt(AbyssExpeditionHandler.DEEPEST_Y));
        // Discovering layer 2 pays 2 emeralds, the smallest payout in the per-layer table
        // exercised below.
        assertEquals(2, TestGame.count(player, Items.EMERALD));
        assertTrue(TestGame.messages(player).contains("New layer discovered: layer 2, The Forest, "
                + AbyssShape.depthMetersAtY(700) + " m deep."), TestGame.messages(player).toString());
    }

    @Test
    void discoveriesFollowTheWhistleLimitAndPayByLayer() {
        checkAt(700); // red whistle: layer 2 is beyond the limit, not discovered
        assertEquals(1, data().getInt(AbyssExpeditionHandler.HIGHEST_LAYER));
        assertEquals(0, TestGame.count(player, Items.EMERALD));
        // LAYERS_VISITED sets bit (layer - 1) for each layer a check ran in, even when the whistle
        // blocked discovery: layer 2 sets bit 1, giving 0b10.
        assertEquals(0b10L, data().getLong(AbyssExpeditionHandler.LAYERS_VISITED));
        player.getInventory().add(new ItemStack(ModItems.WHITE_WHISTLE.get()));
        checkAt(700); // now allowed: discovered late
        // The late discovery still pays because HIGHEST_LAYER had stayed at 1.
        assertEquals(2, TestGame.count(player, Items.EMERALD));
        checkAt(0); // layer 4, skipping 3
        assertEquals(4, data().getInt(AbyssExpeditionHandler.HIGHEST_LAYER));
        // Skipping layer 3 pays only layer 4's 5 emeralds, so the reward goes to the layer
        // reached, not to every layer passed.
        assertEquals(2 + 5, TestGame.count(player, Items.EMERALD));
        assertEquals(1, TestGame.count(player, ModItems.RELIC_FRAGMENT.get()));
        checkAt(-550); // layer 5
        assertEquals(2 + 5 + 8, TestGame.count(player, Items.EMERALD));
        assertEquals(1, TestGame.count(player, ModItems.RELIC_FRAGMENT.get()));
        checkAt(-700); // layer 6
        assertEquals(2 + 5 + 8 + 12, TestGame.count(player, Items.EMERALD));
        // Fragments come with the layer 4 and layer 6 discoveries: the count stays at 1 through
        // layer 5 and reaches 2 at layer 6.
        assertEquals(2, TestGame.count(player, ModItems.RELIC_FRAGMENT.get()));
        checkAt(-950); // layer 7
        assertEquals(2 + 5 + 8 + 12 + 20, TestGame.count(player, Items.EMERALD));
        // Bits 1, 3, 4, 5 and 6 are set for layers 2, 4, 5, 6 and 7; bits 0 and 2 stay clear
        // because no check ran in layers 1 or 3.
        assertEquals(0b1111010L, data().getLong(AbyssExpeditionHandler.LAYERS_VISITED));
        int best = data().getInt(AbyssExpeditionHandler.BEST_DEPTH);
        assertEquals(AbyssShape.depthMetersAtY(-950), best);
        checkAt(0); // climbing back: no reward again, record kept
        // 47 is the full sum 2 + 5 + 8 + 12 + 20; the climb to layer 4 adds nothing since it does
        // not pass the recorded layer 7.
        assertEquals(47, TestGame.count(player, Items.EMERALD));
        assertEquals(7, data().getInt(AbyssExpeditionHandler.HIGHEST_LAYER));
        assertEquals(best, data().getInt(AbyssExpeditionHandler.BEST_DEPTH));
        // The shallower sample at Y 0 leaves all three records at their deepest values.
        assertEquals(-950, data().getInt(AbyssExpeditionHandler.DEEPEST_Y));
    }

    // A session that begins high above the city (a tower top) can end in the safety zone.
    @Test
    void returnRewardIsPaidOnceADay() {
        player.getInventory().add(new ItemStack(ModItems.BLACK_WHISTLE.get()));
        checkAt(1000); // session starts at Y 1000
        checkAt(970); // 30 blocks down in the city: not yet a return
        // Moving from Y 1000 to 970 keeps the expedition open; it only closes once the player is
        // back at 960.
        assertTrue(data().getBoolean(AbyssExpeditionHandler.EXPEDITION_ACTIVE));
        checkAt(0); // layer 4 (+5 emeralds and a fragment for the discovery)
        checkAt(960); // back in the city: 4 emeralds and a fragment for layer 4
        assertFalse(data().getBoolean(AbyssExpeditionHandler.EXPEDITION_ACTIVE));
        // 9 is 5 for discovering layer 4 plus a return reward of 4 for reaching layer 4; the
        // second fragment comes with that return.
        assertEquals(5 + 4, TestGame.count(player, Items.EMERALD));
        assertEquals(2, TestGame.count(player, ModItems.RELIC_FRAGMENT.get()));
        assertEquals(1, data().getInt(AbyssExpeditionHandler.EXPEDITION_RETURN_COUNT));
        assertTrue(TestGame.messages(player).contains(
                "Welcome back! Your expedition reached layer 4. Reward: 4 emeralds. Returns so far: 1."));

        checkAt(1000); // same day, second trip
        checkAt(700);
        checkAt(960);
        assertEquals(9, TestGame.count(player, Items.EMERALD));
        // The unpaid second return leaves EXPEDITION_RETURN_COUNT at 1, so the counter only grows
        // with paid returns.
        assertEquals(1, data().getInt(AbyssExpeditionHandler.EXPEDITION_RETURN_COUNT));
        assertFalse(data().getBoolean(AbyssExpeditionHandler.EXPEDITION_ACTIVE));
        assertTrue(TestGame.messages(player).contains("Welcome back! Your expedition reached layer 2."
                + " Today's return reward has already been claimed. Returns so far: 1."));

        // Day time 24100 lies past one full 24000-tick day, which makes the daily return reward
        // available again.
        player.serverLevel().setDayTime(24000L + 100L); // next day
        checkAt(1000);
        checkAt(960);
        // A trip that never leaves layer 1 pays 1 emerald, against 4 for the trip that reached
        // layer 4.
        assertEquals(9 + 1, TestGame.count(player, Items.EMERALD));
        assertEquals(2, data().getInt(AbyssExpeditionHandler.EXPEDITION_RETURN_COUNT));
    }

    @Test
    void descentFromCityAndBackEndsTheExpedition() {
        player.getInventory().add(new ItemStack(ModItems.MOON_WHISTLE.get()));
        // Starting at Y 950 opens an expedition just as Y 1000 does, and coming back to 950 after
        // Y 700 counts as one return.
        checkAt(950);
        checkAt(700);
        checkAt(950);
        assertEquals(1, data().getInt(AbyssExpeditionHandler.EXPEDITION_RETURN_COUNT));
    }
}

/*
 * Tests the progression helpers that turn a player or a Y height into a layer, a depth in metres
 * and a whistle limit, find a safe starting point on the rim, and hand out the starter Red
 * Whistle. Layer lookups are checked against the layer registry and the region map so that all
 * three agree on every boundary. The start search is run in both its generating and its
 * loaded-only form while blocks around the city spawn are changed, and the starter whistle is
 * followed over server ticks.
 */
package com.zenleren.gameplay;

import static org.junit.jupiter.api.Assertions.*;

import com.zenleren.TestGame;
import com.zenleren.registry.ModItems;
import com.zenleren.world.generator.AbyssCity;
import com.zenleren.world.generator.AbyssRegionMap;
import com.zenleren.world.generator.AbyssShape;
import com.zenleren.world.layer.AbyssLayers;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AbyssProgressionTest {
    private MinecraftServer server;

    @BeforeEach
    void boot() {
        server = TestGame.boot();
    }

    private static void clearInventory(ServerPlayer player) {
        // Empties every slot, armour and off hand included, so no whistle is left to raise the
        // limit.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) player.getInventory().setItem(i, ItemStack.EMPTY);
    }

    private static int redWhistles(ServerPlayer player) {
        // Counts Red Whistles in all slots by stack size, so a repeated handout would show as 2.
        int n = 0;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++)
            if (player.getInventory().getItem(i).is(ModItems.RED_WHISTLE.get())) n += player.getInventory().getItem(i).getCount();
        return n;
    }

    /** Job 30: layer, depth, display and limit of a player who entered at the city, then deeper. */
    @Test
    void playerLayerDepthAndLimit() {
        ServerPlayer player = TestGame.joinAbyss(server, "diver");
        assertSame(AbyssLayers.LAYER_1, AbyssProgression.currentLayer(player));
        assertEquals(82, AbyssProgression.depth(player)); // y 950: 10 blocks below 960
        // The display joins the depth in metres and the layer name with two spaces between them.
        assertEquals("Depth 82 m  The Edge", AbyssProgression.layerDisplay(player).getString());
        assertEquals(1, AbyssProgression.maxAllowedLayer(player)); // the Red Whistle
        assertFalse(AbyssProgression.isOverLimit(player));
        // Y 700 is in layer 2, one past the Red Whistle limit, so the player is over it.
        player.setPos(player.getX(), 700, player.getZ());
        assertEquals("Depth 2144 m  The Forest", AbyssProgression.layerDisplay(player).getString());
        assertTrue(AbyssProgression.isOverLimit(player));
    }

    /** Layer boundaries: a boundary Y belongs to the lower layer; all three lookups agree. Depth in metres. */
    @Test
    void layerBoundariesIndexAndDepth() {
        // Each pair is a Y and its expected layer: layer 1 reaches down to 797, 2 to 646, 3 to
        // 112, 4 to -494, 5 to -616, 6 to -919, and 7 covers everything lower.
        int[][] cases = {{2000, 1}, {961, 1}, {797, 1}, {796, 2}, {646, 2}, {645, 3}, {112, 3}, {111, 4},
                {-494, 4}, {-495, 5}, {-616, 5}, {-617, 6}, {-919, 6}, {-920, 7}, {-1024, 7}, {-3000, 7}};
        for (int[] c : cases) {
            assertEquals(c[1], AbyssProgression.layerIndexAtY(c[0]), "y " + c[0]);
            // The registry list is zero-based, so layer n is entry n - 1.
            assertSame(AbyssLayers.ALL_LAYERS.get(c[1] - 1), AbyssLayers.getLayerForY(c[0]));
        }
        for (int y = -1100; y <= 1000; y++) assertEquals(AbyssProgression.layerIndexAtY(y), AbyssRegionMap.getLayerIndex(y));
        // A null player counts as the deepest layer, 7.
        assertEquals(7, AbyssProgression.layerIndex(null));
        // Y 960 and above is depth 0; the listed values work out to about 8.24 m per block below
        // it, rounded down: one block gives 8 m and 1880 blocks give 15500 m.
        assertEquals(0, AbyssShape.depthMetersAtY(960));
        assertEquals(0, AbyssShape.depthMetersAtY(1000));
        assertEquals(8, AbyssShape.depthMetersAtY(959));
        assertEquals(15500, AbyssShape.depthMetersAtY(-920));
        assertEquals(16357, AbyssShape.depthMetersAtY(-1024));
    }

    /** The limit follows the best whistle anywhere in the inventory; one layer past it is over. */
    @Test
    void whistleLimits() {
        ServerPlayer player = TestGame.joinAbyss(server, "ranked");
        clearInventory(player);
        // With nothing in the inventory the limit is still layer 1.
        assertEquals(1, AbyssProgression.maxAllowedLayer(player));
        player.getInventory().setItem(20, new ItemStack(ModItems.BLUE_WHISTLE.get()));
        assertEquals(2, AbyssProgression.maxAllowedLayer(player));
        player.getInventory().setItem(40, new ItemStack(ModItems.BLACK_WHISTLE.get())); // off hand
        player.getInventory().setItem(0, new ItemStack(ModItems.MOON_WHISTLE.get()));
        // With a Moon Whistle in slot 0 and a Black Whistle in off-hand slot 40 the limit is 5,
        // the higher of the two.
        assertEquals(5, AbyssProgression.maxAllowedLayer(player));
        player.setPos(player.getX(), -616, player.getZ());
        // Y -616 is the last Y of layer 5, within the limit; -617 is layer 6, one past it.
        assertFalse(AbyssProgression.isOverLimit(player));
        player.setPos(player.getX(), -617, player.getZ());
        assertTrue(AbyssProgression.isOverLimit(player));
        player.getInventory().setItem(35, new ItemStack(ModItems.WHITE_WHISTLE.get()));
        // The White Whistle in slot 35 lifts the limit to 7, so even Y -1023 is allowed.
        assertEquals(7, AbyssProgression.maxAllowedLayer(player));
        player.setPos(player.getX(), -1023, player.getZ());
        assertFalse(AbyssProgression.isOverLimit(player));
    }

    /** Start positions: the city spawn when safe, else the first safe rim point; the loaded-only search never generates. */
    @Test
    void startPositionsAndSafeRimPoint() {
        ServerLevel abyss = TestGame.abyss(server);
        BlockPos spawn = AbyssCity.getSpawnPosition();
        assertEquals(spawn, AbyssProgression.getLoginStartPosition());
        assertNull(AbyssProgression.findAbyssStartLoaded(abyss));
        assertFalse(abyss.hasChunkAt(spawn));
        // Before the spawn chunk exists the loaded-only search returns null; the full search
        // brings the chunk in, and then the loaded-only search finds the same point.
        assertEquals(spawn, AbyssProgression.findAbyssStart(abyss));
        assertEquals(spawn, AbyssProgression.findAbyssStartLoaded(abyss));

        // Flag 2 sends the change to clients without neighbour updates.
        abyss.setBlock(spawn.above(), Blocks.STONE.defaultBlockState(), 2); // head blocked
        assertFalse(AbyssProgression.isSafeRimPoint(abyss, spawn));
        // The first fallback lies 350 blocks along +X from the shaft centre at Y 960, standing at
        // Y 961.
        BlockPos rim = new BlockPos((int) Math.floor(AbyssShape.getCenterX(960)) + 350, 961, (int) Math.floor(AbyssShape.getCenterZ(960)));
        assertFalse(abyss.hasChunkAt(rim));
        // The rim chunk is not loaded yet, so the loaded-only search finds nothing.
        assertNull(AbyssProgression.findAbyssStartLoaded(abyss));
        assertEquals(rim, AbyssProgression.findAbyssStart(abyss)); // angle 0 of the ring
        assertEquals(rim, AbyssProgression.findAbyssStartLoaded(abyss));

        abyss.setBlock(spawn.above(), Blocks.AIR.defaultBlockState(), 2);
        abyss.setBlock(spawn, Blocks.STONE.defaultBlockState(), 2); // feet blocked
        assertFalse(AbyssProgression.isSafeRimPoint(abyss, spawn));
        abyss.setBlock(spawn, Blocks.AIR.defaultBlockState(), 2);
        assertTrue(AbyssProgression.isSafeRimPoint(abyss, spawn));
        abyss.setBlock(spawn.below(), Blocks.WATER.defaultBlockState(), 2); // nothing solid to stand on
        // A safe point needs free feet and head blocks and something solid below; water underneath
        // fails it.
        assertFalse(AbyssProgression.isSafeRimPoint(abyss, spawn));
    }

    /** Starter whistle: not for creative players (given later in survival), never to one who owns a whistle. */
    @Test
    void starterWhistleBranches() {
        ServerPlayer creative = server.joinPlayer("creative");
        creative.setGameMode(GameType.CREATIVE);
        TestGame.tick(server, 2);
        assertEquals(0, redWhistles(creative));
        creative.setGameMode(GameType.SURVIVAL);
        TestGame.tick(server, 1);
        // Creative players get no whistle; switching to survival hands one out within a tick, and
        // later ticks do not add another.
        assertEquals(1, redWhistles(creative));
        TestGame.tick(server, 5);
        assertEquals(1, redWhistles(creative));
        assertTrue(TestGame.messages(creative).contains("You have been given a Red Whistle. It allows you into the first layer."));

        ServerPlayer owner = server.joinPlayer("owner");
        owner.getInventory().setItem(3, new ItemStack(ModItems.MOON_WHISTLE.get()));
        TestGame.tick(server, 2);
        clearInventory(owner);
        TestGame.tick(server, 3);
        // A player who joined holding a Moon Whistle gets no Red Whistle, even after the inventory
        // is emptied.
        assertEquals(0, redWhistles(owner));
    }
}

/*
 * Tests the Star Thread's anchor-and-reel cycle in a carved-out pocket: a sneaking use anchors on
 * the block in view, a plain use pulls the player to a free spot beside that anchor. Setup clears
 * a five-wide, five-high, eleven-long space south of the player, places one stone block at eye
 * height 6 ahead and computes the expected landing point once. Later uses depend on an anchor set
 * earlier in the same test, so the order of steps matters.
 */
package com.zenleren.item;

import static org.junit.jupiter.api.Assertions.*;

import com.zenleren.TestGame;
import com.zenleren.registry.ModItems;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.*;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.*;

class StarThreadItemTest {
    private MinecraftServer server;
    private ServerPlayer player;
    private BlockPos base;
    private Vec3 start;
    private Vec3 reeled;

    /** The player stands at base looking south (+z) through cleared air at a stone block 6 ahead, eye high. */
    @BeforeEach
    void start() {
        server = TestGame.boot();
        player = TestGame.joinAbyss(server, "Climber");
        base = player.blockPosition();
        fill(-2, 0, 0, 2, 4, 10, Blocks.AIR.defaultBlockState());
        // Stone one block up covers the eye height, so a level gaze due south strikes its north
        // face.
        player.level().setBlock(base.offset(0, 1, 6), Blocks.STONE.defaultBlockState(), 3);
        start = new Vec3(base.getX() + 0.5, base.getY(), base.getZ() + 0.5);
        // anchor = north face centre pushed out 0.72 (z + 5.78); the player's box collides there, so 0.7 up
        reeled = start.add(0, 2.2, 5.28);
        player.teleportTo(start.x, start.y, start.z);
        // Yaw 0 faces +z and pitch 0 is level, aiming the cast straight at the stone.
        player.setYRot(0);
        player.setXRot(0);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.STAR_THREAD.get()));
    }

    private void fill(int x1, int y1, int z1, int x2, int y2, int z2, BlockState state) {
        // Bounds are inclusive and relative to base; flag 3 makes each change update neighbours
        // and reach clients.
        for (int x = x1; x <= x2; x++) {
            for (int y = y1; y <= y2; y++) {
                for (int z = z1; z <= z2; z++) {
                    player.level().setBlock(base.offset(x, y, z), state, 3);
                }
            }
        }
    }

    private InteractionResult use(boolean sneaking) {
        // The sneak flag is set before each use because it decides whether the use anchors or
        // reels.
        player.setShiftKeyDown(sneaking);
        return player.gameMode.useItem(player, player.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND);
    }

    private String lastMessage() {
        return TestGame.messages(player).get(TestGame.messages(player).size() - 1);
    }

    /** Job 24: anchor on the looked-at block, then reel to the first free spot beside it. */
    @Test
    void anchorsAndReels() {
        assertEquals(InteractionResult.SUCCESS, use(true));
        assertEquals("Thread anchored.", lastMessage());
        // The anchor cast emits end rod particles, read from the level's record of sent particles.
        assertTrue(player.serverLevel().getSentParticles().contains(ParticleTypes.END_ROD));
        TestGame.tick(server, 8);
        assertEquals(InteractionResult.SUCCESS, use(false));
        assertEquals("The thread pulls you to the anchor.", lastMessage());
        // A squared distance within 1e-12 means the player lands exactly on the computed spot, not
        // just near it.
        assertEquals(0, player.position().distanceToSqr(reeled), 1e-12);
        // The pull leaves no fall distance behind.
        assertEquals(0.0F, player.getFallDistance());
    }

    /** Reel without anchor, a missed cast keeping the old anchor, no room near it, and outside the Abyss. */
    @Test
    void refusedCasts() {
        assertEquals(InteractionResult.FAIL, use(false));
        assertEquals("Anchor the thread first: sneak and use it on a block.", lastMessage());
        // With no anchor set, the failed reel leaves the player exactly at start.
        assertEquals(start, player.position());
        TestGame.tick(server, 8);
        use(true);
        TestGame.tick(server, 8);

        player.setXRot(-90);
        // Looking straight up into the cleared air misses, yet the earlier anchor stays and the
        // reel still lands on reeled.
        assertEquals(InteractionResult.FAIL, use(true));
        assertEquals("No block in reach to anchor to.", lastMessage());
        assertEquals(InteractionResult.SUCCESS, use(false));
        assertEquals(0, player.position().distanceToSqr(reeled), 1e-12);

        player.teleportTo(start.x, start.y, start.z);
        fill(-1, 1, 4, 1, 4, 5, Blocks.STONE.defaultBlockState());
        // Stone fills z 4 to 5 from 1 to 4 up and z 6 from 2 to 4 up, three wide, walling in the
        // spots beside the anchor.
        fill(-1, 2, 6, 1, 4, 6, Blocks.STONE.defaultBlockState());
        TestGame.tick(server, 12);
        assertEquals(InteractionResult.FAIL, use(false));
        assertEquals("There is no room to stand near the anchor.", lastMessage());
        // The refused reel leaves the player where they stood.
        assertEquals(start, player.position());

        TestGame.tick(server, 8);
        player.teleportTo(server.overworld(), 0.5, 64, 0.5, Set.of(), 0, 0);
        assertEquals(InteractionResult.FAIL, use(false));
        // The overworld refusal has its own message, distinct from the missing-anchor one.
        assertEquals("The Star Thread only works in the Abyss.", lastMessage());
    }
}

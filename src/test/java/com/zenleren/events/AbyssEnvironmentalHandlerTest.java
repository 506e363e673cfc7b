/*
 * Checks environmental hazards in the shaft: damage from standing in water, from long free fall,
 * and from landing in water after a fall. Positions come from the shaft centre at a given y.
 * fall() moves the player down a set number of blocks each tick with downward motion set, so the
 * handler sees the drop as it would in play. Health after a counted number of ticks shows when
 * each hazard fires.
 */
package com.zenleren.events;

import static org.junit.jupiter.api.Assertions.*;

import com.zenleren.TestGame;
import com.zenleren.world.generator.AbyssShape;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AbyssEnvironmentalHandlerTest {
    MinecraftServer server;
    ServerLevel abyss;
    ServerPlayer player;

    @BeforeEach
    void boot() {
        server = TestGame.boot();
        abyss = TestGame.abyss(server);
        player = TestGame.joinAbyss(server, "Delver");
    }

    // a spot in the open shaft of layer 3
    BlockPos shaft(int y) {
        // containing floors the centre coordinates to the block that holds them.
        return BlockPos.containing(AbyssShape.getCenterX(y), y, AbyssShape.getCenterZ(y));
    }

    void water(BlockPos pos) {
        abyss.setBlock(pos, Blocks.WATER.defaultBlockState(), 3);
    }

    // falls (or hovers, blocks = 0) for ticks, as the game moves a falling player
    void fall(int ticks, int blocks) {
        // Downward motion is set once before the loop; the later setPos calls leave it as it is.
        player.setDeltaMovement(new Vec3(0, -1, 0));
        for (int i = 0; i < ticks; i++) {
            player.setPos(player.getX(), player.getY() - blocks, player.getZ());
            server.tickServer();
        }
    }

    @Test
    void longWaterContactHurts() { // job 8
        BlockPos feet = shaft(300);
        water(feet);
        water(feet.above());
        player.moveTo(feet.getX() + 0.5, feet.getY(), feet.getZ() + 0.5, 0, 0);
        // 59 ticks in water do no harm; the 60th tick costs 1.5.
        TestGame.tick(server, 59);
        assertEquals(20.0F, player.getHealth());
        server.tickServer();
        assertEquals(18.5F, player.getHealth());
        // The next hit comes 11 ticks after the first, not another 60.
        TestGame.tick(server, 10);
        assertEquals(18.5F, player.getHealth());
        server.tickServer();
        assertEquals(17.0F, player.getHealth());
        // out of the water for a tick: the next contact waits the full 60 ticks again
        player.moveTo(feet.getX() + 0.5, feet.getY() + 3, feet.getZ() + 0.5, 0, 0);
        server.tickServer();
        // Back in the water for 59 ticks with health unchanged, so the count started over.
        player.moveTo(feet.getX() + 0.5, feet.getY(), feet.getZ() + 0.5, 0, 0);
        TestGame.tick(server, 59);
        assertEquals(17.0F, player.getHealth());
    }

    @Test
    void longFreeFallHurtsAfterSixtyDroppingTicks() {
        BlockPos top = shaft(600);
        player.moveTo(top.getX() + 0.5, top.getY(), top.getZ() + 0.5, 0, 0);
        // 30 + 29 = 59 dropping ticks with 10 hovering ticks between them; hovering pauses the
        // count without resetting it, so the next drop is the 60th.
        fall(30, 1);
        fall(10, 0); // hovering does not count
        fall(29, 1);
        assertEquals(20.0F, player.getHealth());
        fall(1, 1);
        // The 60th dropping tick costs 6.
        assertEquals(14.0F, player.getHealth());
        fall(20, 1);
        assertEquals(14.0F, player.getHealth());
        // The next 6 come 21 dropping ticks later, on the 81st.
        fall(1, 1);
        assertEquals(8.0F, player.getHealth());
    }

    @Test
    void waterLandingDealsTheFallOnce() {
        BlockPos pool = shaft(300);
        water(pool);
        water(pool.below());
        // Starts 12 blocks above the top water block, over water two blocks deep.
        player.moveTo(pool.getX() + 0.5, pool.getY() + 12, pool.getZ() + 0.5, 0, 0);
        fall(11, 1); // 10 blocks fallen when the feet touch the water
        // 20 - 13 = 7 damage for the 10 blocks fallen.
        assertEquals(13.0F, player.getHealth());
        fall(1, 1);
        // One more block into the water and 25 hovering ticks leave health at 13, so the landing
        // is dealt only once.
        fall(25, 0);
        assertEquals(13.0F, player.getHealth());
    }
}

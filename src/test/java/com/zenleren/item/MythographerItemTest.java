/*
 * Drives the Mythographer book through uses at offsets from a fixed starting block and compares
 * the last chat line each time. The cases cover marking a place, compass hints with height and
 * distance, clearing on arrival, and one point of durability per use. useAt waits out the
 * cooldown, moves the player and then reads the newest message, so each call stands alone.
 */
package com.zenleren.item;

import static org.junit.jupiter.api.Assertions.*;

import com.zenleren.TestGame;
import com.zenleren.registry.ModItems;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.*;

class MythographerItemTest {
    private MinecraftServer server;
    private ServerPlayer player;
    private ItemStack book;
    /**
     * The player's block at join; every offset in useAt is measured from it, and both tests mark
     * it first.
     */
    private BlockPos mark;

    @BeforeEach
    void start() {
        server = TestGame.boot();
        player = TestGame.joinAbyss(server, "Mapper");
        book = new ItemStack(ModItems.MYTHOGRAPHER.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, book);
        mark = player.blockPosition();
    }

    /** Uses the book standing at mark + (dx, dy, dz) after its 20-tick cooldown; returns what it says. */
    private String useAt(int dx, int dy, int dz) {
        // Ticking 20 first lets the book's cooldown lapse, so back-to-back calls are never
        // refused.
        TestGame.tick(server, 20);
        // Adding 0.5 to x and z centres the player in the target block, so the block position the
        // book reads is exactly mark plus the offset.
        player.teleportTo(mark.getX() + dx + 0.5, mark.getY() + dy, mark.getZ() + dz + 0.5);
        player.gameMode.useItem(player, player.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND);
        List<String> messages = TestGame.messages(player);
        return messages.get(messages.size() - 1);
    }

    /** Job 23: mark a place, be pointed back to it, clear it on reaching it, then mark anew. */
    @Test
    void marksPointsAndClears() {
        int x = mark.getX(), y = mark.getY(), z = mark.getZ();
        assertEquals("Place marked at " + x + ", " + y + ", " + z + ".", useAt(0, 0, 0));
        assertEquals("The mark lies to the west, 0 blocks up, 10 blocks away (marked on layer 1).", useAt(10, 0, 0));
        // An offset of one block east and one north already counts as arrival, while a straight
        // distance of 3 in the next test only points.
        assertEquals("You have reached the mark. It is cleared.", useAt(1, 0, -1));
        assertEquals("Place marked at " + (x + 4) + ", " + y + ", " + z + ".", useAt(4, 0, 0));
        // Four uses, the clearing one included, each wore the book by one point.
        assertEquals(4, book.getDamageValue());
    }

    /** Directions by compass, the signed height, and the distance 3 that still only points. */
    @Test
    void directionHeightAndDistance() {
        useAt(0, 0, 0);
        // From (-3, 0, -3) the reported distance is 6, the sum of the x and z offsets, not the
        // 4.24 of a straight line; (-4, 0, 4) gives 8 the same way.
        assertEquals("The mark lies to the southeast, 0 blocks up, 6 blocks away (marked on layer 1).", useAt(-3, 0, -3));
        assertEquals("The mark lies to the north, 0 blocks up, 3 blocks away (marked on layer 1).", useAt(0, 0, 3));
        assertEquals("The mark lies to the northeast, 0 blocks up, 8 blocks away (marked on layer 1).", useAt(-4, 0, 4));
        // Standing 5 below the mark reads as 5 up, so the height is signed from the player toward
        // the mark.
        assertEquals("The mark lies to the east, 5 blocks up, 5 blocks away (marked on layer 1).", useAt(0, -5, 0));
    }
}

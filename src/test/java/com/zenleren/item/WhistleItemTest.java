/*
 * Tests the whistle items on a fresh test server, with one player placed in the Abyss before each
 * test. The first test blows the starter whistle from the main hand and checks the result, the
 * chat line, the flute sound and which nearby mobs turn on the player, then the 30-tick cooldown
 * and the lack of effect in the overworld. The second test fills inventory slots with whistles and
 * reads AbyssProgression's layer limit after each change.
 */
package com.zenleren.item;

import static org.junit.jupiter.api.Assertions.*;

import com.zenleren.TestGame;
import com.zenleren.gameplay.AbyssProgression;
import com.zenleren.registry.ModItems;
import java.util.List;
import java.util.Set;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.*;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.*;

class WhistleItemTest {
    private MinecraftServer server;
    private ServerPlayer player;

    @BeforeEach
    void start() {
        // Each test boots its own server, so targets, cooldowns and inventory changes never carry
        // over between tests.
        server = TestGame.boot();
        player = TestGame.joinAbyss(server, "Whistler");
    }

    private <T extends Mob> T spawn(EntityType<T> type, double dx) {
        T mob = type.create(player.level());
        // Mobs are offset along X only, at the player's own Y and Z, so dx alone sets their
        // distance.
        mob.setPos(player.getX() + dx, player.getY(), player.getZ());
        player.level().addFreshEntity(mob);
        return mob;
    }

    private InteractionResult blow() {
        // useItem's result is what the tests check: CONSUME when the whistle sounds, PASS while it
        // is cooling down.
        return player.gameMode.useItem(player, player.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND);
    }

    private String lastMessage() {
        // List.get(size - 1) throws if the player has received no message yet.
        return TestGame.messages(player).get(TestGame.messages(player).size() - 1);
    }

    /** Job 18: the starter whistle sounds, and monsters near the player turn on them, in the Abyss only. */
    @Test
    void signalTurnsNearbyMonstersOnThePlayer() {
        // A spider is 1.4 wide: at 20.9 its box reaches within 20 blocks of the player's, at 21.1 not.
        Monster near = spawn(EntityType.SPIDER, 20.9);
        // The far spider stands on the opposite side, so both spiders are equally placed apart
        // from the 20-block reach.
        Monster far = spawn(EntityType.SPIDER, -21.1);
        Mob rabbit = spawn(EntityType.RABBIT, 2);
        assertTrue(player.getMainHandItem().is(ModItems.RED_WHISTLE.get()));
        assertEquals(InteractionResult.CONSUME, blow());
        assertEquals("Your Red Whistle sounds through the Abyss.", lastMessage());
        assertTrue(player.level().getPlayedSounds().contains(SoundEvents.NOTE_BLOCK_FLUTE.value()));
        assertSame(player, near.getTarget());
        assertNull(far.getTarget());
        assertNull(rabbit.getTarget());
        // 30 ticks of cooldown
        assertEquals(InteractionResult.PASS, blow());
        // Ticking the server through the full 30-tick cooldown lets the whistle sound again.
        TestGame.tick(server, 30);
        // In the overworld the whistle still answers CONSUME, but a spider 3 blocks away gains no
        // target.
        player.teleportTo(server.overworld(), 0.5, 64, 0.5, Set.of(), 0, 0);
        Monster overworld = spawn(EntityType.SPIDER, 3);
        assertEquals(InteractionResult.CONSUME, blow());
        assertNull(overworld.getTarget());
    }

    /** The highest whistle carried anywhere (a lower one later, the off hand too) sets the layer limit. */
    @Test
    void highestWhistleSetsTheLayerLimit() {
        Inventory inventory = player.getInventory();
        // With slot 0 emptied the limit reads 1, the same as the Red Whistle's rank in the loop
        // below.
        inventory.setItem(0, ItemStack.EMPTY);
        assertEquals(1, AbyssProgression.maxAllowedLayer(player));
        var whistles = List.of(ModItems.RED_WHISTLE, ModItems.BLUE_WHISTLE, ModItems.MOON_WHISTLE, ModItems.BLACK_WHISTLE,
                ModItems.WHITE_WHISTLE);
        int[] limits = {1, 2, 3, 5, 7};
        // A Red Whistle stays in slot 30 throughout, so each rank in slot 3 must win over it. For
        // example, with Blue in slot 3 the limit is 2, not 1.
        inventory.setItem(30, new ItemStack(ModItems.RED_WHISTLE.get()));
        for (int i = 0; i < limits.length; i++) {
            inventory.setItem(3, new ItemStack(whistles.get(i).get()));
            assertEquals(limits[i], AbyssProgression.maxAllowedLayer(player), "rank " + i);
        }
        inventory.setItem(3, new ItemStack(ModItems.MOON_WHISTLE.get()));
        // Moon (3) in the main inventory and Black (5) in the off hand give 5, so the off hand
        // counts and the higher whistle wins.
        inventory.setItem(Inventory.SLOT_OFFHAND, new ItemStack(ModItems.BLACK_WHISTLE.get()));
        assertEquals(5, AbyssProgression.maxAllowedLayer(player));
    }
}

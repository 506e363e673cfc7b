/*
 * Checks the Thousand Men Pin: each use in the Abyss installs a pin counted in the player's
 * persistent data, using up one pin and one food point, installs at most three, and is refused in
 * the overworld. Each test starts with five pins in the main hand.
 */
package com.zenleren.item;

import static org.junit.jupiter.api.Assertions.*;

import com.zenleren.TestGame;
import com.zenleren.registry.ModItems;
import java.util.Set;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.*;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import org.junit.jupiter.api.*;

class ThousandMenPinItemTest {
    private MinecraftServer server;
    private ServerPlayer player;

    @BeforeEach
    void start() {
        server = TestGame.boot();
        player = TestGame.joinAbyss(server, "Pinned");
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.THOUSAND_MEN_PIN.get(), 5));
    }

    private InteractionResult use() {
        return player.gameMode.useItem(player, player.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND);
    }

    private int pins() {
        // Reads the installed count under the item class's own key, so the test follows any change
        // to that key.
        return player.getPersistentData().getInt(ThousandMenPinItem.INSTALLED_PINS);
    }

    private String lastMessage() {
        return TestGame.messages(player).get(TestGame.messages(player).size() - 1);
    }

    /** Job 21: a pin used in the Abyss is installed in the player, for one pin and one hunger point. */
    @Test
    void installsAPin() {
        assertEquals(InteractionResult.CONSUME, use());
        assertEquals(1, pins());
        assertEquals(4, player.getMainHandItem().getCount());
        // A freshly joined player's food starts at 20, so 19 shows one point spent.
        assertEquals(19, player.getFoodData().getFoodLevel());
        assertEquals("Pin installed. Pins in place: 1.", lastMessage());
    }

    /** At most three; food never drops below 1; a creative player keeps the pin. */
    @Test
    void threePinsAtMost() {
        player.getFoodData().setFoodLevel(2);
        player.setGameMode(GameType.CREATIVE);
        use();
        // The creative use installs a pin but the stack stays at 5.
        assertEquals(5, player.getMainHandItem().getCount());
        player.setGameMode(GameType.SURVIVAL);
        use();
        assertEquals(InteractionResult.CONSUME, use());
        assertEquals("Pin installed. Pins in place: 3.", lastMessage());
        assertEquals(3, pins());
        assertEquals(3, player.getMainHandItem().getCount());
        // Starting from food 2, the level ends at 1 rather than 0, since food is not taken below
        // 1.
        assertEquals(1, player.getFoodData().getFoodLevel());

        assertEquals(InteractionResult.FAIL, use());
        assertEquals("You cannot install any more pins.", lastMessage());
        assertEquals(3, pins());
        // The fourth attempt fails and changes neither the count nor the stack.
        assertEquals(3, player.getMainHandItem().getCount());
    }

    /** Outside the Abyss nothing is installed or spent. */
    @Test
    void refusedOutsideTheAbyss() {
        player.teleportTo(server.overworld(), 0.5, 64, 0.5, Set.of(), 0, 0);
        assertEquals(InteractionResult.FAIL, use());
        assertEquals("The pin can only be installed in the Abyss.", lastMessage());
        assertEquals(0, pins());
        // Nothing installed and no pin spent outside the Abyss.
        assertEquals(5, player.getMainHandItem().getCount());
    }
}

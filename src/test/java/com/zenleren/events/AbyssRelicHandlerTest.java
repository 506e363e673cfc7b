/*
 * Checks the relic handler's effects by driving a player in the Abyss through fall events, item
 * use and server ticks. Falls are posted straight onto the NeoForge event bus, so the returned
 * event shows how distance and damage multiplier were changed. The other tests read food
 * exhaustion, mob effects and translated chat lines after a fixed number of ticks. They cover fall
 * softening from an off-hand Fog Weave and a one-use impact buffer, hunger drain that grows with
 * the layer, the Tomorrow Signal forecast and Strength from installed pins.
 */
package com.zenleren.events;

import static org.junit.jupiter.api.Assertions.*;

import com.zenleren.TestGame;
import com.zenleren.registry.ModItems;
import com.zenleren.world.generator.AbyssShape;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AbyssRelicHandlerTest {
    private MinecraftServer server;
    private ServerPlayer player;

    @BeforeEach
    void boot() {
        server = TestGame.boot();
        player = TestGame.joinAbyss(server, "diver");
    }

    private void use(ItemLike item) {
        ItemStack stack = new ItemStack(item);
        // The stack goes into the main hand before useItem, so the item is used as the held stack.
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        player.gameMode.useItem(player, player.level(), stack, InteractionHand.MAIN_HAND);
    }

    private LivingFallEvent fall() {
        // Every fall starts at 20 blocks with a multiplier of 1, so any change comes from the
        // subscribed handlers; post hands back the same event after they run.
        return NeoForge.EVENT_BUS.post(new LivingFallEvent(player, 20.0F, 1.0F));
    }

    private void moveTo(int y) {
        // The shaft's centre X and Z depend on Y, so the player is placed on the centre line at
        // that height.
        player.teleportTo(AbyssShape.getCenterX(y), y, AbyssShape.getCenterZ(y));
    }

    private static String text(String key, Object... args) {
        // Resolves a translation key to plain text so expected lines match what the chat log
        // stores.
        return Component.translatable(key, args).getString();
    }

    @Test
    void fogWeaveAndTheImpactBufferSoftenFallsInTheAbyss() {
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(ModItems.FOG_WEAVE.get()));
        LivingFallEvent weave = fall();
        // An off-hand Fog Weave cuts distance by 35 percent (20 to 13) and sets the damage
        // multiplier to 0.35.
        assertEquals(13.0F, weave.getDistance(), 1e-4);
        assertEquals(0.35F, weave.getDamageMultiplier(), 1e-6);
        use(ModItems.PRINCESS_BOSOM.get());
        LivingFallEvent both = fall();
        // With the buffer armed both apply: 20 x 0.65 x 0.35 = 4.55 blocks and a multiplier of
        // 0.35 x 0.15 = 0.0525.
        assertEquals(20.0F * 0.65F * 0.35F, both.getDistance(), 1e-4);
        assertEquals(0.35F * 0.15F, both.getDamageMultiplier(), 1e-6);
        assertTrue(TestGame.messages(player).contains(text("message.zenleren.princess_bosom_impact")));
        assertEquals(13.0F, fall().getDistance(), 1e-4, "the buffer is spent on one fall");
        use(ModItems.PRINCESS_BOSOM.get()); // on cooldown: nothing armed
        assertEquals(13.0F, fall().getDistance(), 1e-4);
        player.teleportTo(server.overworld(), 0, 64, 0, java.util.Set.of(), 0, 0);
        assertEquals(20.0F, fall().getDistance(), "no softening outside the Abyss");
    }

    @Test
    void hungerDrainsOnceEveryEightyOneTicksByLayer() {
        // Expected exhaustion over 81 ticks: none in layer 1 at Y 880, 0.06 in layer 3 at Y 300
        // and 0.14 in layer 7 at Y -980.
        float[] expected = {0, 0.02F * 3, 0.02F * 7};
        int[] ys = {880, 300, -980};
        // The White Whistle raises the limit to layer 7, so none of the three heights is over it.
        player.getInventory().add(new ItemStack(ModItems.WHITE_WHISTLE.get()));
        for (int i = 0; i < ys.length; i++) {
            moveTo(ys[i]);
            float before = player.getFoodData().getExhaustionLevel();
            TestGame.tick(server, 81);
            assertEquals(expected[i], player.getFoodData().getExhaustionLevel() - before, 1e-5, "y " + ys[i]);
        }
    }

    @Test
    void tomorrowSignalForecastsTheBlocksLeftBeforeTheCurse() {
        moveTo(300); // layer 3 with a Red Whistle: over the limit, 20 blocks become 14
        TestGame.tick(server, 300);
        // Without the signal no forecast is sent, though the player stays past the limit for 300
        // ticks.
        assertFalse(TestGame.messages(player).stream().anyMatch(m -> m.equals(text("message.zenleren.tomorrow_signal_forecast", 14))));
        // Slot 20 is in the main inventory rather than the hotbar, so the signal works without
        // being held.
        player.getInventory().setItem(20, new ItemStack(ModItems.TOMORROW_SIGNAL.get()));
        // After this 5-block move the expected forecast is 9 blocks rather than 14.
        player.teleportTo(player.getX(), 305, player.getZ());
        TestGame.tick(server, 300);
        assertTrue(TestGame.messages(player).contains(text("message.zenleren.tomorrow_signal_forecast", 9)));
    }

    @Test
    void installedPinsGiveStrengthByCountAndCostHunger() {
        for (int pins = 1; pins <= 3; pins++) {
            use(ModItems.THOUSAND_MEN_PIN.get());
            // One tick after each use lets the handler update Strength for the new pin count.
            TestGame.tick(server, 1);
            MobEffectInstance strength = player.getEffect(MobEffects.DAMAGE_BOOST);
            assertEquals(pins - 1, strength.getAmplifier());
            assertFalse(strength.isVisible() || strength.isAmbient());
            // The effect hides its particles and is not ambient but shows its icon, and it lasts
            // at most 60 ticks.
            assertTrue(strength.showIcon() && strength.getDuration() <= 60);
        }
        TestGame.tick(server, 200);
        // After 200 more ticks the effect still has at least 30 ticks left, so it keeps being
        // renewed while the pins are installed.
        assertTrue(player.getEffect(MobEffects.DAMAGE_BOOST).getDuration() >= 30, "renewed");
        float before = player.getFoodData().getExhaustionLevel();
        TestGame.tick(server, 101); // layer 1 at the city: 0.05 * 1 + 0.18 * 3
        assertEquals(0.59F, player.getFoodData().getExhaustionLevel() - before, 1e-5);
    }
}

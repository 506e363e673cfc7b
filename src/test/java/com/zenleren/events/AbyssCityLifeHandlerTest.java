/*
 * Tests the city NPCs and their services as the player sees them: trades offered, guild contracts,
 * whistle upgrades, supply packs, smith repairs, medic care and scout reports. setUp joins one
 * player to the Abyss and ticks 100 times so the city check has spawned the NPCs. click posts an
 * EntityInteract event on the NeoForge bus for the first NPC of a role and reports whether it was
 * cancelled; a plain click and a crouching click reach different services. Each asserted message
 * is the last chat line the player received, so the order of clicks, moves and gifts in a test is
 * its scenario.
 */
package com.zenleren.events;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import com.zenleren.TestGame;
import com.zenleren.registry.ModItems;
import com.zenleren.world.generator.AbyssCity;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AbyssCityLifeHandlerTest {
    private MinecraftServer server;
    private ServerPlayer player;

    @BeforeEach
    void setUp() {
        server = TestGame.boot();
        player = TestGame.joinAbyss(server, "Rim Walker");
        TestGame.tick(server, 100); // the city check spawns the NPCs
    }

    private List<Villager> npcs(String role) {
        BlockPos c = AbyssCity.getCenterPosition();
        // The box covers 60 blocks around the city centre between y 900 and 1100; a null role
        // returns every villager in it.
        return TestGame.abyss(server).getEntitiesOfClass(Villager.class,
                new AABB(c.getX() - 60, 900, c.getZ() - 60, c.getX() + 60, 1100, c.getZ() + 60),
                v -> role == null || role.equals(v.getPersistentData().getString("zenleren.city_npc_role")));
    }

    /** Right-clicks the role's NPC with the main hand; true when the click was cancelled. */
    private boolean click(String role, boolean crouching) {
        player.setShiftKeyDown(crouching);
        // Only the handlers run, because the event is posted directly. A result of not cancelled
        // leaves the normal trade screen to open, as the supply and smith tests show for plain
        // clicks.
        return NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(player,
                InteractionHand.MAIN_HAND, npcs(role).get(0))).isCanceled();
    }

    private String lastMessage() {
        List<String> all = TestGame.messages(player);
        // Throws when no message has arrived yet, so callers use it only after a click or move
        // that sends one.
        return all.get(all.size() - 1);
    }

    private void moveTo(int y) {
        BlockPos spawn = AbyssCity.getSpawnPosition();
        // Teleports above the city spawn at height y, then ticks once so the contract's height
        // check can run and report.
        player.teleportTo(spawn.getX() + 0.5, y, spawn.getZ() + 0.5);
        TestGame.tick(server, 1);
    }

    private void give(Item item, int count) {
        player.getInventory().add(new ItemStack(item, count));
    }

    @Test
    void npcsOfferTradesAndTheGuildPaysAContract() {
        Map<String, String> names = Map.of("guild", "Guildmaster", "supply", "Supply Trader",
                "relic", "Relic Appraiser", "medic", "Expedition Medic", "cook", "Expedition Cook",
                "smith", "Abyss Blacksmith", "scout", "Abyss Scout");
        // Expected number of trade offers per role; the guild and the medic offer none.
        Map<String, Integer> offers = Map.of("guild", 0, "supply", 5, "relic", 43, "medic", 0,
                "cook", 5, "smith", 5, "scout", 5);
        TestGame.tick(server, 100); // a second check adds no duplicates
        // One NPC for each of the seven roles, with no duplicates.
        assertEquals(7, npcs(null).size());
        names.forEach((role, name) -> {
            Villager v = npcs(role).get(0);
            assertEquals(name, v.getCustomName().getString());
            assertEquals(offers.get(role), v.getOffers().size(), role);
        });
        // no item is sold for fewer emeralds than any NPC pays for it
        List<MerchantOffer> all = npcs(null).stream().flatMap(v -> v.getOffers().stream()).toList();
        // Checks every pair of offers. When a sale costs emeralds and another offer takes the sold
        // item as payment, the sale's emerald price must be at least that purchase's result count.
        for (MerchantOffer sale : all)
            for (MerchantOffer purchase : all)
                if (sale.getCostA().is(Items.EMERALD) && purchase.getCostA().is(sale.getResult().getItem()))
                    assertTrue(sale.getCostA().getCount() >= purchase.getResult().getCount(), sale.getResult().toString());

        assertTrue(click("guild", false));
        // With the starting inventory, the first contract targets layer 1 at Y 800.
        assertEquals("Contract accepted: descend to layer 1 and reach Y 800, then report back.", lastMessage());
        moveTo(801);
        // At Y 801, one block short, the last message is still the acceptance.
        assertTrue(lastMessage().startsWith("Contract accepted"));
        moveTo(800);
        // Reaching Y 800 exactly counts, so the target height is inclusive.
        assertEquals("Contract target on layer 1 reached. Return to the guild in Orth.", lastMessage());
        moveTo(950);
        click("guild", false);
        // The report happens back in the city at 950, where the contract is handed in.
        assertEquals("Contract complete! You earn 5 emeralds.", lastMessage());
        assertEquals(5, TestGame.count(player, Items.EMERALD));
        // A layer 1 contract pays 5 emeralds and no whistle fragment, and it raises the persistent
        // completion counter to 1.
        assertEquals(0, TestGame.count(player, ModItems.WHISTLE_FRAGMENT.get()));
        assertEquals(1, player.getPersistentData().getInt("zenleren.city_contracts_completed"));
    }

    @Test
    void contractsAlternateTargetsAndRewards() {
        give(ModItems.BLACK_WHISTLE.get(), 1); // layer 5: top -495, bottom -617
        click("guild", false);
        assertEquals("Contract accepted: descend to layer 5 and reach Y -535, then report back.", lastMessage());
        // A second click while the contract is open only restates it.
        click("guild", false);
        assertEquals("Your contract: reach Y -535 on layer 5.", lastMessage());
        moveTo(-535);
        click("guild", false); // reached, but away from the city
        assertEquals("You reached the target. Come back to the city to hand in the contract.", lastMessage());
        moveTo(950);
        int emeralds = TestGame.count(player, Items.EMERALD);
        int relics = TestGame.count(player, ModItems.RELIC_FRAGMENT.get());
        click("guild", false);
        // This layer 5 contract pays 13 emeralds, one whistle fragment and one relic fragment.
        assertEquals("Contract complete! You earn 13 emeralds.", lastMessage());
        assertEquals(emeralds + 13, TestGame.count(player, Items.EMERALD));
        assertEquals(1, TestGame.count(player, ModItems.WHISTLE_FRAGMENT.get()));
        assertEquals(relics + 1, TestGame.count(player, ModItems.RELIC_FRAGMENT.get()));

        // contract 2 is a recovery; fragments already carried do not count
        click("guild", false);
        assertEquals("Recovery contract accepted: reach Y -576 on layer 5 and bring back 2 relic fragments.",
                lastMessage());
        // This fragment arrives after the contract was accepted, so it counts even before the
        // target is reached: 1 of 2.
        give(ModItems.RELIC_FRAGMENT.get(), 1);
        click("guild", false);
        assertEquals("Your recovery contract: reach Y -576 on layer 5. Fragments recovered: 1 of 2.", lastMessage());
        moveTo(-576);
        moveTo(950);
        click("guild", false);
        // Reaching the target and returning is not enough while one fragment is still missing.
        assertEquals("You still need 1 more relic fragments to complete the contract.", lastMessage());
        give(ModItems.RELIC_FRAGMENT.get(), 1);
        relics = TestGame.count(player, ModItems.RELIC_FRAGMENT.get());
        emeralds = TestGame.count(player, Items.EMERALD);
        // Handing in removes the 2 recovered fragments and pays one back, hence relics − 2 + 1;
        // whistle fragments rise from 1 to 3, so this contract pays 2.
        click("guild", false);
        assertEquals("Contract complete! You earn 16 emeralds.", lastMessage());
        assertEquals(emeralds + 16, TestGame.count(player, Items.EMERALD));
        assertEquals(1 + 2, TestGame.count(player, ModItems.WHISTLE_FRAGMENT.get()));
        assertEquals(relics - 2 + 1, TestGame.count(player, ModItems.RELIC_FRAGMENT.get()));

        click("guild", false); // contract 3: the third depth of the layer
        assertEquals("Contract accepted: descend to layer 5 and reach Y -593, then report back.", lastMessage());
    }

    @Test
    void guildUpgradesTheWhistleWhenRequirementsAreMet() {
        player.getInventory().setItem(0, ItemStack.EMPTY); // no whistle: nothing to upgrade
        int told = TestGame.messages(player).size();
        // With no whistle, a crouching guild click is still cancelled, but no message is sent.
        assertTrue(click("guild", true));
        assertEquals(told, TestGame.messages(player).size());

        give(ModItems.RED_WHISTLE.get(), 1);
        give(ModItems.WHISTLE_FRAGMENT.get(), 4);
        give(Items.EMERALD, 3);
        // The fragments and emeralds are enough (4 of 3 and 3 of 2), but no contract is complete,
        // so nothing is taken.
        click("guild", true); // no contract completed yet
        assertEquals("To earn a Blue Whistle you need 3 whistle fragments, 2 emeralds and 1 completed contracts.",
                lastMessage());
        assertEquals(1, TestGame.count(player, ModItems.RED_WHISTLE.get()));
        assertEquals(4, TestGame.count(player, ModItems.WHISTLE_FRAGMENT.get()));

        player.getPersistentData().putInt("zenleren.city_contracts_completed", 1);
        // The upgrade consumes the Red Whistle, 3 fragments (4 → 1) and 2 emeralds (3 → 1), and
        // gives a Blue Whistle.
        click("guild", true);
        assertEquals("The guild grants you a Blue Whistle.", lastMessage());
        assertEquals(0, TestGame.count(player, ModItems.RED_WHISTLE.get()));
        assertEquals(1, TestGame.count(player, ModItems.BLUE_WHISTLE.get()));
        assertEquals(1, TestGame.count(player, ModItems.WHISTLE_FRAGMENT.get()));
        assertEquals(1, TestGame.count(player, Items.EMERALD));

        give(ModItems.WHITE_WHISTLE.get(), 1); // the highest rank has no upgrade
        told = TestGame.messages(player).size();
        click("guild", true);
        // With a White Whistle held, the crouching click sends no message at all.
        assertEquals(told, TestGame.messages(player).size());
    }

    @Test
    void supplyPackNeedsAContractAndEmeraldsOncePerContract() {
        int told = TestGame.messages(player).size();
        assertFalse(click("supply", false)); // a plain click opens the trades
        assertEquals(told, TestGame.messages(player).size());
        // A crouching click asks for the pack, which is refused without an active contract.
        assertTrue(click("supply", true));
        assertEquals("Supply packs are only for delvers with an active contract.", lastMessage());
        // Accepting a contract makes the pack available; 1 emerald is below its price of 2.
        click("guild", false);
        give(Items.EMERALD, 1);
        click("supply", true);
        assertEquals("A supply pack costs 2 emeralds.", lastMessage());
        give(Items.EMERALD, 2);
        click("supply", true);
        assertEquals("You receive a supply pack for your expedition.", lastMessage());
        // 3 emeralds − 2 leaves 1; the pack gives 9 bread, 18 torches and 9 ladders, and no glow
        // berries.
        assertEquals(1, TestGame.count(player, Items.EMERALD));
        assertEquals(9, TestGame.count(player, Items.BREAD));
        assertEquals(18, TestGame.count(player, Items.TORCH));
        assertEquals(9, TestGame.count(player, Items.LADDER));
        assertEquals(0, TestGame.count(player, Items.GLOW_BERRIES));
        click("supply", true);
        // A second claim for the same contract is refused, and nothing more is given.
        assertEquals("You have already claimed a supply pack for this contract.", lastMessage());
        assertEquals(9, TestGame.count(player, Items.BREAD));
    }

    @Test
    void smithRepairsForEmeraldsByDurability() {
        assertTrue(click("smith", true));
        assertEquals("Hold a damaged item in your main hand for the smith to repair.", lastMessage());
        ItemStack umbrella = new ItemStack(ModItems.SCALE_UMBRELLA.get()); // durability 768: cost 4
        player.getInventory().selected = 1;
        player.getInventory().setItem(1, umbrella);
        // An undamaged item gets the same refusal as an empty hand.
        click("smith", true);
        assertEquals("Hold a damaged item in your main hand for the smith to repair.", lastMessage());
        umbrella.setDamageValue(200);
        give(Items.EMERALD, 3);
        click("smith", true);
        // 3 emeralds are below the cost of 4, so the damage stays at 200.
        assertEquals("Repairs cost 4 emeralds.", lastMessage());
        assertEquals(200, umbrella.getDamageValue());
        give(Items.EMERALD, 5);
        click("smith", true);
        // With 8 emeralds, the first repair takes 4 and fixes 128 points, taking 200 down to 72.
        assertEquals("The smith repairs 128 points of damage.", lastMessage());
        assertEquals(72, umbrella.getDamageValue());
        click("smith", true);
        // The second repair takes the other 4 emeralds and fixes only the remaining 72, stopping
        // at 0.
        assertEquals("The smith repairs 72 points of damage.", lastMessage());
        assertEquals(0, umbrella.getDamageValue());
        assertEquals(0, TestGame.count(player, Items.EMERALD));
        // A plain click is not cancelled, so the smith's trades open as usual.
        assertFalse(click("smith", false));
    }

    @Test
    void medicHealsForFreeAndScoutReports() {
        // Low health, low food, no air and two harmful effects, so the heal is checked on every
        // one of them.
        player.setHealth(4.0F);
        player.getFoodData().setFoodLevel(3);
        player.setAirSupply(0);
        player.addEffect(new MobEffectInstance(MobEffects.POISON, 200, 0));
        player.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 200, 0));
        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(player, InteractionHand.OFF_HAND,
                npcs("medic").get(0)));
        // An off-hand interaction changes nothing.
        assertEquals(4.0F, player.getHealth()); // the off hand is ignored
        // A plain medic click is cancelled and heals for free.
        assertTrue(click("medic", false));
        assertEquals("The medic tends to your wounds. You feel restored.", lastMessage());
        assertEquals(player.getMaxHealth(), player.getHealth());
        assertEquals(20, player.getFoodData().getFoodLevel());
        assertEquals(player.getMaxAirSupply(), player.getAirSupply());
        assertFalse(player.hasEffect(MobEffects.POISON) || player.hasEffect(MobEffects.BLINDNESS));

        // Accepting a contract is why the report below names contract layer 1.
        click("guild", false);
        assertTrue(click("scout", true));
        // The deepest dive is read from the same BEST_DEPTH key, so the expected text matches
        // whatever depth is stored.
        int best = player.getPersistentData().getInt(AbyssExpeditionHandler.BEST_DEPTH);
        assertEquals("Scout report: your whistle allows layer 1; you are on layer 1; your deepest dive is " + best
                + " m; contracts completed: 0; current contract layer: 1 (0 for none).", lastMessage());
    }
}

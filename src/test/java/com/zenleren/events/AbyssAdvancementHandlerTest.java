/*
 * Checks which zenleren advancements a player earns from the server-side handlers: layer
 * milestones, whistle ranks, relics held, return and contract counters, and trades with city NPCs.
 * Each test changes state directly, by teleporting, filling the inventory, writing counters into
 * persistent data or posting TradeWithVillagerEvent on the NeoForge bus. It then ticks the server
 * so the handlers run, and reads the result back through done. City NPCs are found by a role tag
 * in their persistent data, within a box around the city centre.
 */
package com.zenleren.events;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.zenleren.TestGame;
import com.zenleren.registry.ModItems;
import com.zenleren.world.generator.AbyssCity;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.TradeWithVillagerEvent;
import net.neoforged.neoforge.registries.DeferredItem;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AbyssAdvancementHandlerTest {
    private MinecraftServer server;
    private ServerPlayer player;

    @BeforeEach
    void setUp() {
        server = TestGame.boot();
        player = TestGame.joinAbyss(server, "Cave Raider");
    }

    /**
     * Looks the advancement up by id among the server's loaded advancements and asks this player's
     * progress whether it is complete.
     */
    private boolean done(ServerPlayer who, String id) {
        return who.getAdvancements().isDone(
                server.getAdvancements().get(ResourceLocation.fromNamespaceAndPath("zenleren", id)));
    }

    private boolean done(String id) {
        return done(player, id);
    }

    private Villager npc(String role) {
        // Searches 60 blocks around the city centre between y 900 and 1100 and returns the first
        // villager whose zenleren.city_npc_role tag matches. get(0) throws when none has spawned,
        // so the callers tick the server first.
        BlockPos c = AbyssCity.getCenterPosition();
        return TestGame.abyss(server).getEntitiesOfClass(Villager.class,
                new AABB(c.getX() - 60, 900, c.getZ() - 60, c.getX() + 60, 1100, c.getZ() + 60),
                v -> role.equals(v.getPersistentData().getString("zenleren.city_npc_role"))).get(0);
    }

    private void trade(Villager villager, MerchantOffer offer) {
        // The event is posted without a real trade, so no items change hands and only the handlers
        // react to it.
        NeoForge.EVENT_BUS.post(new TradeWithVillagerEvent(player, offer, villager));
    }

    private void give(DeferredItem<?>... items) {
        for (DeferredItem<?> item : items) {
            // The cast is needed because get on a wildcard DeferredItem returns an unknown type.
            player.getInventory().add(new ItemStack((Item) item.get()));
        }
    }

    @Test
    void milestonesFollowTheLayerAndTradesMarkServices() {
        TestGame.tick(server, 100);
        // Spending 100 ticks in the Abyss is enough for these two, but not for layer_2.
        assertTrue(done("delver_path") && done("first_descent"));
        assertFalse(done("layer_2"));
        BlockPos spawn = AbyssCity.getSpawnPosition();
        player.teleportTo(spawn.getX(), 600, spawn.getZ()); // layer 3
        TestGame.tick(server, 10);
        // Jumping straight to layer 3 also awards layer_2, but not layer_4.
        assertTrue(done("layer_2") && done("layer_3"));
        assertFalse(done("layer_4"));
        Villager cook = npc("cook");
        trade(cook, cook.getOffers().get(0));
        assertTrue(done("orth_services_1"));
    }

    @Test
    void eachWhistleRankCompletesItsChain() {
        List<String> chain = List.of("blue_whistle", "moon_whistle", "black_whistle", "white_whistle");
        List<DeferredItem<?>> whistles = List.of(ModItems.RED_WHISTLE, ModItems.BLUE_WHISTLE,
                ModItems.MOON_WHISTLE, ModItems.BLACK_WHISTLE, ModItems.WHITE_WHISTLE);
        for (int rank = 0; rank < whistles.size(); rank++) {
            // A fresh player for each rank keeps advancements earned by earlier ranks out of the
            // check.
            ServerPlayer p = TestGame.joinAbyss(server, "Rank" + rank);
            p.getInventory().add(new ItemStack((Item) whistles.get(rank).get()));
            TestGame.tick(server, 10);
            for (int i = 0; i < chain.size(); i++) {
                // Chain entry i is expected to be done exactly when i < rank; for example, the
                // Moon Whistle at rank 2 earns blue_whistle and moon_whistle but not black_whistle
                // or white_whistle.
                assertEquals(i < rank, done(p, chain.get(i)), "rank " + rank + " " + chain.get(i));
            }
        }
    }

    @Test
    void relicMilestonesCountEveryRelicEverHeld() {
        TestGame.tick(server, 10);
        assertFalse(done("first_relic"));
        // Four distinct relics earn first_relic and each relic's own advancement, but relics_5
        // needs a fifth.
        give(ModItems.STAR_COMPASS, ModItems.BLAZE_REAP, ModItems.SPARAGMOS, ModItems.CURSE_WARDING_BOX);
        TestGame.tick(server, 10);
        assertTrue(done("first_relic") && done("star_compass") && done("blaze_reap")
                && done("sparagmos") && done("curse_box"));
        assertFalse(done("relics_5"));
        give(ModItems.FOG_WEAVE);
        TestGame.tick(server, 10);
        assertTrue(done("relics_5"));
        // Emptying the inventory shows the count covers relics ever held: the 5 earlier plus the 9
        // below make 14, and the Far Caress makes 15.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            player.getInventory().setItem(i, ItemStack.EMPTY);
        }
        give(ModItems.LIFE_REVERBERATING_STONE, ModItems.SCALE_UMBRELLA, ModItems.THOUSAND_MEN_PIN,
                ModItems.SUN_SPHERE, ModItems.GHOST_SEEK, ModItems.GENTLE_KNOCK, ModItems.TOMORROW_SIGNAL,
                ModItems.PRINCESS_BOSOM, ModItems.MERMAID_BURP);
        TestGame.tick(server, 10);
        assertFalse(done("relics_15")); // 14 seen
        give(ModItems.FAR_CARESS);
        TestGame.tick(server, 10);
        assertTrue(done("relics_15"));
        assertFalse(done("relics_30") || done("master_relics"));
    }

    @Test
    void returnAndContractCountsReachTheirThresholds() {
        var data = player.getPersistentData();
        // Counters are written straight into persistent data. The thresholds checked are 1, 5 and
        // 10, and the values 4 and 9 sit just below the next threshold to pin the boundaries.
        data.putInt("zenleren.expedition_return_count", 4);
        data.putInt("zenleren.city_contracts_completed", 1);
        TestGame.tick(server, 10);
        assertTrue(done("first_return") && done("first_contract"));
        assertFalse(done("five_returns") || done("five_contracts"));
        data.putInt("zenleren.expedition_return_count", 9);
        data.putInt("zenleren.city_contracts_completed", 5);
        TestGame.tick(server, 10);
        assertTrue(done("five_returns") && done("five_contracts"));
        assertFalse(done("ten_returns") || done("ten_contracts"));
        data.putInt("zenleren.expedition_return_count", 10);
        data.putInt("zenleren.city_contracts_completed", 10);
        TestGame.tick(server, 10);
        assertTrue(done("ten_returns") && done("ten_contracts"));
    }

    @Test
    void tradesCountDistinctCityServices() {
        TestGame.tick(server, 100);
        // A villager spawned outside the city, with no role tag.
        Villager stranger = EntityType.VILLAGER.create(TestGame.abyss(server));
        Villager relic = npc("relic");
        Villager medic = npc("medic");
        trade(stranger, npc("cook").getOffers().get(0));
        trade(medic, npc("cook").getOffers().get(0));
        MerchantOffer buy = relic.getOffers().get(relic.getOffers().size() - 1); // paid in emeralds
        // None of these three counts toward orth_services_1: the stranger, the medic with the
        // cook's offer, and the appraiser's last offer, which is paid in emeralds.
        trade(relic, buy);
        assertFalse(done("orth_services_1") || done("relic_appraiser"));
        trade(relic, relic.getOffers().get(0)); // the appraiser buys a relic
        assertTrue(done("relic_appraiser") && done("orth_services_1"));
        // After the relic trade, the first cook trade makes two services. The repeated cook still
        // leaves orth_services_3 undone, supply reaches it and smith keeps it, so only distinct
        // roles count; the scout then makes five.
        for (String role : List.of("cook", "cook", "supply", "smith")) {
            Villager v = npc(role);
            trade(v, v.getOffers().get(0));
            assertEquals(!"cook".equals(role), done("orth_services_3"), role);
        }
        assertFalse(done("orth_services_5"));
        trade(npc("scout"), npc("scout").getOffers().get(0));
        assertTrue(done("orth_services_5"));
    }
}

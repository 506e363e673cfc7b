/*
 * Checks the curse of ascent on a booted test server, one tick at a time. Players are put in the
 * shaft with at, which moves them without counting as a fall, and raised with climb, which only
 * shifts their y. The next tickServer lets the handler compare the new height with the depth it
 * has recorded and react. Results are read back from chat messages counted by prefix, from active
 * effects and health, and from the persistent-data keys the handler exports.
 */
package com.zenleren.events;

import static com.zenleren.events.AbyssCurseHandler.*;
import static net.minecraft.world.effect.MobEffects.*;
import static org.junit.jupiter.api.Assertions.*;

import com.zenleren.TestGame;
import com.zenleren.registry.ModItems;
import com.zenleren.world.generator.AbyssShape;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AbyssCurseHandlerTest {
    /**
     * Shared start of the strike message; adding the layer and ")." pins one layer, as in CURSE +
     * "2).".
     */
    static final String CURSE = "The curse of ascent strikes you (layer ";
    MinecraftServer server;

    @BeforeEach
    void boot() {
        // Reassigned before every test; the tests share no other state.
        server = TestGame.boot();
    }

    /**
     * Joins a player into the Abyss and adds one stack of the given whistle on top of whatever
     * joining hands out.
     */
    ServerPlayer diver(String name, Item whistle) {
        ServerPlayer p = TestGame.joinAbyss(server, name);
        p.addItem(new ItemStack(whistle));
        return p;
    }

    // places the player in the shaft at y (not a fall)
    static void at(ServerPlayer p, int y) {
        p.moveTo(AbyssShape.getCenterX(y), y, AbyssShape.getCenterZ(y), 0, 0);
    }

    /**
     * Moves straight up by blocks without touching motion or fall state; only the next server tick
     * lets the handler see the new height.
     */
    static void climb(ServerPlayer p, int blocks) {
        p.setPos(p.getX(), p.getY() + blocks, p.getZ());
    }

    /**
     * Counts every message received so far that starts with prefix, so earlier strikes stay in the
     * total, as in the count of 2 in the shield test.
     */
    static long count(ServerPlayer p, String prefix) {
        return TestGame.messages(p).stream().filter(m -> m.startsWith(prefix)).count();
    }

    @Test
    void climbingOverTheLimitBringsTheCurse() { // job 7
        ServerPlayer p = TestGame.joinAbyss(server, "Delver"); // Red Whistle: layer 1 only
        // Layer 2 is past the Red Whistle's limit, so this ascent is judged at the shortened
        // over-limit distance of 16 from the row table.
        at(p, 700);
        server.tickServer();
        List<String> m = TestGame.messages(p);
        assertTrue(m.contains("You enter layer 2: The Forest"), m.toString());
        assertTrue(m.contains("Your whistle does not permit you this deep."), m.toString());
        // 12 of the 16 blocks leaves 4, the number the warning gives; 12 + 3 = 15 is still one
        // short, and the 16th block strikes.
        climb(p, 12);
        server.tickServer();
        assertEquals(1, count(p, "The curse of ascent stirs: 4 more blocks up and it strikes."));
        climb(p, 3);
        server.tickServer();
        assertFalse(p.hasEffect(CONFUSION));
        climb(p, 1);
        server.tickServer();
        assertEquals(1, count(p, CURSE + "2)."));
        // 138 and 92 are layer 2's 120 and 80 ticks lengthened by 15 % (120 × 1.15 = 138, 80 ×
        // 1.15 = 92), matching the Red Whistle row for layer 2.
        assertEquals(138, p.getEffect(CONFUSION).getDuration());
        assertEquals(92, p.getEffect(WEAKNESS).getDuration());
        // Going back down to y 800 is reported as leaving layer 2.
        at(p, 800);
        server.tickServer();
        assertTrue(TestGame.messages(p).contains("You leave layer 2."));
    }

    /**
     * One expectation per layer and whistle: start height y, blocks needed to trigger, health
     * lost, then effects as flat triples of effect holder, duration in ticks and amplifier.
     */
    record Row(int layer, Item whistle, int y, int needed, float damage, Object... effects) {
    }

    @Test
    void triggerDistanceAndEffectsPerLayerWithinAndOverLimit() {
        Item white = ModItems.WHITE_WHISTLE.get(), red = ModItems.RED_WHISTLE.get();
        // Over-limit distances are the White Whistle's scaled by 0.72 and rounded, e.g. 22 × 0.72
        // = 15.84 gives 16 and 18 × 0.72 = 12.96 gives 13.
        List<Row> rows = List.of(
                new Row(1, white, 900, 24, 0, CONFUSION, 80, 0),
                new Row(2, white, 700, 22, 0, CONFUSION, 120, 0, WEAKNESS, 80, 0),
                new Row(3, white, 300, 20, 0, CONFUSION, 140, 0, BLINDNESS, 40, 0, WEAKNESS, 100, 0),
                new Row(4, white, -100, 18, 1, CONFUSION, 140, 0, MOVEMENT_SLOWDOWN, 120, 0),
                new Row(5, white, -600, 16, 1, BLINDNESS, 100, 0, CONFUSION, 170, 0, WEAKNESS, 120, 0),
                new Row(6, white, -800, 14, 2, MOVEMENT_SLOWDOWN, 180, 1, WITHER, 80, 0, WEAKNESS, 180, 1),
                new Row(7, white, -1000, 12, 3, BLINDNESS, 120, 0, WITHER, 120, 1, MOVEMENT_SLOWDOWN, 220, 2),
                // over the Red Whistle's limit: 72 % of the distance, effects 15 % longer
                new Row(2, red, 700, 16, 0, CONFUSION, 138, 0, WEAKNESS, 92, 0),
                new Row(3, red, 300, 14, 0, CONFUSION, 161, 0, BLINDNESS, 46, 0, WEAKNESS, 115, 0),
                new Row(4, red, -100, 13, 1, CONFUSION, 161, 0, MOVEMENT_SLOWDOWN, 138, 0),
                new Row(5, red, -600, 12, 1, BLINDNESS, 115, 0, CONFUSION, 195, 0, WEAKNESS, 138, 0));
        // One player per row on one server, so a single tick advances every row together.
        List<ServerPlayer> ps = new ArrayList<>();
        for (Row r : rows) {
            ServerPlayer p = diver("Diver" + ps.size(), r.whistle());
            ps.add(p);
            at(p, r.y());
        }
        // This first tick records each start height as the baseline the climbs are measured from.
        server.tickServer();
        for (int i = 0; i < rows.size(); i++) {
            // Each player stops one block short of its trigger distance, so nothing may strike
            // yet.
            climb(ps.get(i), rows.get(i).needed() - 1);
        }
        server.tickServer();
        for (ServerPlayer p : ps) {
            assertEquals(0, count(p, CURSE), p.getGameProfile().getName());
            // The near miss must leave no effect at all, not merely no curse message.
            assertTrue(p.getActiveEffects().isEmpty());
        }
        ps.forEach(p -> climb(p, 1));
        server.tickServer();
        for (int i = 0; i < rows.size(); i++) {
            Row r = rows.get(i);
            ServerPlayer p = ps.get(i);
            String name = "row " + i;
            assertEquals(1, count(p, CURSE + r.layer() + ")."), name);
            // Full health is 20, so layer 7, which deals 3, leaves 17.
            assertEquals(20.0F - r.damage(), p.getHealth(), name);
            Object[] e = r.effects();
            // Because the effects come in triples, length / 3 is the exact effect count, so an
            // extra effect fails the row as well as a wrong one does.
            assertEquals(e.length / 3, p.getActiveEffects().size(), name);
            for (int j = 0; j < e.length; j += 3) {
                @SuppressWarnings("unchecked")
                MobEffectInstance got = p.getEffect((Holder<MobEffect>) e[j]);
                assertEquals(e[j + 1], got.getDuration(), name + " " + j);
                assertEquals(e[j + 2], got.getAmplifier(), name + " " + j);
            }
        }
    }

    @Test
    void shieldAndCooldownHoldBackTheCurse() {
        ServerPlayer p = TestGame.joinAbyss(server, "Cave Raider");
        ItemStack box = new ItemStack(ModItems.CURSE_WARDING_BOX.get());
        // The box is put in the selected slot so that useItem acts on the stack the player holds;
        // using it arms the ward before the climb.
        p.getInventory().setItem(p.getInventory().selected, box);
        p.gameMode.useItem(p, p.level(), box, InteractionHand.MAIN_HAND);
        // Layer 1's trigger distance is 24, the climb used throughout this test.
        at(p, 850);
        server.tickServer();
        climb(p, 24);
        server.tickServer(); // tick T: the shield takes it
        assertEquals(1, count(p, "Your ward absorbs the curse of ascent."));
        // Absorbing the strike uses up the ward, leaving its stored count at 0.
        assertEquals(0, p.getPersistentData().getInt(CURSE_SHIELD));
        climb(p, 24);
        server.tickServer(); // T+1: cooling down, baseline still moves up
        // Together with the two ticks before, this brings the clock to T+138.
        TestGame.tick(server, 137);
        climb(p, 24);
        server.tickServer(); // T+139: still cooling down
        climb(p, 1);
        // The cooldown is over, yet the 48 blocks climbed during it do not count: the baseline
        // followed the player up, so only this 1 block does.
        server.tickServer(); // T+140: only 1 above the moved baseline
        assertEquals(0, count(p, CURSE));
        assertFalse(p.hasEffect(CONFUSION));
        // 1 + 23 reaches the 24 needed, so the first real strike follows.
        climb(p, 23);
        server.tickServer();
        assertEquals(1, count(p, CURSE));
        // leaving the Abyss drops the cooldown
        p.teleportTo(server.overworld(), 0.5, 64, 0.5, Set.of(), 0, 0);
        server.tickServer();
        // Returning at y 850 gives a fresh start height, and the 24-block climb from there strikes
        // again, bringing the total to 2.
        p.teleportTo(TestGame.abyss(server), p.getX(), 850, p.getZ(), Set.of(), 0, 0);
        server.tickServer();
        climb(p, 24);
        server.tickServer();
        assertEquals(2, count(p, CURSE));
    }

    @Test
    void onlyWhiteWhistlePassesTheLastDiveGate() {
        // A Black Whistle holder, tested against the gate at the deepest layer.
        ServerPlayer p = diver("Rim Walker", ModItems.BLACK_WHISTLE.get());
        at(p, -800);
        server.tickServer();
        // One tick at -800 costs 1 health, and the next 39 ticks cost nothing more.
        assertEquals(19.0F, p.getHealth());
        TestGame.tick(server, 39);
        assertEquals(19.0F, p.getHealth());
        at(p, -1000);
        server.tickServer();
        // At -1000 a further 1.5 is lost and the gate message is sent.
        assertEquals(17.5F, p.getHealth());
        assertEquals(1, count(p, "Only a White Whistle may go this deep."));
        assertEquals(950, p.getPersistentData().getInt(DEEPEST_Y)); // ascent tracking held
        // The test never sees a layer-entry message and never sees LAST_DIVE set, so the blocked
        // descent is not registered.
        assertEquals(0, count(p, "You enter layer"));
        assertFalse(p.getPersistentData().getBoolean(LAST_DIVE));
        p.addItem(new ItemStack(ModItems.WHITE_WHISTLE.get()));
        // With a White Whistle added, 41 ticks pass without damage, and the -1000 depth is then
        // recorded together with the last-dive flag.
        TestGame.tick(server, 41);
        assertEquals(17.5F, p.getHealth());
        assertEquals(-1000, p.getPersistentData().getInt(DEEPEST_Y));
        assertTrue(p.getPersistentData().getBoolean(LAST_DIVE));
    }

    @Test
    void returningFromLastDiveHollowsAndDeathKeepsIt() {
        // Fast Climber and Deep Diver start at the same spot, -630, and differ only in how far
        // they climb in one tick.
        ServerPlayer q = diver("Fast Climber", ModItems.WHITE_WHISTLE.get());
        at(q, -630);
        server.tickServer();
        climb(q, 16); // to -614: the curse of layer 5 strikes on the same tick
        server.tickServer();
        assertEquals(1, count(q, CURSE));
        // The strike and the hollowing are both asserted after a single tick, so both happen on
        // the same tick.
        assertTrue(q.getPersistentData().getBoolean(HOLLOWED));

        ServerPlayer p = diver("Deep Diver", ModItems.WHITE_WHISTLE.get());
        at(p, -630);
        server.tickServer();
        climb(p, 14); // to -616, above the sixth layer, short of layer 5's 16
        server.tickServer();
        // 6 health lost and the return message, with no curse, come from crossing back above the
        // sixth layer alone.
        assertEquals(14.0F, p.getHealth());
        assertEquals(0, count(p, CURSE));
        assertEquals(1, count(p, "You climbed back from beyond the point of no return"));
        // The hollowed effects show one tick later: weakness at amplifier 1, and slowness and
        // mining fatigue for 80 ticks.
        server.tickServer();
        assertEquals(1, p.getEffect(WEAKNESS).getAmplifier());
        assertEquals(80, p.getEffect(MOVEMENT_SLOWDOWN).getDuration());
        assertEquals(80, p.getEffect(DIG_SLOWDOWN).getDuration());
        CompoundTag old = p.getPersistentData();
        // Star-thread keys are planted before death to check that respawn copies persistent data
        // over; only the ny value is read back.
        old.putBoolean("zenleren.star_thread_anchored", true);
        old.putInt("zenleren.star_thread_ny", 1);
        p.hurt(p.level().damageSources().magic(), 1000.0F);
        ServerPlayer next = server.respawn(p);
        CompoundTag data = next.getPersistentData();
        assertTrue(data.getBoolean(HOLLOWED) && data.getBoolean(LAST_DIVE));
        assertEquals(1, data.getInt("zenleren.star_thread_ny"));
        // LAST_Y is not carried over, so height tracking starts again after respawn.
        assertFalse(data.contains(LAST_Y));
        int told = next.getReceivedMessages().size();
        TestGame.tick(server, 2);
        // 80 - 1 after two ticks shows that the hollowed weakness is put on again after respawn
        // rather than lost.
        assertEquals(80 - 1, next.getEffect(WEAKNESS).getDuration());
        assertEquals(told, next.getReceivedMessages().size()); // no new entry, no second whistle
        // null means the respawned player holds no whistle at all.
        assertEquals(null, com.zenleren.item.WhistleItem.highestRank(next));
    }
}

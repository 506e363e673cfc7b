/*
 * Checks the Abyss ecology handler: where tagged creatures spawn, what they do to a nearby player,
 * and which ambient sound plays for each layer and region. Creatures are vanilla mobs carrying a
 * species string in persistent data. creatures() finds them by that tag within 64 blocks of the
 * player, and place() adds them by hand. dive() gives a White Whistle and moves the player over
 * the shaft centre, after which TestGame.tick runs the server long enough for spawn rolls, effects
 * or sounds to happen.
 */
package com.zenleren.events;

import static org.junit.jupiter.api.Assertions.*;

import com.zenleren.TestGame;
import com.zenleren.registry.ModItems;
import com.zenleren.world.generator.AbyssRegion;
import com.zenleren.world.generator.AbyssRegionMap;
import com.zenleren.world.generator.AbyssShape;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AbyssEcologyHandlerTest {
    /**
     * Persistent-data key holding a creature's species; an empty string means the mob is not
     * counted as an Abyss creature.
     */
    private static final String SPECIES = "zenleren.abyss_species";
    private MinecraftServer server;
    private ServerLevel abyss;
    private ServerPlayer player;

    @BeforeEach
    void boot() {
        server = TestGame.boot();
        abyss = TestGame.abyss(server);
        player = TestGame.joinAbyss(server, "diver");
    }

    /** Floats the player over the shaft centre at y (a White Whistle keeps the deep gate quiet). */
    private BlockPos dive(int y) {
        player.getInventory().add(new ItemStack(ModItems.WHITE_WHISTLE.get()));
        BlockPos c = new BlockPos(x(y), y, z(y));
        // Adding 0.5 centres the player in the block column at the exact y given.
        player.teleportTo(c.getX() + 0.5, y, c.getZ() + 0.5);
        return c;
    }

    private List<Mob> creatures() {
        // Only mobs with a non-empty species tag are returned, so variant-only mobs are invisible
        // here.
        return abyss.getEntitiesOfClass(Mob.class, player.getBoundingBox().inflate(64),
                m -> !m.getPersistentData().getString(SPECIES).isEmpty());
    }

    private Mob place(EntityType<? extends Mob> type, String species, double dx) {
        Mob mob = type.create(abyss);
        mob.setPos(player.getX() + dx, player.getY(), player.getZ());
        // A null species leaves the tag absent, so creatures() ignores the mob.
        if (species != null) mob.getPersistentData().putString(SPECIES, species);
        abyss.addFreshEntity(mob);
        return mob;
    }

    @Test
    void hammerbeaksSpawnInTheOpenFirstLayerUpToTheirCap() {
        dive(880);
        // 600 ticks give the spawner many tries, and the count must still stop at 3.
        TestGame.tick(server, 600);
        List<Mob> mobs = creatures();
        // No ground within reach: only the airborne Hammerbeak, capped at 3.
        assertEquals(3, mobs.size());
        for (Mob mob : mobs) {
            assertEquals("hammerbeak", mob.getPersistentData().getString(SPECIES));
            assertEquals("entity.zenleren.hammerbeak", mob.getPersistentData().getString("zenleren.abyss_variant"));
            // Hammerbeaks are reskinned parrots: custom name from the translation key, 8 health
            // and no loot pickup.
            assertSame(EntityType.PARROT, mob.getType());
            assertEquals(Component.translatable("entity.zenleren.hammerbeak").getString(), mob.getCustomName().getString());
            assertEquals(8.0, mob.getMaxHealth(), 1e-6);
            assertEquals(8.0F, mob.getHealth());
            assertFalse(mob.canPickUpLoot());
            assertTrue(mob.getBlockY() >= 885 && mob.getBlockY() <= 895, "5..15 above the player");
            assertTrue(mob.distanceToSqr(player) >= 64, "not closer than 8 blocks");
        }
    }

    @Test
    void deepGroundSpeciesNeedFootingAndGetTheirAttributes() {
        BlockPos c = dive(-700);
        // With no floor near the player at -700, nothing spawns.
        TestGame.tick(server, 300);
        assertTrue(creatures().isEmpty(), "layer 6 has no airborne species");
        // Lays a 51 × 51 stone floor two blocks under the player; flag 2 sends the change to
        // clients without neighbour updates.
        for (int dx = -25; dx <= 25; dx++) {
            for (int dz = -25; dz <= 25; dz++) {
                abyss.setBlock(c.offset(dx, -2, dz), Blocks.STONE.defaultBlockState(), 2);
            }
        }
        TestGame.tick(server, 900);
        List<Mob> mobs = creatures();
        // At most 12 creatures in total; each species is held to 3, and the Turbinid Dragon to 1.
        assertTrue(mobs.size() <= 12);
        int reapers = 0;
        for (Mob mob : mobs) {
            String id = mob.getPersistentData().getString(SPECIES);
            assertTrue(Set.of("deep_reaper", "hollow_watcher", "turbinid_dragon").contains(id), id);
            // The floor is at -702, so -701 is the block right above it.
            assertEquals(-701, mob.getBlockY(), "stands on the floor");
            assertTrue(mobs.stream().filter(m -> id.equals(m.getPersistentData().getString(SPECIES))).count()
                    <= (id.equals("turbinid_dragon") ? 1 : 3));
            if (id.equals("deep_reaper")) {
                reapers++;
                assertSame(EntityType.WITHER_SKELETON, mob.getType());
                assertEquals(28.0, mob.getAttribute(Attributes.MAX_HEALTH).getValue(), 1e-9);
                assertEquals(2.0, mob.getAttribute(Attributes.ARMOR).getValue(), 1e-9);
                // Deep Reaper stats: attack 2.0 scaled by 1.15 and speed 0.25 scaled by 1.05, with
                // 28 health and 2 armor.
                assertEquals(2.0 * 1.15, mob.getAttribute(Attributes.ATTACK_DAMAGE).getValue(), 1e-9);
                assertEquals(0.25 * 1.05, mob.getAttribute(Attributes.MOVEMENT_SPEED).getValue(), 1e-9);
            }
        }
        assertEquals(3, reapers, "every fourth attempt picks the Deep Reaper on layer 6");
    }

    @Test
    void nothingSpawnsInTheCityForCreativePlayersOrPastTheLocalCap() {
        TestGame.tick(server, 300); // at the city spawn: safety zone
        assertTrue(creatures().isEmpty());
        dive(880);
        // Creative mode alone stops spawning, even in the open first layer.
        player.setGameMode(GameType.CREATIVE);
        TestGame.tick(server, 300);
        assertTrue(creatures().isEmpty());
        player.setGameMode(GameType.SURVIVAL);
        for (int i = 0; i < 12; i++) {
            // These parrots carry only a variant tag, so creatures() never sees them, yet they
            // count toward the local cap and block new spawns.
            place(EntityType.PARROT, null, 20).getPersistentData().putString("zenleren.abyss_variant", "x");
        }
        TestGame.tick(server, 300);
        assertTrue(creatures().isEmpty(), "twelve variant-tagged mobs fill the local cap");
    }

    @Test
    void taggedCreaturesAffectAPlayerCloseBy() {
        dive(880);
        // The creatures sit 3, 13, 3.7 and 2 blocks from the player along x.
        Mob orb = place(EntityType.POLAR_BEAR, "orb_piercer", 3);
        Mob jaw = place(EntityType.VEX, "crimson_splitjaw", 13);
        place(EntityType.ZOGLIN, "footing_slicer", -3.7);
        place(EntityType.GUARDIAN, "demonfish", 2);
        TestGame.tick(server, 10);
        // After 10 ticks the player carries poison at amplifier 0 with more than 30 ticks left.
        assertEquals(0, player.getEffect(MobEffects.POISON).getAmplifier());
        assertTrue(player.getEffect(MobEffects.POISON).getDuration() > 30);
        assertNotNull(orb.getEffect(MobEffects.MOVEMENT_SPEED));
        // At 13 blocks the Crimson Splitjaw already targets the player.
        assertSame(player, jaw.getTarget());
        assertNull(player.getEffect(MobEffects.MOVEMENT_SLOWDOWN), "3.7 blocks is past the slicer's reach");
        assertNull(player.getEffect(MobEffects.DIG_SLOWDOWN), "the demonfish only bites in water");
        place(EntityType.ZOGLIN, "turbinid_dragon", -3);
        TestGame.tick(server, 40);
        // The dragon sits at -3 on x, so being pushed away from it shows as positive x motion
        // after 40 ticks.
        assertTrue(player.getDeltaMovement().x > 0, "the turbinid dragon pushes the player away");
    }

    @Test
    void ambientSoundsFollowLayerAndRegion() {
        // Each call moves the player to the given y when needed and returns the first watched
        // ambient sound.
        assertEquals(SoundEvents.BAT_TAKEOFF, nextAmbient(880));
        assertEquals(SoundEvents.BEE_LOOP, nextAmbient(700)); // layer 2, Inverted Forest
        assertEquals(SoundEvents.AMBIENT_CAVE.value(), nextAmbient(300));
        assertEquals(SoundEvents.AMBIENT_CAVE.value(), nextAmbient(-980));
        int dx = 0; // the Sea Shelf gets water sounds, whatever the layer says
        // Steps along +x from the shaft centre at -520 until a column is both Sea Shelf and inside
        // the Abyss.
        while (AbyssRegionMap.getRegion(x(-520) + dx, -520, z(-520)) != AbyssRegion.SEA_SHELF
                || !AbyssShape.isInsideAbyss(x(-520) + dx, -520, z(-520))) dx++;
        player.teleportTo(x(-520) + dx + 0.5, -520, z(-520) + 0.5);
        assertEquals(SoundEvents.WATER_AMBIENT, nextAmbient(-520));
    }

    private static int x(int y) {
        // The cast truncates toward zero, so a centre of -12.7 becomes column -12.
        return (int) AbyssShape.getCenterX(y);
    }

    private static int z(int y) {
        return (int) AbyssShape.getCenterZ(y);
    }

    private SoundEvent nextAmbient(int y) {
        // Dives only when the height differs, so the Sea Shelf spot set just before the last call
        // is kept.
        if (player.getBlockY() != y) dive(y);
        Set<SoundEvent> ambient = Set.of(SoundEvents.BAT_TAKEOFF, SoundEvents.BEE_LOOP,
                SoundEvents.AMBIENT_CAVE.value(), SoundEvents.WATER_AMBIENT);
        // Clearing first stops sounds from an earlier call being counted.
        abyss.getPlayedSounds().clear();
        for (int t = 0; t < 2000; t++) {
            // Removing the cooldown each tick lets the handler try an ambient sound on every tick.
            player.getPersistentData().remove("zenleren.ecology_ambient_cooldown");
            TestGame.tick(server, 1);
            List<SoundEvent> played = abyss.getPlayedSounds().stream().filter(ambient::contains).toList();
            // Returns the first of the four watched sounds and ignores all others; 2000 ticks
            // without one give null.
            if (!played.isEmpty()) return played.get(0);
        }
        return null;
    }
}

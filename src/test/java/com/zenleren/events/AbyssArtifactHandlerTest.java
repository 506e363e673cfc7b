/*
 * Exercises the relic items and the monster drop rules through real game actions. Items are used
 * through the player's game mode, mobs are hurt with damage sources, the dropped ItemEntity stacks
 * are read, and the server is ticked. Covers Apsenti's effect on mob targets, relic and whistle
 * fragment drops by layer, the Gorebag's extra drop, and the curse warding box's revival. kill
 * collects and then discards the drops around the shaft centre, so consecutive calls at the same
 * spot never see each other's items.
 */
package com.zenleren.events;

import static org.junit.jupiter.api.Assertions.*;

import com.zenleren.TestGame;
import com.zenleren.registry.ModItems;
import com.zenleren.world.generator.AbyssShape;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AbyssArtifactHandlerTest {
    private MinecraftServer server;
    private ServerLevel abyss;
    private ServerPlayer player;

    @BeforeEach
    void boot() {
        server = TestGame.boot();
        abyss = TestGame.abyss(server);
        player = TestGame.joinAbyss(server, "diver");
    }

    private void use(Item item) {
        ItemStack stack = new ItemStack(item);
        // The stack goes into the main hand before useItem, so anything reading the held item sees
        // it.
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        player.gameMode.useItem(player, abyss, stack, InteractionHand.MAIN_HAND);
    }

    private Mob mob(Level level, EntityType<? extends Mob> type, double x, double y, double z) {
        Mob mob = type.create(level);
        mob.setPos(x, y, z);
        level.addFreshEntity(mob);
        return mob;
    }

    /** Kills n mobs of the type at y over the shaft centre; returns the stacks they dropped. */
    private List<ItemStack> kill(Level level, EntityType<? extends Mob> type, int y, int n, DamageSource source) {
        // The centre's x and z depend on y, so each batch of kills happens over the shaft at its
        // own height.
        double x = AbyssShape.getCenterX(y), z = AbyssShape.getCenterZ(y);
        for (int i = 0; i < n; i++) {
            // 1000 damage kills each mob on this call, so its drops exist before the search below.
            mob(level, type, x, y, z).hurt(source, 1000);
        }
        // The box runs from 2 below to 3 above the kill point, and the same box is queried again
        // to discard what was found.
        List<ItemStack> drops = level.getEntitiesOfClass(ItemEntity.class, new AABB(x - 2, y - 2, z - 2, x + 2, y + 3, z + 2))
                .stream().map(ItemEntity::getItem).toList();
        level.getEntitiesOfClass(ItemEntity.class, new AABB(x - 2, y - 2, z - 2, x + 2, y + 3, z + 2)).forEach(ItemEntity::discard);
        return drops;
    }

    private static long count(List<ItemStack> drops, Item item, int size) {
        // A size of 0 matches stacks of any count; any other size matches only stacks of exactly
        // that count.
        return drops.stream().filter(s -> s.is(item) && (size == 0 || s.getCount() == size)).count();
    }

    @Test
    void apsentiMakesNearbyMonstersLoseTheirTarget() {
        // The zoglins are 10 and 25 blocks away along x, one on each side of the 18 block radius
        // named in the assertion message.
        Mob near = mob(abyss, EntityType.ZOGLIN, player.getX() + 10, player.getY(), player.getZ());
        Mob far = mob(abyss, EntityType.ZOGLIN, player.getX() + 25, player.getY(), player.getZ());
        near.setTarget(player);
        far.setTarget(player);
        use(ModItems.APSENTI.get());
        TestGame.tick(server, 8);
        assertNull(near.getTarget());
        assertSame(player, far.getTarget(), "beyond 18 blocks");
        // Together with the 8 earlier, 600 more ticks run past the effect's end; the restored
        // target must then survive 16 ticks.
        TestGame.tick(server, 600);
        near.setTarget(player);
        TestGame.tick(server, 16);
        assertSame(player, near.getTarget(), "600 ticks later the effect is over");
    }

    @Test
    void monstersDropFragmentsByLayer() {
        DamageSource generic = abyss.damageSources().generic();
        Item relic = ModItems.RELIC_FRAGMENT.get(), whistle = ModItems.WHISTLE_FRAGMENT.get();
        // 300 kills at y 880 give enough rolls for fragments to appear; counting any size equal to
        // counting size 1 means every relic stack there is single.
        List<ItemStack> top = kill(abyss, EntityType.ZOGLIN, 880, 300, generic);
        assertTrue(count(top, relic, 1) > 0);
        assertEquals(count(top, relic, 0), count(top, relic, 1), "one fragment at a time above layer 4");
        assertEquals(0, count(top, whistle, 0), "no whistle fragments on layer 1");
        List<ItemStack> deep = kill(abyss, EntityType.ZOGLIN, -560, 300, generic);
        assertTrue(count(deep, relic, 2) > 0, "up to two from layer 4 on");
        assertTrue(count(deep, whistle, 1) > 0);
        assertTrue(kill(abyss, EntityType.PARROT, -560, 100, generic).isEmpty(), "not a monster");
        assertTrue(kill(server.overworld(), EntityType.ZOGLIN, -560, 100, generic).isEmpty(), "not in the Abyss");
    }

    @Test
    void gorebagCopiesOneRealDropOfTheNextKill() {
        // Using the Gorebag arms it before the player's kills.
        use(ModItems.GOREBAG.get());
        DamageSource hit = abyss.damageSources().playerAttack(player);
        for (int kill = 0; kill < 2; kill++) {
            Mob mob = mob(abyss, EntityType.ZOGLIN, player.getX() + 2, player.getY(), player.getZ());
            mob.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD, 3));
            mob.hurt(hit, 1000);
            List<ItemEntity> drops = abyss.getEntitiesOfClass(ItemEntity.class, mob.getBoundingBox().inflate(2));
            // The first kill drops the stack of 3 swords plus one extra sword; the second kill
            // drops only the stack of 3, so the effect is spent after one kill.
            assertEquals(kill == 0 ? List.of(3, 1) : List.of(3), drops.stream().map(ItemEntity::getItem)
                    .filter(s -> s.is(Items.IRON_SWORD)).map(ItemStack::getCount).toList(), "kill " + kill);
            drops.forEach(ItemEntity::discard);
        }
    }

    @Test
    void theCurseWardingBoxRevivesOnceAndIsSpent() {
        // Two boxes sit in slots 5 and 7; only slot 5's box is spent, and slot 7's is kept.
        player.getInventory().setItem(5, new ItemStack(ModItems.CURSE_WARDING_BOX.get()));
        player.getInventory().setItem(7, new ItemStack(ModItems.CURSE_WARDING_BOX.get()));
        // Fire resistance is in place so the test can show the revival removes existing effects.
        player.addEffect(new net.minecraft.world.effect.MobEffectInstance(MobEffects.FIRE_RESISTANCE, 200, 1));
        // 100 damage is far more than a fresh player's health, so surviving depends on the box.
        player.hurt(abyss.damageSources().generic(), 100);
        assertTrue(player.isAlive());
        assertEquals(7.0F, player.getHealth());
        assertTrue(player.getInventory().getItem(5).isEmpty());
        assertFalse(player.getInventory().getItem(7).isEmpty(), "only one box is spent");
        assertNull(player.getEffect(MobEffects.FIRE_RESISTANCE));
        assertEquals(120, player.getEffect(MobEffects.WITHER).getDuration());
        assertEquals(1, player.getEffect(MobEffects.WEAKNESS).getAmplifier());
        assertTrue(TestGame.messages(player).contains(Component.translatable("message.zenleren.curse_box_revival").getString()));
        assertTrue(abyss.getPlayedSounds().contains(SoundEvents.RESPAWN_ANCHOR_DEPLETE.value()));
    }
}

/*
 * Runs server-side relic effects and Abyss loot through three event handlers that share two
 * countdown timers in player persistent data. Each tick, both timers count down; while the apsenti
 * timer runs in the Abyss, nearby monsters targeting the player lose that target. Monster deaths
 * in the Abyss may add relic and whistle fragments, with odds that rise with depth, and an active
 * gorebag timer adds a copy of one ordinary drop and is then spent. A player death is cancelled by
 * using up one curse warding box from the inventory.
 */
package com.zenleren.events;

import com.zenleren.ZenleRen;
import com.zenleren.gameplay.AbyssProgression;
import com.zenleren.item.CurseWardingBoxItem;
import com.zenleren.registry.ModItems;
import com.zenleren.world.layer.AbyssLayers;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "zenleren")
public final class AbyssArtifactHandler {
    /**
     * Remaining ticks of each effect; a stored value of N lasts N player ticks.
     */
    private static final String APSENTI_TICK = "zenleren.apsenti_ticks";
    private static final String GOREBAG_TICK = "zenleren.gorebag_ticks";

    private AbyssArtifactHandler() {}

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (player.level().isClientSide) return;
        var data = player.getPersistentData();

        int apsenti = data.getInt(APSENTI_TICK);
        if (apsenti > 0) {
            data.putInt(APSENTI_TICK, apsenti - 1);
            // Every 8 ticks, within 18 blocks on each side of the player's box, only monsters
            // targeting this player are cleared; they may pick a target again later.
            if (ZenleRen.ABYSS_DIMENSION.equals(player.level().dimension()) && player.tickCount % 8 == 0) {
                for (Monster monster : player.level().getEntitiesOfClass(Monster.class, player.getBoundingBox().inflate(18), LivingEntity::isAlive)) {
                    if (monster.getTarget() == player) monster.setTarget(null);
                }
            }
        }

        int gorebag = data.getInt(GOREBAG_TICK);
        // Only counts down here; onAbyssDrops reads it and sets it to zero.
        if (gorebag > 0) data.putInt(GOREBAG_TICK, gorebag - 1);
    }

    @SubscribeEvent
    public static void onAbyssDrops(LivingDropsEvent event) {
        LivingEntity entity = event.getEntity();
        if (!(entity instanceof Monster) || entity.level().isClientSide
                || !ZenleRen.ABYSS_DIMENSION.equals(entity.level().dimension())) return;

        // The layer comes from the dead monster's Y, not the player's, and is clamped to at least
        // 1.
        int layer = Math.max(1, AbyssProgression.layerIndex(AbyssLayers.getLayerForY(entity.getBlockY())));
        RandomSource random = entity.getRandom();
        // Layer 1 gives 0.12 + 0.024 = 0.144 and layer 5 gives 0.24; the 0.32 cap applies from
        // layer 9. nextInt(2) yields 1 or 2 fragments from layer 4, and nextInt(1) always yields 1
        // below that.
        float relicChance = Math.min(0.32F, 0.12F + layer * 0.024F);
        if (random.nextFloat() < relicChance) {
            event.getDrops().add(new ItemEntity(entity.level(), entity.getX(), entity.getY(), entity.getZ(),
                    new ItemStack(ModItems.RELIC_FRAGMENT.get(), 1 + random.nextInt(layer >= 4 ? 2 : 1))));
        }

        // Layer 2 gives 0.025 + 0.02 = 0.045, capped at 0.14 from layer 12. Layer 1 never rolls,
        // because the layer check short-circuits before nextFloat.
        float whistleChance = Math.min(0.14F, 0.025F + layer * 0.01F);
        if (layer >= 2 && random.nextFloat() < whistleChance) {
            event.getDrops().add(new ItemEntity(entity.level(), entity.getX(), entity.getY(), entity.getZ(),
                    new ItemStack(ModItems.WHISTLE_FRAGMENT.get(), 1)));
        }

        // The timer resets on the first Abyss monster kill while it is active, even when no drop
        // qualifies for a copy. Fragments added above are skipped, and the first other non-empty
        // drop is copied as a single item.
        if (event.getSource().getEntity() instanceof Player player
                && player.getPersistentData().getInt(GOREBAG_TICK) > 0) {
            player.getPersistentData().putInt(GOREBAG_TICK, 0);
            ItemEntity bonus = null;
            for (ItemEntity drop : event.getDrops()) {
                if (!drop.getItem().isEmpty() && !drop.getItem().is(ModItems.RELIC_FRAGMENT.get())
                        && !drop.getItem().is(ModItems.WHISTLE_FRAGMENT.get())) {
                    ItemStack copy = drop.getItem().copy();
                    copy.setCount(1);
                    bonus = new ItemEntity(entity.level(), entity.getX(), entity.getY(), entity.getZ(), copy);
                    break;
                }
            }
            if (bonus != null) event.getDrops().add(bonus);
        }
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        // Slots are scanned in order, and the first box found is the one used.
        if (!(event.getEntity() instanceof Player player) || player.level().isClientSide) return;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (!(stack.getItem() instanceof CurseWardingBoxItem)) continue;
            stack.shrink(1);
            // Cancelling the death event keeps the player alive. Health becomes 35% of max but at
            // least 2, e.g. 7.0 for a 20 max.
            event.setCanceled(true);
            player.setHealth(Math.max(2.0F, player.getMaxHealth() * 0.35F));
            player.clearFire();
            player.removeAllEffects();
            player.addEffect(new MobEffectInstance(MobEffects.WITHER, 20 * 6, 0, false, false, true));
            player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 20 * 12, 1, false, false, true));
            // The revival works in any dimension; only the message is limited to the Abyss.
            if (ZenleRen.ABYSS_DIMENSION.equals(player.level().dimension())) {
                player.displayClientMessage(Component.translatable("message.zenleren.curse_box_revival"), false);
            }
            player.level().playSound(null, player.blockPosition(), SoundEvents.RESPAWN_ANCHOR_DEPLETE.value(), SoundSource.PLAYERS, 0.9F, 0.6F);
            // Stops after one box, so a single death uses up only one.
            break;
        }
    }
}

/*
 * Adds two Abyss hooks on the server. The fall hook lowers fall distance and damage for a player
 * holding a FogWeaveItem in the offhand. It lowers them further when the one-shot impact_buffer
 * flag is set, then clears the flag. The tick hook drains hunger by layer and periodically shows a
 * forecast. For installed pins, it keeps a hidden Strength effect running and adds an extra hunger
 * drain. The countdowns for each drain are kept in persistent NBT.
 */
package com.zenleren.events;

import com.zenleren.ZenleRen;
import com.zenleren.gameplay.AbyssProgression;
import com.zenleren.item.FogWeaveItem;
import com.zenleren.item.TomorrowSignalItem;

import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "zenleren")
public final class AbyssRelicHandler {
    private static final String PIN_TICK = "zenleren.pin_tick";

    private AbyssRelicHandler() {
    }

    @SubscribeEvent
    public static void onLivingFall(LivingFallEvent event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }
        if (player.level().isClientSide()
                || !ZenleRen.ABYSS_DIMENSION.equals(player.level().dimension())) {
            return;
        }

        // The two reductions stack: with both, distance is scaled by about 0.23 and the damage
        // multiplier by about 0.05. Unlike the tick hook, this hook also applies in creative mode.
        if (player.getOffhandItem().getItem() instanceof FogWeaveItem) {
            event.setDistance(event.getDistance() * 0.65F);
            event.setDamageMultiplier(event.getDamageMultiplier() * 0.35F);
        }

        if (player.getPersistentData().getBoolean("zenleren.impact_buffer")) {
            event.setDistance(event.getDistance() * 0.35F);
            event.setDamageMultiplier(event.getDamageMultiplier() * 0.15F);
            player.getPersistentData().putBoolean("zenleren.impact_buffer", false);
            player.displayClientMessage(Component.translatable("message.zenleren.princess_bosom_impact"), true);
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (player.level().isClientSide()
                || !ZenleRen.ABYSS_DIMENSION.equals(player.level().dimension())
                || player.isCreative()
                || player.isSpectator()) {
            return;
        }

        int expeditionTick = player.getPersistentData().getInt("zenleren.expedition_tick");
        if (expeditionTick > 0) {
            // Counting down from 80 gives one drain every 81 ticks; in layer 3 each drain adds
            // 0.06 exhaustion.
            player.getPersistentData().putInt("zenleren.expedition_tick", expeditionTick - 1);
        } else {
            int layer = AbyssProgression.layerIndex(AbyssProgression.currentLayer(player));
            if (layer >= 2) {
                player.causeFoodExhaustion(0.02F * layer);
            }
            player.getPersistentData().putInt("zenleren.expedition_tick", 80);
        }

        if (TomorrowSignalItem.isPresent(player) && player.tickCount % 300 == 0) {
            player.displayClientMessage(TomorrowSignalItem.forecast(player), true);
        }

        int pins = player.getPersistentData().getInt("zenleren.installed_pins");
        if (pins <= 0) {
            return;
        }

        // One pin gives Strength I (amplifier 0). Three or more pins give Strength III.
        int amplifier = Math.min(2, pins - 1);
        MobEffectInstance strength = player.getEffect(MobEffects.DAMAGE_BOOST);
        // Reapplies the effect if it is missing, at the wrong level, under 30 ticks from ending,
        // ambient, showing particles, or hiding its icon. The 60-tick effect therefore never runs
        // out and keeps the particle-free, icon-shown form.
        if (strength == null
                || strength.getAmplifier() != amplifier
                || strength.getDuration() < 30
                || strength.isAmbient()
                || strength.isVisible()
                || !strength.showIcon()) {
            player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 60, amplifier, false, false, true));
        }
        // This countdown comes after the effect refresh, so the effect is still checked on every
        // tick. Counting down from 100 gives a drain every 101 ticks; layer 2 with 2 pins adds
        // 0.46 exhaustion.
        int tick = player.getPersistentData().getInt(PIN_TICK);
        if (tick > 0) {
            player.getPersistentData().putInt(PIN_TICK, tick - 1);
            return;
        }

        int layer = AbyssProgression.layerIndex(AbyssProgression.currentLayer(player));
        player.causeFoodExhaustion(0.05F * layer + 0.18F * pins);
        player.getPersistentData().putInt(PIN_TICK, 100);
    }
}

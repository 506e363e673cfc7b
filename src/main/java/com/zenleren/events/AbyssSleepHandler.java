package com.zenleren.events;

import com.zenleren.ZenleRen;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Night-skip for the Abyss dimension: if every player currently in the Abyss has slept long
 * enough, jump the Abyss' day time to the next dawn and wake them up.
 */
@EventBusSubscriber(modid = "zenleren")
public final class AbyssSleepHandler {

    private AbyssSleepHandler() {
    }

    @SubscribeEvent
    public static void onServerTickPost(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        ServerLevel abyssLevel = server.getLevel(ZenleRen.ABYSS_DIMENSION);
        // With nobody in the Abyss there is nothing to skip; allMatch on an empty stream would be
        // true.
        if (abyssLevel == null || abyssLevel.players().isEmpty()) {
            return;
        }

        boolean allSleepingLongEnough = abyssLevel.players().stream()
                .allMatch(p -> p.isSleeping() && p.isSleepingLongEnough());
        if (!allSleepingLongEnough) {
            return;
        }

        long currentDayTime = abyssLevel.getDayTime();
        // Rounds up to the next multiple of 24000: 30000 becomes 48000, and a time already on a
        // multiple advances a full day.
        long nextMorning = currentDayTime + (24000L - (currentDayTime % 24000L));

        abyssLevel.setDayTime(nextMorning);

        // Keep the Overworld clock in step with the Abyss.
        ServerLevel overworld = server.overworld();
        if (overworld != null) {
            overworld.setDayTime(nextMorning);
        }

        // Waking every sleeper makes allMatch false on the next tick, so the skip runs once per
        // night.
        for (ServerPlayer player : abyssLevel.players()) {
            if (player.isSleeping()) {
                player.stopSleepInBed(true, true);
            }
        }
        abyssLevel.updateSleepingPlayerList();
    }
}

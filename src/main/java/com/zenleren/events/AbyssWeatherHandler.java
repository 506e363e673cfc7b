package com.zenleren.events;

import com.zenleren.ZenleRen;

import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Keeps the Abyss clear. Every 100 ticks, if it is raining or thundering in the Abyss, the
 * weather is cleared and locked clear for a long duration. Overworld weather is untouched.
 */
@EventBusSubscriber(modid = "zenleren")
public final class AbyssWeatherHandler {

    private AbyssWeatherHandler() {
    }

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        if (!ZenleRen.ABYSS_DIMENSION.equals(level.dimension())) {
            return;
        }
        // Checked every 100 ticks, so rain can last up to 99 ticks before it is cleared.
        if (level.getGameTime() % 100L != 0L) {
            return;
        }
        if (level.isRaining() || level.isThundering()) {
            // 24000 ticks of clear weather, zero rain time, neither raining nor thundering.
            level.setWeatherParameters(24_000, 0, false, false);
        }
    }
}

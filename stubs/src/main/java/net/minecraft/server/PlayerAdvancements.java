// Stand-in for the game's class net.minecraft.server.PlayerAdvancements: which advancement criteria a player has met.
package net.minecraft.server;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.mojang.logging.LogUtils;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;

public class PlayerAdvancements {
    private static final Logger LOGGER = LogUtils.getLogger();

    private final ServerPlayer player;
    private final Map<ResourceLocation, Set<String>> granted = new HashMap<>();

    public PlayerAdvancements(ServerPlayer player) {
        this.player = player;
    }

    /** True only when the criterion (one the advancement has) is newly met; completing one is logged as the server does. */
    public boolean award(AdvancementHolder advancement, String criterion) {
        if (!advancement.value().criteria().contains(criterion)) {
            return false;
        }
        Set<String> met = granted.computeIfAbsent(advancement.id(), id -> new HashSet<>());
        if (!met.add(criterion)) {
            return false;
        }
        if (isDone(advancement) && advancement.value().title() != null) {
            LOGGER.info("{} has made the advancement [{}]", player.getGameProfile().getName(), advancement.value().title().getString());
        }
        return true;
    }

    /** Stand-in (the game asks getOrStartProgress(advancement).isDone()): every criterion met. */
    public boolean isDone(AdvancementHolder advancement) {
        return granted.getOrDefault(advancement.id(), Set.of()).containsAll(advancement.value().criteria());
    }
}

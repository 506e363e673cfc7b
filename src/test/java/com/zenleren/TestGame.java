package com.zenleren;

import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ItemLike;
import net.neoforged.api.distmarker.Dist;

/**
 * Boots the stand-in host with the mod, as the game's client with its integrated server does, and
 * runs it the way the game does. Each call to boot gives a fresh server; the mod loads once.
 */
public final class TestGame {
    private TestGame() {
    }

    public static MinecraftServer boot() {
        return MinecraftServer.boot(Dist.CLIENT);
    }

    public static void tick(MinecraftServer server, int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
        }
    }

    /** A new player who joins in the overworld and has been moved into the Abyss by the first entry. */
    public static ServerPlayer joinAbyss(MinecraftServer server, String name) {
        ServerPlayer player = server.joinPlayer(name);
        tick(server, 2);
        if (!ZenleRen.ABYSS_DIMENSION.equals(player.level().dimension())) {
            throw new IllegalStateException(name + " did not enter the Abyss");
        }
        return player;
    }

    public static ServerLevel abyss(MinecraftServer server) {
        return server.getLevel(ZenleRen.ABYSS_DIMENSION);
    }

    /** What the player was told, as English text. */
    public static List<String> messages(Player player) {
        return player.getReceivedMessages().stream().map(message -> message.getString()).toList();
    }

    /** How many of the item the player carries, in every inventory slot. */
    public static int count(Player player, ItemLike item) {
        int total = 0;
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            if (player.getInventory().getItem(slot).is(item.asItem())) {
                total += player.getInventory().getItem(slot).getCount();
            }
        }
        return total;
    }
}

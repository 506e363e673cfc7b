// Stand-in for the game's class net.minecraft.server.MinecraftServer: a server with its levels, players, ticks and advancements.
package net.minecraft.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerRespawnPositionEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;

public class MinecraftServer {
    private static final Logger LOGGER = LogUtils.getLogger();
    /** The stand-in world's seed, fixed so that runs repeat. */
    public static final long SEED = 8_675_309L;
    private static final Pattern DIMENSION_FILE = Pattern.compile("data/([^/]+)/dimension/([^/]+)\\.json");
    // the overworld's build range, also used for a dimension type that has no file on the class path
    private static final int OVERWORLD_MIN_Y = -64;
    private static final int OVERWORLD_HEIGHT = 384;

    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final List<ServerPlayer> players = new ArrayList<>();
    private final ServerAdvancementManager advancements;

    private MinecraftServer() {
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, OVERWORLD_MIN_Y, OVERWORLD_HEIGHT, null, SEED));
        loadDimensions();
        advancements = new ServerAdvancementManager();
    }

    /**
     * Stand-in start: bootstraps blocks and items, loads the mods (once per JVM), their translations,
     * then a server with the overworld (empty) and one level per data/<ns>/dimension/<name>.json.
     * For Dist.CLIENT it also starts the client stand-in with each mod bus.
     */
    public static MinecraftServer boot(Dist dist) {
        Blocks.AIR.defaultBlockState();
        Items.AIR.getClass();
        Map<String, IEventBus> mods = ModLoader.load(dist);
        Language.loadNamespace("minecraft");
        mods.keySet().forEach(Language::loadNamespace);
        MinecraftServer server = new MinecraftServer();
        if (dist == Dist.CLIENT) {
            mods.values().forEach(Minecraft::bootClient);
        }
        return server;
    }

    private void loadDimensions() {
        Map<ResourceLocation, JsonObject> dimensions = new LinkedHashMap<>();
        ModLoader.forEachResource("data/", ".json", (name, bytes) -> {
            Matcher file = DIMENSION_FILE.matcher(name);
            if (file.matches()) {
                dimensions.put(ResourceLocation.fromNamespaceAndPath(file.group(1), file.group(2)),
                        JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject());
            }
        });
        dimensions.forEach((id, json) -> {
            ResourceLocation typeId = ResourceLocation.parse(json.get("type").getAsString());
            JsonObject type = readJson("data/" + typeId.getNamespace() + "/dimension_type/" + typeId.getPath() + ".json");
            int minY = type == null ? OVERWORLD_MIN_Y : type.get("min_y").getAsInt();
            int height = type == null ? OVERWORLD_HEIGHT : type.get("height").getAsInt();
            JsonObject generatorJson = json.getAsJsonObject("generator");
            ResourceLocation generatorType = ResourceLocation.parse(generatorJson.get("type").getAsString());
            MapCodec<? extends ChunkGenerator> codec = BuiltInRegistries.CHUNK_GENERATOR.get(generatorType);
            if (codec == null) {
                throw new IllegalStateException("Unknown chunk generator type " + generatorType + " in dimension " + id);
            }
            ChunkGenerator generator = codec.codec().parse(JsonOps.INSTANCE, generatorJson).getOrThrow();
            ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, id);
            levels.put(key, new ServerLevel(this, key, minY, height, generator, SEED));
            LOGGER.info("Prepared level {} (y {} to {})", id, minY, minY + height - 1);
        });
    }

    private static JsonObject readJson(String path) {
        try (InputStream in = MinecraftServer.class.getClassLoader().getResourceAsStream(path)) {
            return in == null ? null : JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read " + path, e);
        }
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public ServerAdvancementManager getAdvancements() {
        return advancements;
    }

    /** Stand-in: a player (offline-mode id from the name) joins in the overworld at its spawn. */
    public ServerPlayer joinPlayer(String name) {
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        ServerLevel level = overworld();
        ServerPlayer player = new ServerPlayer(this, level, profile);
        BlockPos spawn = level.getSharedSpawnPos();
        player.moveTo(spawn.getX() + 0.5D, spawn.getY(), spawn.getZ() + 0.5D, 0.0F, 0.0F);
        players.add(player);
        level.addNewPlayer(player);
        LOGGER.info("{} joined the game", name);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /**
     * Stand-in: one server tick. ServerTickEvent.Pre, each level's tick (time, chunks, entities,
     * LevelTickEvent.Post), PlayerTickEvent.Post for each player, ServerTickEvent.Post.
     */
    public void tickServer() {
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        levels.values().forEach(ServerLevel::tick);
        for (ServerPlayer player : List.copyOf(players)) {
            if (players.contains(player)) {
                NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
            }
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    /**
     * Stand-in: respawns a dead player as the game does. The default transition goes to the player's
     * bed (or forced spawn point) if still there, else to the overworld spawn; PlayerRespawnPositionEvent
     * may replace it. A new player entity takes the old one's place, PlayerEvent.Clone is posted, the old
     * respawn point is copied over it if the event says so, and it is put where the transition says.
     */
    public ServerPlayer respawn(ServerPlayer dead) {
        PlayerRespawnPositionEvent event = NeoForge.EVENT_BUS.post(new PlayerRespawnPositionEvent(dead, defaultRespawn(dead), false));
        DimensionTransition transition = event.getDimensionTransition();
        ServerLevel level = transition.newLevel();
        dead.serverLevel().removePlayer(dead);
        ServerPlayer player = new ServerPlayer(this, level, dead.getGameProfile());
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(player, dead, true));
        if (event.copyOriginalSpawnPosition() && dead.getRespawnPosition() != null) {
            player.setRespawnPosition(dead.getRespawnDimension(), dead.getRespawnPosition(), dead.getRespawnAngle(), dead.isRespawnForced(), false);
        }
        player.moveTo(transition.pos().x, transition.pos().y, transition.pos().z, transition.yRot(), transition.xRot());
        players.set(players.indexOf(dead), player);
        level.getChunkAt(player.blockPosition());
        level.addNewPlayer(player);
        return player;
    }

    private DimensionTransition defaultRespawn(ServerPlayer dead) {
        BlockPos spawn = dead.getRespawnPosition();
        ServerLevel level = spawn == null ? null : getLevel(dead.getRespawnDimension());
        if (level != null) {
            if (level.getBlockState(spawn).getBlock() instanceof BedBlock) {
                return new DimensionTransition(level, Vec3.atBottomCenterOf(spawn.above()), Vec3.ZERO, dead.getRespawnAngle(), 0.0F, false, DimensionTransition.DO_NOTHING);
            }
            boolean free = level.getBlockState(spawn).getCollisionShape(level, spawn).isEmpty()
                    && level.getBlockState(spawn.above()).getCollisionShape(level, spawn.above()).isEmpty();
            if (dead.isRespawnForced() && free) {
                return new DimensionTransition(level, Vec3.atBottomCenterOf(spawn), Vec3.ZERO, dead.getRespawnAngle(), 0.0F, false, DimensionTransition.DO_NOTHING);
            }
        }
        ServerLevel overworld = overworld();
        // missingRespawnBlock: a spawn point was set but its block is gone
        return new DimensionTransition(overworld, Vec3.atBottomCenterOf(overworld.getSharedSpawnPos()), Vec3.ZERO, 0.0F, 0.0F,
                spawn != null, DimensionTransition.DO_NOTHING);
    }
}

// Stand-in for the game's class net.minecraft.server.level.ServerLevel: a server dimension that generates, keeps and ticks its chunks.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

public class ServerLevel extends Level implements WorldGenLevel, ServerLevelAccessor {
    /** Where players join and respawn by default (the empty overworld has no surface to search). */
    private static final BlockPos DEFAULT_SPAWN = new BlockPos(0, 64, 0);
    /** Particles reach players within this many blocks. */
    private static final double PARTICLE_RANGE = 32.0D;

    private final MinecraftServer server;
    private final ChunkGenerator generator;
    private final long seed;
    private final RandomState randomState;
    private final StructureManager structureManager = new StructureManager();
    /** Chunks unloaded but kept as they were, by ChunkPos.toLong(). */
    private final Map<Long, LevelChunk> savedChunks = new HashMap<>();
    private final List<ServerPlayer> players = new ArrayList<>();
    private final List<ParticleOptions> sentParticles = new ArrayList<>();
    private int clearWeatherTime;
    private int weatherTime;
    private int sleepingPlayerCount;

    /** generator null = an empty level (all air). */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, int minY, int height, ChunkGenerator generator, long seed) {
        super(dimension, minY, height, false);
        this.server = server;
        this.generator = generator;
        this.seed = seed;
        this.randomState = RandomState.create(seed);
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public ServerLevel getLevel() {
        return this;
    }

    @Override
    public long getSeed() {
        return seed;
    }

    public BlockPos getSharedSpawnPos() {
        return DEFAULT_SPAWN;
    }

    // ---- chunks ----

    /** A kept chunk comes back as it was; a new one is generated (noise fill, then decoration). */
    @Override
    protected LevelChunk loadChunk(ChunkPos pos) {
        LevelChunk saved = savedChunks.remove(pos.toLong());
        if (saved != null) {
            chunks.put(pos.toLong(), saved);
            return saved;
        }
        LevelChunk chunk = super.loadChunk(pos);
        if (generator != null) {
            generator.fillFromNoise(Blender.empty(), randomState, structureManager, chunk).join();
            generator.applyBiomeDecoration(this, chunk, structureManager);
        }
        return chunk;
    }

    /** A block in each chunk kept loaded: where each player stands, and the overworld's spawn. */
    private List<BlockPos> positionsInUse() {
        List<BlockPos> inUse = new ArrayList<>();
        players.forEach(player -> inUse.add(player.blockPosition()));
        if (dimension().equals(OVERWORLD)) {
            inUse.add(getSharedSpawnPos());
        }
        return inUse;
    }

    // ---- players ----

    public List<ServerPlayer> players() {
        return players;
    }

    /** Stand-in: puts a player into this level (joining, respawning, changing dimension). */
    public void addNewPlayer(ServerPlayer player) {
        players.add(player);
        addFreshEntity(player);
    }

    /** Stand-in: takes a player out of this level. */
    public void removePlayer(ServerPlayer player) {
        players.remove(player);
        entities.remove(player);
    }

    public void updateSleepingPlayerList() {
        sleepingPlayerCount = (int) players.stream().filter(ServerPlayer::isSleeping).count();
    }

    // ---- time and weather ----

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    /** clearTime ticks of clear weather, else weatherTime ticks of the given rain/thunder. */
    public void setWeatherParameters(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        this.clearWeatherTime = clearTime;
        this.weatherTime = weatherTime;
        this.raining = raining;
        this.thundering = thundering;
    }

    private void tickWeather() {
        if (clearWeatherTime > 0) {
            clearWeatherTime--;
        } else if (weatherTime > 0 && --weatherTime == 0) {
            raining = false;
            thundering = false;
        }
    }

    /**
     * One game tick of this level: weather and time, the players' chunks loaded, every entity ticked
     * (removed ones dropped), LevelTickEvent.Post, then the chunks no one is in unloaded (kept).
     */
    public void tick() {
        tickWeather();
        gameTime++;
        dayTime++;
        positionsInUse().forEach(this::getChunkAt);
        for (Entity entity : List.copyOf(entities)) {
            if (!entity.isRemoved() && entity.level() == this) {
                entity.tick();
            }
        }
        entities.removeIf(Entity::isRemoved);
        players.removeIf(Entity::isRemoved);
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(this));
        Set<Long> keep = positionsInUse().stream().map(pos -> new ChunkPos(pos).toLong()).collect(Collectors.toSet());
        chunks.entrySet().removeIf(entry -> {
            if (keep.contains(entry.getKey())) {
                return false;
            }
            savedChunks.put(entry.getKey(), entry.getValue());
            return true;
        });
    }

    // ---- what would be shown ----

    /** Records the particles; returns how many players are near enough to see them. */
    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count,
            double xDist, double yDist, double zDist, double speed) {
        sentParticles.add(type);
        int receivers = 0;
        for (ServerPlayer player : players) {
            double dx = player.getX() - x;
            double dy = player.getY() - y;
            double dz = player.getZ() - z;
            if (dx * dx + dy * dy + dz * dz < PARTICLE_RANGE * PARTICLE_RANGE) {
                receivers++;
            }
        }
        return receivers;
    }

    /** Stand-in: every particle type sent in this level, in order. */
    public List<ParticleOptions> getSentParticles() {
        return sentParticles;
    }
}

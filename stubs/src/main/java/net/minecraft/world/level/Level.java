// Stand-in for the game's class net.minecraft.world.level.Level: a dimension's chunks, entities, time, weather and what was played.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));

    public final boolean isClientSide;
    private final ResourceKey<Level> dimension;
    private final int minY;
    private final int height;
    /** The chunks loaded now, by ChunkPos.toLong(). */
    protected final Map<Long, LevelChunk> chunks = new HashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    private final RandomSource random = RandomSource.create();
    private final List<SoundEvent> playedSounds = new ArrayList<>();
    private DamageSources damageSources;
    protected long gameTime;
    protected long dayTime;
    protected boolean raining;
    protected boolean thundering;

    protected Level(ResourceKey<Level> dimension, int minY, int height, boolean isClientSide) {
        this.dimension = dimension;
        this.minY = minY;
        this.height = height;
        this.isClientSide = isClientSide;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public MinecraftServer getServer() {
        return null;
    }

    @Override
    public int getMinBuildHeight() {
        return minY;
    }

    @Override
    public int getHeight() {
        return height;
    }

    public RandomSource getRandom() {
        return random;
    }

    public RegistryAccess registryAccess() {
        // Always the fixed empty registry access holding no registries, where the game's level
        // gives its world's registries.
        return RegistryAccess.EMPTY;
    }

    public DamageSources damageSources() {
        if (damageSources == null) {
            damageSources = new DamageSources(registryAccess());
        }
        return damageSources;
    }

    public long getGameTime() {
        return gameTime;
    }

    public long getDayTime() {
        return dayTime;
    }

    public boolean isRaining() {
        return raining;
    }

    public boolean isThundering() {
        return thundering;
    }

    /** Normal difficulty, rising by up to one more as the first 60 days pass. */
    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        // The game derives this from the difficulty setting, the chunk's inhabited time and the
        // moon; here only day time counts: dayTime 720000 gives 2.0 + 720000 / 1440000 = 2.5.
        return new DifficultyInstance(2.0F + Math.min(1.0F, dayTime / (24000.0F * 60.0F)));
    }

    // ---- chunks and blocks ----

    /** Loads the chunk if it is not loaded. */
    public LevelChunk getChunkAt(BlockPos pos) {
        ChunkPos chunkPos = new ChunkPos(pos);
        LevelChunk chunk = chunks.get(chunkPos.toLong());
        return chunk != null ? chunk : loadChunk(chunkPos);
    }

    protected LevelChunk loadChunk(ChunkPos pos) {
        LevelChunk chunk = new LevelChunk(this, pos);
        chunks.put(pos.toLong(), chunk);
        return chunk;
    }

    /** Whether the chunk is loaded now; never loads it. */
    public boolean hasChunkAt(BlockPos pos) {
        return chunks.containsKey(new ChunkPos(pos).toLong());
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        if (isOutsideBuildHeight(pos.getY())) {
            // The game gives void air here, not plain air.
            return Blocks.AIR.defaultBlockState();
        }
        return getChunkAt(pos).getBlockState(pos);
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return isOutsideBuildHeight(pos.getY()) ? null : getChunkAt(pos).getBlockEntity(pos);
    }

    /** The flags (block updates, client sync) have no effect here. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos.getY())) {
            return false;
        }
        return getChunkAt(pos).setBlockState(pos, state, false) != null;
    }

    /** The first block whose shape the ray from ctx's start to its end enters, else a miss at the end. */
    public BlockHitResult clip(ClipContext ctx) {
        // The game returns a miss at once when from equals to; here the start block is still
        // checked and can give an inside hit.
        Vec3 from = ctx.getFrom();
        Vec3 to = ctx.getTo();
        Vec3 d = to.subtract(from);
        int x = Mth.floor(from.x);
        int y = Mth.floor(from.y);
        int z = Mth.floor(from.z);
        int stepX = (int) Math.signum(d.x);
        int stepY = (int) Math.signum(d.y);
        int stepZ = (int) Math.signum(d.z);
        // the ray parameter (0 at from, 1 at to) at the next cell boundary on each axis, and per cell
        double nextX = stepX == 0 ? Double.MAX_VALUE : ((stepX > 0 ? x + 1 : x) - from.x) / d.x;
        double nextY = stepY == 0 ? Double.MAX_VALUE : ((stepY > 0 ? y + 1 : y) - from.y) / d.y;
        double nextZ = stepZ == 0 ? Double.MAX_VALUE : ((stepZ > 0 ? z + 1 : z) - from.z) / d.z;
        double cellX = stepX == 0 ? Double.MAX_VALUE : stepX / d.x;
        double cellY = stepY == 0 ? Double.MAX_VALUE : stepY / d.y;
        double cellZ = stepZ == 0 ? Double.MAX_VALUE : stepZ / d.z;
        while (true) {
            BlockPos pos = new BlockPos(x, y, z);
            VoxelShape shape = ctx.getBlockShape(getBlockState(pos), this, pos);
            if (!shape.isEmpty()) {
                // The ray is tested against the whole shape's bounding box, where the game clips
                // each box of the shape.
                BlockHitResult hit = clipBox(shape.bounds().move(x, y, z), from, d, pos);
                if (hit != null) {
                    return hit;
                }
            }
            double next = Math.min(nextX, Math.min(nextY, nextZ));
            if (next > 1.0) {
                return BlockHitResult.miss(to, entryFace(d), BlockPos.containing(to.x, to.y, to.z));
            }
            if (next == nextX) {
                x += stepX;
                nextX += cellX;
            } else if (next == nextY) {
                y += stepY;
                nextY += cellY;
            } else {
                z += stepZ;
                nextZ += cellZ;
            }
        }
    }

    /** Where the ray from + t*d (t in [0, 1]) enters the box, or null. */
    private static BlockHitResult clipBox(AABB box, Vec3 from, Vec3 d, BlockPos pos) {
        double[] start = {from.x, from.y, from.z};
        double[] dir = {d.x, d.y, d.z};
        double[] min = {box.minX, box.minY, box.minZ};
        double[] max = {box.maxX, box.maxY, box.maxZ};
        double enter = 0.0;
        double exit = 1.0;
        int enterAxis = -1;
        for (int axis = 0; axis < 3; axis++) {
            if (dir[axis] == 0.0) {
                if (start[axis] < min[axis] || start[axis] > max[axis]) {
                    return null;
                }
                continue;
            }
            double t1 = (min[axis] - start[axis]) / dir[axis];
            double t2 = (max[axis] - start[axis]) / dir[axis];
            if (Math.min(t1, t2) > enter) {
                enter = Math.min(t1, t2);
                enterAxis = axis;
            }
            exit = Math.min(exit, Math.max(t1, t2));
            if (enter > exit) {
                return null;
            }
        }
        if (enterAxis < 0) {
            // the ray starts inside the box
            return new BlockHitResult(from, entryFace(d), pos, true);
        }
        double[] only = new double[3];
        only[enterAxis] = dir[enterAxis];
        return new BlockHitResult(from.add(d.scale(enter)), entryFace(new Vec3(only[0], only[1], only[2])), pos, false);
    }

    /** The face a ray going along d's largest component comes in through. */
    private static Direction entryFace(Vec3 d) {
        double ax = Math.abs(d.x);
        double ay = Math.abs(d.y);
        double az = Math.abs(d.z);
        if (ax >= ay && ax >= az) {
            return d.x > 0 ? Direction.WEST : Direction.EAST;
        }
        if (ay >= az) {
            return d.y > 0 ? Direction.DOWN : Direction.UP;
        }
        return d.z > 0 ? Direction.NORTH : Direction.SOUTH;
    }

    /** Whether no block's collision shape overlaps the box (entities do not block here). */
    public boolean noCollision(Entity entity, AABB box) {
        // Each shape is taken as its bounding box, and the game's world border check is absent.
        for (int x = Mth.floor(box.minX); x < Math.ceil(box.maxX); x++) {
            for (int y = Mth.floor(box.minY); y < Math.ceil(box.maxY); y++) {
                for (int z = Mth.floor(box.minZ); z < Math.ceil(box.maxZ); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    VoxelShape shape = getBlockState(pos).getCollisionShape(this, pos);
                    if (!shape.isEmpty() && shape.bounds().move(x, y, z).intersects(box)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    // ---- entities ----

    public boolean addFreshEntity(Entity entity) {
        // Always adds and returns true, even for an entity already listed; the game's server level
        // refuses a UUID it already holds.
        entities.add(entity);
        entity.setLevel(this);
        return true;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, entity -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (!entity.isRemoved() && type.isInstance(entity) && entity.getBoundingBox().intersects(box)) {
                T cast = type.cast(entity);
                if (filter.test(cast)) {
                    found.add(cast);
                }
            }
        }
        return found;
    }

    // ---- what would be heard ----

    public void playSound(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // Only the event is kept; position, volume, pitch and the excluded player are ignored.
        playedSounds.add(sound);
    }

    /** Stand-in: every sound played in this level, in order. */
    public List<SoundEvent> getPlayedSounds() {
        return playedSounds;
    }
}

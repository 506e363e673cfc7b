// Stand-in for the game's class net.minecraft.world.level.chunk.ChunkAccess: a 16x16 column of block states and block entities.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public abstract class ChunkAccess implements BlockGetter {
    private final ChunkPos chunkPos;
    private final int minY;
    private final int height;
    // One array of 16x16x16 states per section, made when a block is first set in it; null means all air.
    private final BlockState[][] sections;
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();

    /** Stand-in ctor: the position and the build range of the level the chunk belongs to. */
    protected ChunkAccess(ChunkPos chunkPos, LevelHeightAccessor heights) {
        this.chunkPos = chunkPos;
        this.minY = heights.getMinBuildHeight();
        this.height = heights.getHeight();
        this.sections = new BlockState[(height + 15) >> 4][];
    }

    public ChunkPos getPos() {
        return chunkPos;
    }

    @Override
    public int getMinBuildHeight() {
        return minY;
    }

    @Override
    public int getHeight() {
        return height;
    }

    private boolean inside(BlockPos pos) {
        return !isOutsideBuildHeight(pos.getY()) && (pos.getX() >> 4) == chunkPos.x && (pos.getZ() >> 4) == chunkPos.z;
    }

    private static int indexInSection(int x, int relativeY, int z) {
        return ((relativeY & 15) << 8) | ((z & 15) << 4) | (x & 15);
    }

    /** Air outside the build range or where nothing was set. */
    @Override
    public BlockState getBlockState(BlockPos pos) {
        if (isOutsideBuildHeight(pos.getY())) {
            return Blocks.AIR.defaultBlockState();
        }
        int relativeY = pos.getY() - minY;
        BlockState[] section = sections[relativeY >> 4];
        BlockState state = section == null ? null : section[indexInSection(pos.getX(), relativeY, pos.getZ())];
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }

    /** Sets a state; returns the previous one, or null when nothing changed (or the position is outside). */
    public BlockState setBlockState(BlockPos pos, BlockState state, boolean isMoving) {
        if (isOutsideBuildHeight(pos.getY())) {
            return null;
        }
        int relativeY = pos.getY() - minY;
        BlockState[] section = sections[relativeY >> 4];
        if (section == null) {
            if (state.isAir()) {
                return null;
            }
            section = sections[relativeY >> 4] = new BlockState[16 * 16 * 16];
        }
        int index = indexInSection(pos.getX(), relativeY, pos.getZ());
        BlockState old = section[index] == null ? Blocks.AIR.defaultBlockState() : section[index];
        if (old.equals(state)) {
            return null;
        }
        section[index] = state;
        if (!old.is(state.getBlock())) {
            BlockPos key = pos.immutable();
            blockEntities.remove(key);
            BlockEntity blockEntity = state.getBlock().newBlockEntity(key, state);
            if (blockEntity != null) {
                blockEntities.put(key, blockEntity);
            }
        }
        return old;
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos.immutable());
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        BlockPos pos = blockEntity.getBlockPos();
        if (inside(pos)) {
            blockEntities.put(pos, blockEntity);
        }
    }

    /** Builds a block entity from a saved tag (world "x"/"y"/"z" and "id"); dropped when the block there carries none of that id. */
    public void setBlockEntityNbt(CompoundTag tag) {
        BlockPos pos = new BlockPos(tag.getInt("x"), tag.getInt("y"), tag.getInt("z"));
        if (!inside(pos)) {
            return;
        }
        BlockEntity blockEntity = BlockEntity.loadStatic(pos, getBlockState(pos), tag, RegistryAccess.EMPTY);
        if (blockEntity != null) {
            setBlockEntity(blockEntity);
        }
    }
}

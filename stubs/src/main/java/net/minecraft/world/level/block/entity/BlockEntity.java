// Stand-in for the game's class net.minecraft.world.level.block.entity.BlockEntity: extra data held at one block position.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BlockEntity {
    private final String typeId;
    protected final BlockPos worldPosition;

    /** Stand-in ctor: the type's id (e.g. "minecraft:chest") instead of a BlockEntityType. */
    protected BlockEntity(String typeId, BlockPos pos, BlockState state) {
        this.typeId = typeId;
        this.worldPosition = pos.immutable();
    }

    /** Builds the block entity the state's block carries from a saved tag; null when the tag's id does not fit that block. */
    public static BlockEntity loadStatic(BlockPos pos, BlockState state, CompoundTag tag, HolderLookup.Provider registries) {
        BlockEntity blockEntity = state.getBlock().newBlockEntity(pos, state);
        if (blockEntity == null || !blockEntity.typeId.equals(tag.getString("id"))) {
            return null;
        }
        blockEntity.loadAdditional(tag, registries);
        return blockEntity;
    }

    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
    }

    public BlockPos getBlockPos() {
        return worldPosition;
    }

    /** The game marks the chunk for saving; the stand-in keeps every chunk in memory, so nothing is pending. */
    public void setChanged() {
    }
}

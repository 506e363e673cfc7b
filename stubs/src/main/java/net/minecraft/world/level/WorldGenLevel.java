// Stand-in for the game's class net.minecraft.world.level.WorldGenLevel: the level as feature placement sees it.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public interface WorldGenLevel extends BlockGetter {
    long getSeed();

    boolean setBlock(BlockPos pos, BlockState state, int flags);
}

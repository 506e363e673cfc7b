// Stand-in for the game's class net.minecraft.world.level.block.DoorBlock: a two-block-high door (facing, half).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.shapes.Shapes;

/**
 * In this stub the door has only facing and half, and its shape ignores facing, unlike the game's
 * door.
 */
public class DoorBlock extends Block {
    public DoorBlock() {
        super(Shapes.box(0, 0, 0, 1, 1, 3.0 / 16), BlockStateProperties.HORIZONTAL_FACING, BlockStateProperties.DOUBLE_BLOCK_HALF);
        registerDefaultState(defaultBlockState().setValue(BlockStateProperties.DOUBLE_BLOCK_HALF, DoubleBlockHalf.LOWER));
    }
}

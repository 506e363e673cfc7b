// Stand-in for the game's class net.minecraft.world.level.block.LiquidBlock: a fluid's block (water, lava).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;

/**
 * Unlike the game's LiquidBlock, this stub ignores LEVEL: every level gives the fluid's default
 * state.
 */
public class LiquidBlock extends Block {
    public static final IntegerProperty LEVEL = BlockStateProperties.LEVEL;

    private final Fluid fluid;

    public LiquidBlock(Fluid fluid) {
        super(Form.OPEN, LEVEL);
        this.fluid = fluid;
    }

    @Override
    public FluidState getFluidState(BlockState state) {
        return fluid.defaultFluidState();
    }
}

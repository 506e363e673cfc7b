// Stand-in for the game's class net.minecraft.world.level.block.SweetBerryBushBlock: a passable bush with an age.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class SweetBerryBushBlock extends Block {
    public static final IntegerProperty AGE = BlockStateProperties.AGE_3;

    public SweetBerryBushBlock() {
        super(Form.OPEN, AGE);
    }
}

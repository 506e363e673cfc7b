// Stand-in for the game's class net.minecraft.world.level.block.TrapDoorBlock: a thin hatch hinged on its facing side.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.shapes.Shapes;

public class TrapDoorBlock extends Block {
    public TrapDoorBlock() {
        super(Shapes.box(0, 0, 0, 1, 3.0 / 16, 1), BlockStateProperties.HORIZONTAL_FACING);
    }
}

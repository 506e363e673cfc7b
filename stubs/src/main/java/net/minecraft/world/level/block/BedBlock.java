// Stand-in for the game's class net.minecraft.world.level.block.BedBlock: a bed (a respawn point), low box with a facing.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.shapes.Shapes;

public class BedBlock extends Block {
    public BedBlock() {
        super(Shapes.box(0, 0, 0, 1, 9.0 / 16, 1), BlockStateProperties.HORIZONTAL_FACING);
    }
}

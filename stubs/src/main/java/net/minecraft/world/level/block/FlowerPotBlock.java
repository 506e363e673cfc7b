// Stand-in for the game's class net.minecraft.world.level.block.FlowerPotBlock: a small pot standing on the block below.
package net.minecraft.world.level.block;

import net.minecraft.world.phys.shapes.Shapes;

public class FlowerPotBlock extends Block {
    public FlowerPotBlock() {
        super(Shapes.box(5.0 / 16, 0, 5.0 / 16, 11.0 / 16, 6.0 / 16, 11.0 / 16));
    }
}

// Stand-in for the game's class net.minecraft.world.level.block.state.properties.BlockStateProperties: the shared properties in use.
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import net.minecraft.core.Direction;

/**
 * This stub holds only the few properties in use, while the game declares many more. Its FACING
 * starts with NORTH, unlike the game's, which follows Direction's order from DOWN.
 */
public final class BlockStateProperties {
    public static final BooleanProperty BERRIES = BooleanProperty.create("berries");
    public static final BooleanProperty DOWN = BooleanProperty.create("down");
    public static final IntegerProperty AGE_3 = IntegerProperty.create("age", 0, 3);
    public static final IntegerProperty LEVEL = IntegerProperty.create("level", 0, 15);
    public static final DirectionProperty FACING = DirectionProperty.create("facing",
            Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST, Direction.UP, Direction.DOWN);
    public static final DirectionProperty HORIZONTAL_FACING = DirectionProperty.create("facing",
            Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST);
    public static final DirectionProperty VERTICAL_DIRECTION = DirectionProperty.create("vertical_direction",
            Direction.UP, Direction.DOWN);
    public static final EnumProperty<DoubleBlockHalf> DOUBLE_BLOCK_HALF =
            new EnumProperty<>("half", List.of(DoubleBlockHalf.UPPER, DoubleBlockHalf.LOWER));

    private BlockStateProperties() {
    }
}

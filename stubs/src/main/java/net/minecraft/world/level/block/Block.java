// Stand-in for the game's class net.minecraft.world.level.block.Block: a block kind, its properties and default state.
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block {
    /** Stand-in: how a block fills its space (air, passable, a partial box, a see-through or an opaque full cube). */
    public enum Form {
        AIR,
        OPEN,
        PARTIAL,
        CLEAR_CUBE,
        SOLID_CUBE
    }

    private final Form form;
    private final VoxelShape collision;
    private final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultState;
    private BiFunction<BlockPos, BlockState, BlockEntity> blockEntityFactory;

    /** Stand-in ctor for air, passable blocks and full cubes. */
    public Block(Form form, Property<?>... properties) {
        this(form, form == Form.CLEAR_CUBE || form == Form.SOLID_CUBE ? Shapes.block() : Shapes.empty(), properties);
    }

    /** Stand-in ctor for a block whose collision is a box smaller than the cube. */
    public Block(VoxelShape collision, Property<?>... properties) {
        this(Form.PARTIAL, collision, properties);
    }

    private Block(Form form, VoxelShape collision, Property<?>... properties) {
        this.form = form;
        this.collision = collision;
        this.stateDefinition = new StateDefinition<>(this, properties);
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (Property<?> property : properties) {
            values.put(property, property.getPossibleValues().get(0));
        }
        this.defaultState = new BlockState(this, values);
    }

    protected final void registerDefaultState(BlockState state) {
        this.defaultState = state;
    }

    /** Gives the block a block entity, made whenever the block is placed (package use by Blocks). */
    Block withBlockEntity(BiFunction<BlockPos, BlockState, BlockEntity> factory) {
        this.blockEntityFactory = factory;
        return this;
    }

    public final BlockState defaultBlockState() {
        return defaultState;
    }

    public StateDefinition<Block, BlockState> getStateDefinition() {
        return stateDefinition;
    }

    public boolean isAir() {
        return form == Form.AIR;
    }

    public boolean isSolidRender() {
        return form == Form.SOLID_CUBE;
    }

    public VoxelShape getCollisionShape(BlockState state) {
        return collision;
    }

    public FluidState getFluidState(BlockState state) {
        return Fluids.EMPTY.defaultFluidState();
    }

    /** The block entity this block carries at pos, or null when it carries none. */
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return blockEntityFactory == null ? null : blockEntityFactory.apply(pos, state);
    }

    @Override
    public String toString() {
        return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}";
    }
}

// Stand-in for the game's class net.minecraft.world.level.block.state.BlockState: an immutable block + property values.
package net.minecraft.world.level.block.state;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Unlike the game, which builds every state of a block once so each combination is one shared
 * object, this stub's setValue makes a new state each time, and equality compares property maps.
 * isFaceSturdy tests only the collision shape's bounding box, so a shape whose parts merely span a
 * face counts as sturdy. The collision and render checks ignore level and position.
 */
public class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    /** Stand-in ctor: the block and a value for each of its properties. */
    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean isAir() {
        return block.isAir();
    }

    public FluidState getFluidState() {
        return block.getFluidState(this);
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return block.getCollisionShape(this);
    }

    /** An opaque full cube. */
    public boolean isSolidRender(BlockGetter level, BlockPos pos) {
        return block.isSolidRender();
    }

    /** Whether the collision shape covers the whole of that face of the block space. */
    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) {
        VoxelShape shape = getCollisionShape(level, pos);
        if (shape.isEmpty()) {
            return false;
        }
        AABB b = shape.bounds();
        boolean fullX = b.minX <= 0 && b.maxX >= 1;
        boolean fullY = b.minY <= 0 && b.maxY >= 1;
        boolean fullZ = b.minZ <= 0 && b.maxZ >= 1;
        return switch (face) {
            case DOWN -> b.minY <= 0 && fullX && fullZ;
            case UP -> b.maxY >= 1 && fullX && fullZ;
            case NORTH -> b.minZ <= 0 && fullX && fullY;
            case SOUTH -> b.maxZ >= 1 && fullX && fullY;
            case WEST -> b.minX <= 0 && fullY && fullZ;
            case EAST -> b.maxX >= 1 && fullY && fullZ;
        };
    }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
        }
        return (T) value;
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        Comparable<?> current = values.get(property);
        if (current == null) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + block);
        }
        if (!property.getPossibleValues().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + block);
        }
        if (current.equals(value)) {
            return this;
        }
        Map<Property<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        return new BlockState(block, changed);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlockState s && s.block == block && s.values.equals(values);
    }

    @Override
    public int hashCode() {
        return 31 * block.hashCode() + values.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder(block.toString());
        if (!values.isEmpty()) {
            out.append('[');
            values.forEach((property, value) -> out.append(property.getName()).append('=').append(value).append(','));
            out.setCharAt(out.length() - 1, ']');
        }
        return out.toString();
    }
}

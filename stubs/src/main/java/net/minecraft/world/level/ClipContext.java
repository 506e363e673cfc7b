// Stand-in for the game's class net.minecraft.world.level.ClipContext: a ray and what stops it.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;

    /** The fluid mode is NONE, the only one here: fluids never stop the ray. */
    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
    }

    public Vec3 getFrom() {
        return from;
    }

    public Vec3 getTo() {
        return to;
    }

    public VoxelShape getBlockShape(BlockState state, BlockGetter level, BlockPos pos) {
        return block.get(state, level, pos);
    }

    public enum Block {
        COLLIDER;

        VoxelShape get(BlockState state, BlockGetter level, BlockPos pos) {
            return state.getCollisionShape(level, pos);
        }
    }

    public enum Fluid {
        NONE
    }
}

// Stand-in for the game's class net.minecraft.world.level.material.FluidState: the fluid in a block space.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

public final class FluidState {
    private final Fluid type;

    FluidState(Fluid type) {
        this.type = type;
    }

    public boolean is(TagKey<Fluid> tag) {
        return type.is(tag);
    }

    public boolean isEmpty() {
        return type == Fluids.EMPTY;
    }
}

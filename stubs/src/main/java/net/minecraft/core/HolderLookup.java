// Stand-in for the game's class net.minecraft.core.HolderLookup: only its Provider type is used here.
package net.minecraft.core;

public interface HolderLookup<T> {
    /** What (de)serialising code is given to look registries up; the stand-in's data needs none. */
    interface Provider {
    }
}

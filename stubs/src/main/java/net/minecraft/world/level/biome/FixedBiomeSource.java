// Stand-in for the game's class net.minecraft.world.level.biome.FixedBiomeSource: one biome everywhere.
package net.minecraft.world.level.biome;

import net.minecraft.resources.ResourceLocation;

public class FixedBiomeSource extends BiomeSource {
    private final ResourceLocation biome;

    /** Stand-in ctor: the biome's id (the game holds the biome itself). */
    public FixedBiomeSource(ResourceLocation biome) {
        this.biome = biome;
    }

    public ResourceLocation biome() {
        return biome;
    }
}

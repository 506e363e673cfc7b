// Stand-in for the game's class net.minecraft.world.level.biome.BiomeManager: biome lookups for carvers the host never runs.
package net.minecraft.world.level.biome;

public class BiomeManager {
    private BiomeManager() {
    }
}

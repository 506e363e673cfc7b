// Stand-in for the game's class net.minecraft.server.level.WorldGenRegion: the region view of generation steps the host never runs.
package net.minecraft.server.level;

public class WorldGenRegion {
    private WorldGenRegion() {
    }
}

// Stand-in for the game's class net.minecraft.world.level.StructureManager: structure lookups; no structures exist here.
package net.minecraft.world.level;

public class StructureManager {
    public StructureManager() {
    }
}

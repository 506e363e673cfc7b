// Stand-in for the game's class net.minecraft.world.level.material.FogType: what the camera is in, for fog.
package net.minecraft.world.level.material;

public enum FogType {
    LAVA,
    WATER,
    NONE
}

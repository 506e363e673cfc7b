// Stand-in for the game's class net.minecraft.world.entity.RelativeMovement: teleport coordinates taken as relative.
package net.minecraft.world.entity;

public enum RelativeMovement {
}

// Stand-in for the game's class net.minecraft.world.entity.RelativeMovement: teleport coordinates taken as relative.
package net.minecraft.world.entity;

public enum RelativeMovement {
    X,
    Y,
    Z,
    Y_ROT,
    X_ROT
}

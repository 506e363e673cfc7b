// Stand-in for the game's class net.minecraft.client.Options: the client settings the mod reads.
package net.minecraft.client;

public class Options {
    /** F1: the HUD is hidden. */
    public boolean hideGui;
}

// Stand-in for the game's class net.minecraft.world.level.levelgen.blending.Blender: blending with old chunks; there are none.
package net.minecraft.world.level.levelgen.blending;

public class Blender {
    private static final Blender EMPTY = new Blender();

    private Blender() {
    }

    public static Blender empty() {
        return EMPTY;
    }
}

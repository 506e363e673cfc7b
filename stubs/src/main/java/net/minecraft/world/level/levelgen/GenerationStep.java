// Stand-in for the game's class net.minecraft.world.level.levelgen.GenerationStep: the generation step kinds.
package net.minecraft.world.level.levelgen;

public class GenerationStep {
    public enum Carving {
    }
}

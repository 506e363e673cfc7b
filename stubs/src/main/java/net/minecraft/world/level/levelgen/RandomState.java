// Stand-in for the game's class net.minecraft.world.level.levelgen.RandomState: a level's seeded generation randomness.
package net.minecraft.world.level.levelgen;

public final class RandomState {
    private final long seed;

    private RandomState(long seed) {
        this.seed = seed;
    }

    /** Stand-in form: the game also takes noise settings and noise parameters, which nothing here uses. */
    public static RandomState create(long seed) {
        return new RandomState(seed);
    }
}

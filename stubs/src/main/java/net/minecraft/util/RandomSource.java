// Stand-in for the game's class net.minecraft.util.RandomSource: a seeded pseudo-random source.
package net.minecraft.util;

import java.util.concurrent.ThreadLocalRandom;
import net.minecraft.world.level.levelgen.LegacyRandomSource;

public interface RandomSource {
    static RandomSource create(long seed) {
        return new LegacyRandomSource(seed);
    }

    /**
     * Seeded from ThreadLocalRandom here, not from the game's own seed source.
     */
    static RandomSource create() {
        return create(ThreadLocalRandom.current().nextLong());
    }

    int nextInt(int bound);

    float nextFloat();

    double nextDouble();

    boolean nextBoolean();

    default double triangle(double center, double maxDeviation) {
        return center + maxDeviation * (nextDouble() - nextDouble());
    }
}

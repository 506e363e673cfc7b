package com.zenleren.util;

import java.util.Random;

/**
 * Seeded 3D simplex noise. The same seed gives the same field on every run and thread, another
 * seed another field. Values are smooth, centred on zero and stay within [-1, 1].
 */
public final class SimplexNoise {
    private static final int[][] GRADIENTS = {
            {1, 1, 0}, {-1, 1, 0}, {1, -1, 0}, {-1, -1, 0},
            {1, 0, 1}, {-1, 0, 1}, {1, 0, -1}, {-1, 0, -1},
            {0, 1, 1}, {0, -1, 1}, {0, 1, -1}, {0, -1, -1}
    };
    private static final double SKEW = 1.0D / 3.0D;
    private static final double UNSKEW = 1.0D / 6.0D;
    // A corner's influence reaches 0.5 squared, so it fades to zero before the next simplex and
    // the field stays continuous. The sum of four corners peaks just above 0.013, so the scale
    // keeps the result within [-1, 1].
    private static final double RADIUS_SQUARED = 0.5D;
    private static final double SCALE = 76.0D;

    private final int[] permutation = new int[512];

    public SimplexNoise(long seed) {
        int[] table = new int[256];
        for (int i = 0; i < 256; i++) {
            table[i] = i;
        }
        Random random = new Random(seed);
        for (int i = 255; i > 0; i--) {
            int j = random.nextInt(i + 1);
            int swap = table[i];
            table[i] = table[j];
            table[j] = swap;
        }
        for (int i = 0; i < 512; i++) {
            permutation[i] = table[i & 255];
        }
    }

    public double noise(double x, double y, double z) {
        double skew = (x + y + z) * SKEW;
        int i = (int) Math.floor(x + skew);
        int j = (int) Math.floor(y + skew);
        int k = (int) Math.floor(z + skew);
        double unskew = (i + j + k) * UNSKEW;
        double x0 = x - (i - unskew);
        double y0 = y - (j - unskew);
        double z0 = z - (k - unskew);

        // The second and third corners of the simplex follow the order of the offsets.
        int i1, j1, k1, i2, j2, k2;
        if (x0 >= y0) {
            if (y0 >= z0) {
                i1 = 1; j1 = 0; k1 = 0; i2 = 1; j2 = 1; k2 = 0;
            } else if (x0 >= z0) {
                i1 = 1; j1 = 0; k1 = 0; i2 = 1; j2 = 0; k2 = 1;
            } else {
                i1 = 0; j1 = 0; k1 = 1; i2 = 1; j2 = 0; k2 = 1;
            }
        } else {
            if (y0 < z0) {
                i1 = 0; j1 = 0; k1 = 1; i2 = 0; j2 = 1; k2 = 1;
            } else if (x0 < z0) {
                i1 = 0; j1 = 1; k1 = 0; i2 = 0; j2 = 1; k2 = 1;
            } else {
                i1 = 0; j1 = 1; k1 = 0; i2 = 1; j2 = 1; k2 = 0;
            }
        }

        int ii = i & 255;
        int jj = j & 255;
        int kk = k & 255;
        double sum = corner(ii, jj, kk, x0, y0, z0)
                + corner(ii + i1, jj + j1, kk + k1, x0 - i1 + UNSKEW, y0 - j1 + UNSKEW, z0 - k1 + UNSKEW)
                + corner(ii + i2, jj + j2, kk + k2,
                        x0 - i2 + 2.0D * UNSKEW, y0 - j2 + 2.0D * UNSKEW, z0 - k2 + 2.0D * UNSKEW)
                + corner(ii + 1, jj + 1, kk + 1, x0 - 0.5D, y0 - 0.5D, z0 - 0.5D);
        return SCALE * sum;
    }

    private double corner(int i, int j, int k, double x, double y, double z) {
        double falloff = RADIUS_SQUARED - x * x - y * y - z * z;
        if (falloff <= 0.0D) {
            return 0.0D;
        }
        int[] gradient = GRADIENTS[permutation[i + permutation[j + permutation[k]]] % 12];
        falloff *= falloff;
        return falloff * falloff * (gradient[0] * x + gradient[1] * y + gradient[2] * z);
    }
}

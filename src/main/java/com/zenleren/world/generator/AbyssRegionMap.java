/*
 * Assigns each block position a named abyss region, first by mapping its height to one of seven
 * layers with getLayerIndex and then by cutting a blended noise value into ordered bands with that
 * layer's thresholds. getRegion returns the plain band result. selectDecorRegion uses the same
 * bands, but near a band edge it may return the adjacent region, using a coordinate hash so a
 * position always gets the same answer. Both entry points share the two static noise fields and
 * need no setup.
 */
package com.zenleren.world.generator;

import com.zenleren.util.SimplexNoise;
import com.zenleren.world.layer.AbyssLayers;

public final class AbyssRegionMap {
    /**
     * The two fields use different seeds, so the secondary noise does not simply repeat the macro
     * pattern.
     */
    private static final SimplexNoise REGION_NOISE = new SimplexNoise(5569054291878299441L);
    private static final SimplexNoise REGION_SECONDARY_NOISE = new SimplexNoise(5569054291878299442L);
    /**
     * Distance in noise value from a threshold over which neighbour blending fades to zero.
     */
    private static final double TRANSITION_WIDTH = 0.115D;
    /**
     * Highest chance of swapping to the neighbour, reached only exactly on a threshold.
     */
    private static final float MAX_SECONDARY_WEIGHT = 0.34F;

    private AbyssRegionMap() {
    }

    /**
     * Traced for layer 1: a value of -0.5 gives CLIFFS, -0.2 gives MEADOW and 0.1 gives WATERFALL.
     * The default branch is reached only for layer 7.
     */
    public static AbyssRegion getRegion(int x, int y, int z) {
        double value = regionValue(x, y, z);

        return switch (getLayerIndex(y)) {
            case 1 -> primary3(value, -0.36D, -0.04D, AbyssRegion.CLIFFS, AbyssRegion.MEADOW, AbyssRegion.WATERFALL);
            case 2 -> primary4(value, -0.34D, -0.02D, 0.27D, AbyssRegion.INVERTED_FOREST, AbyssRegion.GIANT_FOREST, AbyssRegion.WATERFALL, AbyssRegion.CAVE_GALLERY);
            case 3 -> primary3(value, -0.28D, 0.14D, AbyssRegion.GREAT_FAULT, AbyssRegion.CAVE_GALLERY, AbyssRegion.CLIFFS);
            case 4 -> primary4(value, -0.38D, -0.04D, 0.28D, AbyssRegion.FLOWER_GARDEN, AbyssRegion.GOBLET_JUNGLE, AbyssRegion.WET_CANYON, AbyssRegion.WATERFALL);
            case 5 -> primaryLayerFive(value, y);
            case 6 -> primary4(value, -0.34D, 0.02D, 0.34D, AbyssRegion.ANCIENT_RUINS, AbyssRegion.CRYSTAL_FIELD, AbyssRegion.GEOTHERMAL, AbyssRegion.ABANDONED_CITY);
            default -> primary3(value, -0.28D, 0.36D, AbyssRegion.DEEP_VOID, AbyssRegion.ANCIENT_RUINS, AbyssRegion.UNKNOWN);
        };
    }

    /**
     * Thresholds and region order must stay identical to getRegion. Otherwise the decor region
     * stops being a softened copy of the primary one. On layer 5 outside the ice shelf, no
     * blending is applied.
     */
    public static AbyssRegion selectDecorRegion(int x, int y, int z) {
        double value = regionValue(x, y, z);

        return switch (getLayerIndex(y)) {
            case 1 -> select3(value, -0.36D, -0.04D, AbyssRegion.CLIFFS, AbyssRegion.MEADOW, AbyssRegion.WATERFALL, x, y, z);
            case 2 -> select4(value, -0.34D, -0.02D, 0.27D, AbyssRegion.INVERTED_FOREST, AbyssRegion.GIANT_FOREST, AbyssRegion.WATERFALL, AbyssRegion.CAVE_GALLERY, x, y, z);
            case 3 -> select3(value, -0.28D, 0.14D, AbyssRegion.GREAT_FAULT, AbyssRegion.CAVE_GALLERY, AbyssRegion.CLIFFS, x, y, z);
            case 4 -> select4(value, -0.38D, -0.04D, 0.28D, AbyssRegion.FLOWER_GARDEN, AbyssRegion.GOBLET_JUNGLE, AbyssRegion.WET_CANYON, AbyssRegion.WATERFALL, x, y, z);
            case 5 -> selectLayerFive(value, y, x, z);
            case 6 -> select4(value, -0.34D, 0.02D, 0.34D, AbyssRegion.ANCIENT_RUINS, AbyssRegion.CRYSTAL_FIELD, AbyssRegion.GEOTHERMAL, AbyssRegion.ABANDONED_CITY, x, y, z);
            default -> select3(value, -0.28D, 0.36D, AbyssRegion.DEEP_VOID, AbyssRegion.ANCIENT_RUINS, AbyssRegion.UNKNOWN, x, y, z);
        };
    }

    private static double regionValue(int x, int y, int z) {
        // The vertical frequency is about a third of the horizontal one, so regions stretch
        // roughly three times farther in y than across x and z.
        double macro = REGION_NOISE.noise(x * 0.00155D, y * 0.00048D, z * 0.00155D);
        double secondary = REGION_SECONDARY_NOISE.noise(x * 0.00310D, y * 0.00090D, z * 0.00310D);
        // The 0.84/0.16 mix keeps the large-scale shape dominant, while the finer,
        // doubled-frequency noise roughens the band edges.
        return macro * 0.84D + secondary * 0.16D;
    }

    private static AbyssRegion primary3(double value, double thresholdA, double thresholdB, AbyssRegion a, AbyssRegion b, AbyssRegion c) {
        if (value < thresholdA) {
            return a;
        }
        if (value < thresholdB) {
            return b;
        }
        return c;
    }

    private static AbyssRegion primary4(double value, double thresholdA, double thresholdB, double thresholdC, AbyssRegion a, AbyssRegion b, AbyssRegion c, AbyssRegion d) {
        if (value < thresholdA) {
            return a;
        }
        if (value < thresholdB) {
            return b;
        }
        if (value < thresholdC) {
            return c;
        }
        return d;
    }

    /**
     * At ice-shelf heights there are three bands split at -0.30 and 0.08. Other layer-five heights
     * are split into two bands at 0.06.
     */
    private static AbyssRegion primaryLayerFive(double value, int y) {
        if (AbyssShape.isLayerFiveIceShelfY(y)) {
            if (value < -0.30D) {
                return AbyssRegion.SEA_SHELF;
            }
            return value < 0.08D ? AbyssRegion.ICE_REEF : AbyssRegion.CRYSTAL_FIELD;
        }

        return value < 0.06D ? AbyssRegion.SEA_SHELF : AbyssRegion.CRYSTAL_FIELD;
    }

    private static AbyssRegion select3(double value, double thresholdA, double thresholdB, AbyssRegion a, AbyssRegion b, AbyssRegion c, int x, int y, int z) {
        if (value < thresholdA) {
            return maybeNeighbor(value, thresholdA, a, b, x, y, z);
        }
        if (value < thresholdB) {
            // A middle-band value is blended only toward the nearer threshold. An exact tie goes
            // to the lower edge and region a.
            double lowerDistance = Math.abs(value - thresholdA);
            double upperDistance = Math.abs(value - thresholdB);
            return lowerDistance <= upperDistance
                ? maybeNeighbor(value, thresholdA, b, a, x, y, z)
                : maybeNeighbor(value, thresholdB, b, c, x, y, z);
        }
        return maybeNeighbor(value, thresholdB, c, b, x, y, z);
    }

    private static AbyssRegion select4(double value, double thresholdA, double thresholdB, double thresholdC, AbyssRegion a, AbyssRegion b, AbyssRegion c, AbyssRegion d, int x, int y, int z) {
        if (value < thresholdA) {
            return maybeNeighbor(value, thresholdA, a, b, x, y, z);
        }
        if (value < thresholdB) {
            // Each middle band passes its own region as primary at both edges. The region across
            // the nearer edge is passed as the neighbour.
            return nearer(value, thresholdA, b, a, thresholdB, b, c, x, y, z);
        }
        if (value < thresholdC) {
            return nearer(value, thresholdB, b, c, thresholdC, c, d, x, y, z);
        }
        return maybeNeighbor(value, thresholdC, d, c, x, y, z);
    }

    private static AbyssRegion selectLayerFive(double value, int y, int x, int z) {
        if (AbyssShape.isLayerFiveIceShelfY(y)) {
            if (value < -0.30D) {
                return maybeNeighbor(value, -0.30D, AbyssRegion.SEA_SHELF, AbyssRegion.ICE_REEF, x, y, z);
            }
            if (value < 0.08D) {
                // Adding 0.30 gives the distance to the -0.30 threshold.
                double lower = Math.abs(value + 0.30D);
                double upper = Math.abs(value - 0.08D);
                return lower <= upper
                    ? maybeNeighbor(value, -0.30D, AbyssRegion.ICE_REEF, AbyssRegion.SEA_SHELF, x, y, z)
                    : maybeNeighbor(value, 0.08D, AbyssRegion.ICE_REEF, AbyssRegion.CRYSTAL_FIELD, x, y, z);
            }
            return maybeNeighbor(value, 0.08D, AbyssRegion.CRYSTAL_FIELD, AbyssRegion.ICE_REEF, x, y, z);
        }

        return value < 0.06D ? AbyssRegion.SEA_SHELF : AbyssRegion.CRYSTAL_FIELD;
    }

    /**
     * This is the same nearest-edge choice select3 makes inline. An equal distance resolves to the
     * lower threshold.
     */
    private static AbyssRegion nearer(double value, double thresholdA, AbyssRegion primaryA, AbyssRegion neighborA, double thresholdB, AbyssRegion primaryB, AbyssRegion neighborB, int x, int y, int z) {
        double lowerDistance = Math.abs(value - thresholdA);
        double upperDistance = Math.abs(value - thresholdB);
        return lowerDistance <= upperDistance
            ? maybeNeighbor(value, thresholdA, primaryA, neighborA, x, y, z)
            : maybeNeighbor(value, thresholdB, primaryB, neighborB, x, y, z);
    }

    // Near a boundary, picks the neighbouring region with a smoothstep-weighted chance so borders blend.
    private static AbyssRegion maybeNeighbor(double value, double boundary, AbyssRegion primary, AbyssRegion neighbor, int x, int y, int z) {
        // Worked example: value -0.30 against boundary -0.36 gives distance 0.06 and normalized
        // 0.478. Smoothstep makes that 0.467, so the weight is about 0.159, roughly a 16% swap
        // chance. Any distance of 0.115 or more clamps normalized to 0 and the weight to 0.
        double distance = Math.abs(value - boundary);
        double normalized = Math.max(0.0D, Math.min(1.0D, 1.0D - distance / TRANSITION_WIDTH));
        double smooth = normalized * normalized * (3.0D - 2.0D * normalized);
        double weight = smooth * MAX_SECONDARY_WEIGHT;
        // When the weight is zero, short-circuiting skips the hash entirely and returns primary.
        return weight > 0.0D && coordinateRoll(x, y, z) < weight ? neighbor : primary;
    }

    // Deterministic hash of the coordinates mapped to [0, 1).
    private static double coordinateRoll(int x, int y, int z) {
        // The roll depends only on the position, not on the value or threshold, so repeated calls
        // for one block agree.
        long h = x * -7046029254386353131L ^ z * -4417276706812531889L ^ y * 1609587929392839161L;
        h ^= h >>> 30;
        h *= -4658895280553007687L;
        h ^= h >>> 27;
        h *= -7723592293110705685L;
        h ^= h >>> 31;
        // The mask keeps 53 bits, and dividing by 2^53 maps them to evenly spaced doubles below 1.
        return (h & 0x1FFFFFFFFFFFFFL) / 9007199254740992.0D;
    }

    /**
     * Layers are tested from the top down. A y strictly above a layer's bottomY belongs to that
     * layer, so a y equal to bottomY falls into the next one. Any y at or below layer 6's bottom
     * returns 7.
     */
    public static int getLayerIndex(int y) {
        if (y > AbyssLayers.LAYER_1.bottomY()) {
            return 1;
        }
        if (y > AbyssLayers.LAYER_2.bottomY()) {
            return 2;
        }
        if (y > AbyssLayers.LAYER_3.bottomY()) {
            return 3;
        }
        if (y > AbyssLayers.LAYER_4.bottomY()) {
            return 4;
        }
        if (y > AbyssLayers.LAYER_5.bottomY()) {
            return 5;
        }
        if (y > AbyssLayers.LAYER_6.bottomY()) {
            return 6;
        }
        return 7;
    }
}

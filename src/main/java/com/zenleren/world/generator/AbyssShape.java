/*
 * Decides whether a block position lies in the open shaft of a vertical abyss, and helps callers
 * find the highest solid block in a column. A static initializer runs once at class load and
 * caches a per-Y profile from bedrock to the sky limit: center drift, base radius, wall margin,
 * inner air core, layer index and side-cavern factor. It also records per-layer bounds on center
 * position, air reach and core radius. isInsideAbyss reads that profile and adds wall noise.
 * getTopSolidY uses the per-layer bounds to skip columns that are surely solid or surely air
 * before scanning block by block.
 */
package com.zenleren.world.generator;

import com.zenleren.util.SimplexNoise;
import com.zenleren.world.layer.AbyssLayer;
import com.zenleren.world.layer.AbyssLayers;

import java.util.Arrays;

/**
 * Static-only holder: the constructor is private and every array is filled during class
 * initialization, so callers never see a partly built profile.
 */
public final class AbyssShape {

    /**
     * Every Y above this counts as open. Depth in meters is measured down from here.
     */
    public static final int SKY_LIMIT = 960;
    /**
     * Every Y below this counts as solid, and the cached profile starts here.
     */
    public static final int BEDROCK_BOTTOM = -1024;
    public static final int LAYER_7_TOP_Y = -920;
    /**
     * Converts block depth below SKY_LIMIT into meters in depthMetersAtY.
     */
    public static final double CANONICAL_DEPTH_METERS_PER_BLOCK = 8.24468085106383D;

    /*
     * Noise fields that shape the abyss walls, the drifting center line and
     * the side caverns.
     */
    private static final SimplexNoise SHAPE_NOISE = new SimplexNoise(1337L);
    private static final SimplexNoise CENTER_NOISE = new SimplexNoise(4242L);
    private static final SimplexNoise CAVERN_NOISE = new SimplexNoise(9001L);
    private static final SimplexNoise MACRO_WALL_NOISE = new SimplexNoise(77123L);
    private static final SimplexNoise CAVERN_FIELD_NOISE = new SimplexNoise(88317L);

    private static final int TRANSITION_ZONE = 28;
    /**
     * Y values where getFunnelFactor pinches the shaft.
     */
    private static final int[] LAYER_BOUNDARIES = {796, 645, 111, -495, -617, -920};

    private static final int PROFILE_MIN_Y = BEDROCK_BOTTOM;

    private static final int PROFILE_MAX_Y = SKY_LIMIT;

    /**
     * 960 - (-1024) + 1 = 1985 rows, so row index = y + 1024.
     */
    private static final int PROFILE_SIZE = PROFILE_MAX_Y - PROFILE_MIN_Y + 1;

    private static final double[] CENTER_X_BY_Y = new double[PROFILE_SIZE];

    private static final double[] CENTER_Z_BY_Y = new double[PROFILE_SIZE];

    private static final double[] BASE_RADIUS_BY_Y = new double[PROFILE_SIZE];

    private static final double[] VARIATION_BY_Y = new double[PROFILE_SIZE];

    private static final double[] DETAIL_AMPLITUDE_BY_Y = new double[PROFILE_SIZE];

    private static final double[] WALL_MARGIN_BY_Y = new double[PROFILE_SIZE];

    private static final double[] INNER_RADIUS_BY_Y = new double[PROFILE_SIZE];

    /**
     * Layer index per Y from AbyssRegionMap; it drives side caverns, the layer 3 pockets and the
     * per-layer bounds.
     */
    private static final byte[] LAYER_INDEX_BY_Y = new byte[PROFILE_SIZE];

    private static final double[] SIDE_CAVERN_FACTOR_BY_Y = new double[PROFILE_SIZE];

    /**
     * Per-layer tables are 1-based and have size + 1 slots; slot 0 is never written by the loop.
     */
    private static final double[] MIN_CORE_RADIUS_BY_LAYER = new double[AbyssLayers.ALL_LAYERS.size() + 1];

    private static final double[] MAX_AIR_RADIUS_BY_LAYER = new double[AbyssLayers.ALL_LAYERS.size() + 1];

    private static final double[] MIN_CENTER_X_BY_LAYER = new double[AbyssLayers.ALL_LAYERS.size() + 1];

    private static final double[] MAX_CENTER_X_BY_LAYER = new double[AbyssLayers.ALL_LAYERS.size() + 1];

    private static final double[] MIN_CENTER_Z_BY_LAYER = new double[AbyssLayers.ALL_LAYERS.size() + 1];

    private static final double[] MAX_CENTER_Z_BY_LAYER = new double[AbyssLayers.ALL_LAYERS.size() + 1];

    static {
        // The infinities let the first Y of a layer seed each min and max. A layer that gets no Y
        // keeps an infinite core radius, which isGuaranteedAirColumn treats as no guarantee.
        Arrays.fill(MIN_CORE_RADIUS_BY_LAYER, Double.POSITIVE_INFINITY);
        Arrays.fill(MAX_AIR_RADIUS_BY_LAYER, 0.0D);
        Arrays.fill(MIN_CENTER_X_BY_LAYER, Double.POSITIVE_INFINITY);
        Arrays.fill(MAX_CENTER_X_BY_LAYER, Double.NEGATIVE_INFINITY);
        Arrays.fill(MIN_CENTER_Z_BY_LAYER, Double.POSITIVE_INFINITY);
        Arrays.fill(MAX_CENTER_Z_BY_LAYER, Double.NEGATIVE_INFINITY);

        for (int y = PROFILE_MIN_Y; y <= PROFILE_MAX_Y; y++) {
            int index = y - PROFILE_MIN_Y;
            AbyssLayer layer = AbyssLayers.getLayerForY(y);

            CENTER_X_BY_Y[index] = computeCenterX(y);
            CENTER_Z_BY_Y[index] = computeCenterZ(y);
            // Base radius is the layer radius blended near layer bottoms, shaped within the layer,
            // then pinched near the fixed boundaries.
            BASE_RADIUS_BY_Y[index] = computeInterpolatedRadius(y)
                    * getVerticalShapeFactor(y, layer)
                    * getFunnelFactor(y);
            VARIATION_BY_Y[index] = layer.radiusVariation();
            // Fine-detail amplitude is 18% of the layer variation, capped at 10; variation 20
            // gives 3.6, and variation 60 gives 10.
            DETAIL_AMPLITUDE_BY_Y[index] = Math.min(10.0D, layer.radiusVariation() * 0.18D);
            // Margin is 15% of the base radius, kept within 10 to 22; base 50 gives 10, base 100
            // gives 15, and base 200 gives 22.
            WALL_MARGIN_BY_Y[index] = Math.max(
                    10.0D,
                    Math.min(22.0D, BASE_RADIUS_BY_Y[index] * 0.15D)
            );
            // Points inside this radius skip the wall noise and are air, unless an earlier test in
            // isInsideAbyss already decided them. It never drops below 4.
            INNER_RADIUS_BY_Y[index] = Math.max(
                    4.0D,
                    BASE_RADIUS_BY_Y[index] - WALL_MARGIN_BY_Y[index]
            );
            LAYER_INDEX_BY_Y[index] = (byte) AbyssRegionMap.getLayerIndex(y);
            SIDE_CAVERN_FACTOR_BY_Y[index] = sideCavernFactor(LAYER_INDEX_BY_Y[index]);

            int layerIndex = LAYER_INDEX_BY_Y[index];
            // Only indexes 1..size update the per-layer bounds; any other value would fall outside
            // the 1-based tables.
            if (layerIndex >= 1 && layerIndex <= AbyssLayers.ALL_LAYERS.size()) {
                // Layer 3's solid pockets reach in to sqrt(0.58), about 0.76, of the base radius,
                // inside its inner radius, so its air core ends there.
                MIN_CORE_RADIUS_BY_LAYER[layerIndex] = Math.min(
                        MIN_CORE_RADIUS_BY_LAYER[layerIndex],
                        layerIndex == 3 ? Math.min(INNER_RADIUS_BY_Y[index], BASE_RADIUS_BY_Y[index] * Math.sqrt(0.58D)) : INNER_RADIUS_BY_Y[index]
                );
                MIN_CENTER_X_BY_LAYER[layerIndex] = Math.min(
                        MIN_CENTER_X_BY_LAYER[layerIndex],
                        CENTER_X_BY_Y[index]
                );
                MAX_CENTER_X_BY_LAYER[layerIndex] = Math.max(
                        MAX_CENTER_X_BY_LAYER[layerIndex],
                        CENTER_X_BY_Y[index]
                );
                MIN_CENTER_Z_BY_LAYER[layerIndex] = Math.min(
                        MIN_CENTER_Z_BY_LAYER[layerIndex],
                        CENTER_Z_BY_Y[index]
                );
                MAX_CENTER_Z_BY_LAYER[layerIndex] = Math.max(
                        MAX_CENTER_Z_BY_LAYER[layerIndex],
                        CENTER_Z_BY_Y[index]
                );

                // Conservative upper bound on how far from the center air can reach in this layer.
                double base = BASE_RADIUS_BY_Y[index];
                // The 1.125 covers the largest sum of the directional and terrace fractions in
                // isInsideAbyss (0.045 + 0.025 + 0.055). The 42 matches the macro-relief cap, and
                // the variation and detail terms cover the other two noise amplitudes. The 8% adds
                // headroom.
                double localMax = (base * 1.125D
                        + 42.0D
                        + VARIATION_BY_Y[index]
                        + DETAIL_AMPLITUDE_BY_Y[index]) * 1.08D;
                // Side-cavern air reaches as far as base × factor, with a 2% margin.
                double sideMax = base * SIDE_CAVERN_FACTOR_BY_Y[index] * 1.02D;

                MAX_AIR_RADIUS_BY_LAYER[layerIndex] = Math.max(
                        MAX_AIR_RADIUS_BY_LAYER[layerIndex],
                        Math.max(localMax, sideMax)
                );
            }
        }
    }

    /*
     * Y range of the Layer 5 water sea, with the ice shelf band around its
     * middle.
     */
    public static final int LAYER_5_WATER_BOTTOM_Y = -609;

    /**
     * Water spans Y -609 to -546 inclusive.
     */
    public static final int LAYER_5_WATER_TOP_Y = -546;

    public static final int LAYER_5_ICE_SHELF_CENTER_Y = -577;

    /**
     * Gives the inclusive band -595 to -559 around the shelf center.
     */
    public static final int LAYER_5_ICE_SHELF_HALF_HEIGHT = 18;

    private AbyssShape() {
    }

    /**
     * Returns true for open air. Tests run in a fixed order: sky and bedrock limits, side caverns,
     * layer 3 solid pockets, the outer and inner quick cuts, then the full noisy wall.
     */
    public static boolean isInsideAbyss(int x, int y, int z) {
        /*
         * Everything above the sky limit is open and everything below bedrock
         * is solid; in between the precomputed per-Y profile plus wall noise
         * decides.
         */
        if (y > SKY_LIMIT) return true;

        if (y < BEDROCK_BOTTOM) return false;

        // Safe index, because the two checks above limit y to the profile range.
        int profileIndex = y - PROFILE_MIN_Y;

        double centerX = CENTER_X_BY_Y[profileIndex];

        double centerZ = CENTER_Z_BY_Y[profileIndex];

        double dx = x - centerX;

        double dz = z - centerZ;

        double distanceSquared = dx * dx + dz * dz;

        int layerIndex = LAYER_INDEX_BY_Y[profileIndex];
        double radius = BASE_RADIUS_BY_Y[profileIndex];
        double wallMargin = WALL_MARGIN_BY_Y[profileIndex];
        double innerRadius = INNER_RADIUS_BY_Y[profileIndex];
        double sideCavernFactor = SIDE_CAVERN_FACTOR_BY_Y[profileIndex];
        double sideCavernRadius = radius * sideCavernFactor;

        // Side caverns can only open where the factor exceeds 1, which is layers 3, 4 and 6, in a
        // ring from about 0.96 of the radius (sqrt 0.92) out to radius × factor. For radius 100 in
        // layer 3, that ring runs from about 96 to 134.
        if (sideCavernFactor > 1.0D
                && distanceSquared >= radius * radius * 0.92D
                && distanceSquared < sideCavernRadius * sideCavernRadius) {
            double cavern = CAVERN_FIELD_NOISE.noise(x * 0.007D, y * 0.009D, z * 0.007D);
            // Lower thresholds make caverns rarer; layer 4 at -0.28 opens less often than layer 3
            // at -0.18.
            double cavernThreshold = switch (layerIndex) {
                case 3 -> -0.18D;
                case 4 -> -0.28D;
                case 6 -> -0.22D;
                default -> -1.0D;
            };
            if (cavern < cavernThreshold) {
                return true;
            }
        }

        // Layer 3 fault pockets turn the ring from about 0.76 to 0.99 of the base radius solid
        // where the noise exceeds 0.42. Because the side-cavern test runs first, cavern air wins
        // where the two rings overlap.
        if (layerIndex == 3
                && distanceSquared > radius * radius * 0.58D
                && distanceSquared < radius * radius * 0.98D) {
            double cavern = CAVERN_NOISE.noise(x * 0.010D, y * 0.012D, z * 0.010D);
            if (cavern > 0.42D) {
                return false;
            }
        }

        // Any point beyond radius + wallMargin is solid here, even where the noisy radius computed
        // below would reach past it.
        double outerRadius = radius + wallMargin;
        if (distanceSquared > outerRadius * outerRadius) return false;
        // Points inside the inner core are air without any noise sampling.
        if (distanceSquared < innerRadius * innerRadius) return true;

        double macroRelief = MACRO_WALL_NOISE.noise(
                x * 0.0036D,
                z * 0.0036D,
                y * 0.0012D
        );
        double localRelief = SHAPE_NOISE.noise(
                x * 0.012D,
                z * 0.012D,
                y * 0.0021D
        );
        double detail = SHAPE_NOISE.noise(
                x * 0.050D,
                z * 0.050D,
                y * 0.0085D
        );

        // The angle around the center gives 3- and 5-lobed wall bulges whose phase slowly twists
        // with depth.
        double angle = Math.atan2(dz, dx);
        double directional = Math.sin(angle * 3.0D + y * 0.0033D) * 0.045D
                + Math.sin(angle * 5.0D - y * 0.0017D) * 0.025D;
        double regionalTerrace = MACRO_WALL_NOISE.noise(
                x * 0.0012D,
                z * 0.0012D,
                y * 0.00055D
        ) * 0.055D;
        // Scales the radius by at most ±12.5% from the directional and terrace terms together.
        radius *= 1.0D + directional + regionalTerrace;

        // Macro relief is capped at 42 blocks; a radius of 200 allows 24, and a radius of 500
        // allows 42.
        radius += macroRelief * Math.min(42.0D, radius * 0.12D);
        radius += localRelief * VARIATION_BY_Y[profileIndex];
        radius += detail * DETAIL_AMPLITUDE_BY_Y[profileIndex];
        // Keeps the noisy wall from cutting into the inner core, so the quick inner cut above
        // stays consistent with this result.
        radius = Math.max(innerRadius + 1.0D, radius);

        return distanceSquared < radius * radius;
    }

    public static boolean isLayerFiveWaterLevel(int y) {
        return y >= LAYER_5_WATER_BOTTOM_Y && y <= LAYER_5_WATER_TOP_Y;
    }

    public static boolean isLayerFiveIceShelfY(int y) {
        return y >= LAYER_5_ICE_SHELF_CENTER_Y - LAYER_5_ICE_SHELF_HALF_HEIGHT
                && y <= LAYER_5_ICE_SHELF_CENTER_Y + LAYER_5_ICE_SHELF_HALF_HEIGHT;
    }

    public static int depthMetersAtY(int y) {
        // Rounded meters below SKY_LIMIT, floored at 0 for Y above it; y = 0 gives 960 × 8.2447 ≈
        // 7915, and bedrock gives about 16357.
        return Math.max(0, (int) Math.round((SKY_LIMIT - y) * CANONICAL_DEPTH_METERS_PER_BLOCK));
    }

    /**
     * Walks layers top to bottom and returns the first solid Y found in [minY, maxY - 1], capped
     * at SKY_LIMIT. It returns minY when the range is empty or holds no solid block.
     */
    public static int getTopSolidY(int x, int z, int minY, int maxY) {
        int startY = Math.min(maxY - 1, SKY_LIMIT);
        if (startY < minY) return minY;

        for (int layerIndex = 1; layerIndex <= AbyssLayers.ALL_LAYERS.size(); layerIndex++) {
            int topY = Math.min(startY, layerTopY(layerIndex));
            int bottomY = Math.max(minY, layerBottomYExclusive(layerIndex));
            if (topY < bottomY) continue;

            // Nothing in this layer can be air here, so its clipped top is the answer.
            if (isGuaranteedSolidColumn(x, z, layerIndex)) return topY;
            // The column is open throughout this layer's range, so scanning moves down to the next
            // layer.
            if (isGuaranteedAirColumn(x, z, layerIndex)) continue;

            // Coarse scan in steps of 4, then refine to the exact block.
            int y = topY;
            while (y >= bottomY && isInsideAbyss(x, y, z)) {
                y -= 4;
            }

            // The last coarse air sample was y + 4, so the exact scan starts just below it. With
            // topY 100, air at 100, 96 and 92, and solid at 88, it scans 91 down to 88.
            int exactStart = Math.min(topY, y + 3);
            for (y = exactStart; y >= bottomY; y--) {
                if (!isInsideAbyss(x, y, z)) return y;
            }
        }

        return minY;
    }

    /**
     * Measures the distance from (x, z) to the box spanned by every center this layer visits. If
     * even the nearest center is beyond the layer's largest air reach, no Y in the layer can be
     * air.
     */
    public static boolean isGuaranteedSolidColumn(int x, int z, int layerIndex) {
        if (layerIndex <= 0 || layerIndex >= MIN_CORE_RADIUS_BY_LAYER.length) return false;

        double minX = MIN_CENTER_X_BY_LAYER[layerIndex];
        double maxX = MAX_CENTER_X_BY_LAYER[layerIndex];
        double minZ = MIN_CENTER_Z_BY_LAYER[layerIndex];
        double maxZ = MAX_CENTER_Z_BY_LAYER[layerIndex];

        // The distance is zero along an axis when the point lies inside the box on that axis.
        double dx = x < minX ? minX - x : x > maxX ? x - maxX : 0.0D;
        double dz = z < minZ ? minZ - z : z > maxZ ? z - maxZ : 0.0D;

        return dx * dx + dz * dz > MAX_AIR_RADIUS_BY_LAYER[layerIndex]
                * MAX_AIR_RADIUS_BY_LAYER[layerIndex];
    }

    /**
     * Takes the farthest box edge on each axis. If that worst-case distance is within the smallest
     * core radius, the point is inside the core at every Y of the layer, whichever center applies.
     */
    public static boolean isGuaranteedAirColumn(int x, int z, int layerIndex) {
        if (layerIndex <= 0 || layerIndex >= MIN_CORE_RADIUS_BY_LAYER.length) return false;

        double minCore = MIN_CORE_RADIUS_BY_LAYER[layerIndex];
        if (!Double.isFinite(minCore)) return false;

        double dx = Math.max(
                Math.abs(x - MIN_CENTER_X_BY_LAYER[layerIndex]),
                Math.abs(x - MAX_CENTER_X_BY_LAYER[layerIndex])
        );
        double dz = Math.max(
                Math.abs(z - MIN_CENTER_Z_BY_LAYER[layerIndex]),
                Math.abs(z - MAX_CENTER_Z_BY_LAYER[layerIndex])
        );

        return dx * dx + dz * dz <= minCore * minCore;
    }

    public static int layerTopY(int layerIndex) {
        // Layer indexes are 1-based here, matching the per-layer tables.
        return AbyssLayers.ALL_LAYERS.get(layerIndex - 1).topY();
    }

    public static int layerBottomYExclusive(int layerIndex) {
        // Returns the lowest Y of the layer, one above the next layer's top. For the deepest
        // layer, it returns one above bedrock bottom.
        if (layerIndex >= AbyssLayers.ALL_LAYERS.size()) return BEDROCK_BOTTOM + 1;
        return AbyssLayers.ALL_LAYERS.get(layerIndex).topY() + 1;
    }

    public static double getMaxAirRadius(int layerIndex) {
        // Gives 0 for indexes outside the 1-based table.
        return layerIndex > 0 && layerIndex < MAX_AIR_RADIUS_BY_LAYER.length
                ? MAX_AIR_RADIUS_BY_LAYER[layerIndex]
                : 0.0D;
    }

    public static double getCenterX(int y) {
        int index = profileIndexOrInvalid(y);
        // Outside the cached range, the same formula is evaluated directly, so the values agree
        // with the cache.
        return index >= 0 ? CENTER_X_BY_Y[index] : computeCenterX(y);
    }

    public static double getCenterZ(int y) {
        int index = profileIndexOrInvalid(y);
        return index >= 0 ? CENTER_Z_BY_Y[index] : computeCenterZ(y);
    }

    private static double sideCavernFactor(int layerIndex) {
        return switch (layerIndex) {
            case 3 -> 1.34D;
            case 4 -> 1.18D;
            case 6 -> 1.16D;
            default -> 1.0D;
        };
    }

    private static double getVerticalShapeFactor(int y, AbyssLayer layer) {
        // Height is at least 1, so a zero-height layer cannot divide by zero. t runs from 0 at the
        // layer bottom to 1 at its top.
        int height = Math.max(1, layer.topY() - layer.bottomY());
        double t = clamp((double) (y - layer.bottomY()) / height, 0.0D, 1.0D);
        // Each layer mixes a broad bulge with faster ripples. For layer_01_edge at t = 0.5, the
        // result is 0.90 + 0.10 + 0.035 = 1.035. Unknown ids keep 1.0.
        return switch (layer.id()) {
            case "layer_01_edge" -> 0.90D
                    + 0.10D * Math.sin(Math.PI * t)
                    + 0.035D * Math.sin(Math.PI * 5.0D * t);
            case "layer_02_forest" -> 0.90D
                    + 0.14D * Math.sin(Math.PI * t)
                    + 0.045D * Math.sin(Math.PI * 4.0D * t + 0.4D);
            case "layer_03_fault" -> 0.84D
                    + 0.08D * Math.sin(Math.PI * (t * 1.35D + 0.12D))
                    + 0.055D * Math.sin(Math.PI * 7.0D * t);
            case "layer_04_goblet" -> 0.86D
                    + 0.18D * Math.sin(Math.PI * t)
                    + 0.06D * Math.sin(Math.PI * 5.0D * t + 0.8D);
            case "layer_05_corpses" -> 0.90D
                    + 0.10D * Math.sin(Math.PI * t)
                    + 0.045D * Math.sin(Math.PI * 3.0D * t + 0.7D);
            case "layer_06_unreturned" -> 0.86D
                    + 0.14D * Math.sin(Math.PI * t)
                    + 0.065D * Math.sin(Math.PI * 4.0D * t + 1.1D);
            case "layer_07_final_ring" -> 0.82D
                    + 0.10D * Math.sin(Math.PI * (0.72D + 0.28D * t))
                    + 0.05D * Math.sin(Math.PI * 3.0D * t + 0.3D);
            default -> 1.0D;
        };
    }

    private static double computeInterpolatedRadius(int y) {
        AbyssLayer current = AbyssLayers.getLayerForY(y);

        double distanceFromBottom = y - current.bottomY();
        // Within 28 blocks above a layer's bottom, the radius blends up from the layer below. At
        // 14 blocks, smoothstep gives 0.5, which is the midpoint of the two radii. Layers whose
        // bottom lies within 32 blocks of bedrock skip the blend.
        if (distanceFromBottom < TRANSITION_ZONE && current.bottomY() > BEDROCK_BOTTOM + 32) {
            AbyssLayer next = AbyssLayers.getLayerForY(current.bottomY() - 1);
            double transition = smoothstep(0.0, TRANSITION_ZONE, distanceFromBottom);
            return lerp(next.baseRadius(), current.baseRadius(), transition);
        }

        return current.baseRadius();
    }

    private static double computeCenterX(int y) {
        // The center depends only on y: a faster octave of amplitude 54 and a slower one of 18 can
        // move it up to 72 blocks per axis. Different fixed second coordinates make the X and Z
        // paths independent.
        return CENTER_NOISE.noise(y * 0.0024D, 17.0D, 0.0D) * 54.0D
                + CENTER_NOISE.noise(y * 0.00075D, 43.0D, 0.0D) * 18.0D;
    }

    private static double computeCenterZ(int y) {
        return CENTER_NOISE.noise(y * 0.0024D, 71.0D, 0.0D) * 54.0D
                + CENTER_NOISE.noise(y * 0.00075D, 97.0D, 0.0D) * 18.0D;
    }

    private static int profileIndexOrInvalid(int y) {
        int index = y - PROFILE_MIN_Y;
        // Returns -1 for Y outside BEDROCK_BOTTOM..SKY_LIMIT, telling callers to compute the value
        // directly.
        return index >= 0 && index < PROFILE_SIZE ? index : -1;
    }

    private static double getFunnelFactor(int y) {
        double factor = 1.0D;

        for (int boundary : LAYER_BOUNDARIES) {
            // The factor is 0.70 at a boundary and eases back to 1.0 at 24 blocks from it. The
            // smallest factor among boundaries within 24 blocks wins. The result therefore never
            // exceeds 1.0 and is exactly 1.0 more than 24 blocks from every boundary.
            double distance = Math.abs(y - boundary);
            double range = 24.0D;

            if (distance < range) {
                // Cosine easing: at 12 blocks from a boundary, influence is 0.5, giving a factor
                // of 0.85.
                double influence = 0.5D * (1.0D + Math.cos(Math.PI * distance / range));
                double localFactor = 1.0D - 0.30D * influence;
                factor = Math.min(factor, localFactor);
            }
        }

        return factor;
    }

    private static double smoothstep(double edge0, double edge1, double x) {
        double t = clamp((x - edge0) / (edge1 - edge0), 0.0D, 1.0D);
        // Hermite ease from 0 to 1 with flat ends, so the radius has no kink where a blend starts
        // or stops.
        return t * t * (3.0D - 2.0D * t);
    }

    private static double lerp(double start, double end, double t) {
        return start + (end - start) * t;
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }
}

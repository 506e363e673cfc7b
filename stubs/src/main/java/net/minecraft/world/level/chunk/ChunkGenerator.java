// Stand-in for the game's class net.minecraft.world.level.chunk.ChunkGenerator: fills chunks for a level.
package net.minecraft.world.level.chunk;

import com.mojang.serialization.MapCodec;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;

public abstract class ChunkGenerator {
    private final BiomeSource biomeSource;

    public ChunkGenerator(BiomeSource biomeSource) {
        this.biomeSource = biomeSource;
    }

    public BiomeSource getBiomeSource() {
        return biomeSource;
    }

    protected abstract MapCodec<? extends ChunkGenerator> codec();

    public abstract CompletableFuture<ChunkAccess> fillFromNoise(Blender blender, RandomState randomState,
                                                                 StructureManager structureManager, ChunkAccess chunk);

    public abstract void buildSurface(WorldGenRegion region, StructureManager structureManager, RandomState randomState,
                                      ChunkAccess chunk);

    /** Places the biomes' features; the stand-in's biomes have none. */
    public void applyBiomeDecoration(WorldGenLevel level, ChunkAccess chunk, StructureManager structureManager) {
    }

    public abstract void applyCarvers(WorldGenRegion region, long seed, RandomState randomState, BiomeManager biomeManager,
                                      StructureManager structureManager, ChunkAccess chunk, GenerationStep.Carving step);

    public abstract void spawnOriginalMobs(WorldGenRegion region);

    public abstract int getGenDepth();

    public abstract int getSeaLevel();

    public abstract int getMinY();

    public abstract int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState randomState);

    public abstract NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor level, RandomState randomState);

    public abstract void addDebugScreenInfo(List<String> list, RandomState randomState, BlockPos pos);
}

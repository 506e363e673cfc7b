package com.zenleren.registry;

import com.zenleren.world.generator.AbyssChunkGenerator;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModWorldgen {
    public static final DeferredRegister<MapCodec<? extends ChunkGenerator>> CHUNK_GENERATORS =
            DeferredRegister.create(Registries.CHUNK_GENERATOR, "zenleren");

    /**
     * This registers the codec, not a generator. A dimension JSON that names
     * zenleren:abyss_chunk_gen as its generator type is decoded through
     * AbyssChunkGenerator.CODEC.
     */
    public static final DeferredHolder<MapCodec<? extends ChunkGenerator>, MapCodec<AbyssChunkGenerator>> ABYSS_CHUNK_GEN =
            CHUNK_GENERATORS.register("abyss_chunk_gen", () -> AbyssChunkGenerator.CODEC);

    public static void register(IEventBus eventBus) {
        CHUNK_GENERATORS.register(eventBus);
    }
}

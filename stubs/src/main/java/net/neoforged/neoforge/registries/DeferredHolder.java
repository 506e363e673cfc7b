// Stand-in for NeoForge's class net.neoforged.neoforge.registries.DeferredHolder: a registry entry looked up once it exists.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Only a Supplier in this stub, unlike NeoForge, whose DeferredHolder is also a Holder of the
 * registry type.
 */
public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final ResourceKey<R> key;
    private T value;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<R> key) {
        return new DeferredHolder<>(key);
    }

    /** Throws until RegisterEvent has put the entry into its registry. */
    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        if (value == null) {
            Registry<R> registry = (Registry<R>) BuiltInRegistries.REGISTRY.get(key.registry());
            if (registry == null || !registry.containsKey(key.location())) {
                throw new IllegalStateException("Trying to access unbound value: " + key);
            }
            value = (T) registry.get(key.location());
        }
        return value;
    }

    public ResourceLocation getId() {
        return key.location();
    }
}

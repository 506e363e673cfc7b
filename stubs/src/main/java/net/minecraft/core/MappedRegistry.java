// Stand-in for the game's class net.minecraft.core.MappedRegistry: a registry kept in two maps.
package net.minecraft.core;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    /**
     * No frozen state is kept, so registering works at any time here; the game's registry throws
     * once it has been frozen.
     */
    public synchronized void register(ResourceLocation id, T value) {
        if (byId.containsKey(id)) {
            throw new IllegalStateException("Adding duplicate key '" + id + "' to registry " + key.location());
        }
        if (byValue.containsKey(value)) {
            throw new IllegalStateException("Adding duplicate value '" + value + "' to registry " + key.location());
        }
        byId.put(id, value);
        byValue.put(value, id);
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Override
    public T get(ResourceLocation id) {
        return byId.get(id);
    }

    @Override
    public ResourceLocation getKey(T value) {
        return byValue.get(value);
    }

    @Override
    public boolean containsKey(ResourceLocation id) {
        return byId.containsKey(id);
    }

    @Override
    public Set<ResourceLocation> keySet() {
        return Collections.unmodifiableSet(byId.keySet());
    }

    @Override
    public Iterator<T> iterator() {
        return Collections.unmodifiableCollection(byId.values()).iterator();
    }

    @Override
    public String toString() {
        return "Registry[" + key.location() + "]";
    }
}

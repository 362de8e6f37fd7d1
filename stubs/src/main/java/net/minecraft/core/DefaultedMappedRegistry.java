// Stand-in for Minecraft's net.minecraft.core.DefaultedMappedRegistry: only the members build_dim calls.
package net.minecraft.core;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Bootstrap;

/** Entries kept in insertion order; lookups make sure the built-in blocks and items are registered. */
public class DefaultedMappedRegistry<T> implements DefaultedRegistry<T> {
    private final ResourceLocation defaultKey;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();

    public DefaultedMappedRegistry(String defaultKey) {
        this.defaultKey = ResourceLocation.parse(defaultKey);
    }

    /**
     * No freeze check: this stub accepts entries at any time, whereas the game's registry throws
     * once it is frozen.
     */
    void add(ResourceLocation id, T value) {
        if (byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate registration " + id);
        }
        byId.put(id, value);
        byValue.put(value, id);
    }

    @Override
    public T get(ResourceLocation id) {
        Bootstrap.bootStrap();
        T value = id == null ? null : byId.get(id);
        return value != null ? value : byId.get(defaultKey);
    }

    @Override
    public ResourceLocation getKey(T value) {
        Bootstrap.bootStrap();
        ResourceLocation id = byValue.get(value);
        return id != null ? id : defaultKey;
    }

    @Override
    public Optional<T> getOptional(ResourceLocation id) {
        Bootstrap.bootStrap();
        return Optional.ofNullable(id == null ? null : byId.get(id));
    }

    @Override
    public boolean containsKey(ResourceLocation id) {
        Bootstrap.bootStrap();
        return byId.containsKey(id);
    }

    @Override
    public Set<ResourceLocation> keySet() {
        Bootstrap.bootStrap();
        return Collections.unmodifiableSet(byId.keySet());
    }

    @Override
    public Iterator<T> iterator() {
        Bootstrap.bootStrap();
        return Collections.unmodifiableCollection(byId.values()).iterator();
    }
}

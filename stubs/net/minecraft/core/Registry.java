// Stand-in for Minecraft's net.minecraft.core.Registry: a map from id to value (data-driven ones read data/<ns>/<registry>/<path>.json), written from the mod's calls.
package net.minecraft.core;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManager;

public class Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> byValue = new IdentityHashMap<>();
    /** For a data-driven registry: turns an entry's JSON file into its value; null for a built-in one. */
    private final Function<JsonObject, T> parser;

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this(key, null);
    }

    public Registry(ResourceKey<? extends Registry<T>> key, Function<JsonObject, T> parser) {
        this.key = key;
        this.parser = parser;
    }

    /** Stores the value under the id and returns it; an id or value registered twice fails. */
    public static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        synchronized (registry) {
            if (registry.byId.containsKey(id) || registry.byValue.containsKey(value)) {
                throw new IllegalStateException("Duplicate registration of " + id + " in " + registry.key.identifier());
            }
            registry.byId.put(id, value);
            registry.byValue.put(value, id);
        }
        return value;
    }

    /** The id of a registered value, or null. */
    public synchronized Identifier getKey(T value) { return byValue.get(value); }

    /** The value under the id (read from its data file for a data-driven registry), or null. */
    public synchronized T getValue(Identifier id) {
        T value = byId.get(id);
        if (value == null && parser != null) {
            String path = key.identifier().getPath() + "/" + id.getPath() + ".json";
            try (Reader reader = ResourceManager.classPath(PackType.SERVER_DATA).openAsReader(Identifier.fromNamespaceAndPath(id.getNamespace(), path))) {
                value = register(this, id, parser.apply(JsonParser.parseReader(reader).getAsJsonObject()));
            } catch (FileNotFoundException e) {
                return null;
            } catch (IOException | RuntimeException e) {
                throw new IllegalStateException("Cannot read " + id + " of " + key.identifier(), e);
            }
        }
        return value;
    }

    public Holder.Reference<T> getOrThrow(ResourceKey<T> entry) {
        T value = getValue(entry.identifier());
        if (value == null) throw new IllegalStateException("Missing element " + entry);
        return new Holder.Reference<>(entry, value);
    }

    public Holder.Reference<T> wrapAsHolder(T value) {
        Identifier id = getKey(value);
        if (id == null) throw new IllegalStateException("Unregistered value in " + key.identifier() + ": " + value);
        return new Holder.Reference<>(ResourceKey.create(key, id), value);
    }
}

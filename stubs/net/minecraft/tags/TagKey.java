// Stand-in for Minecraft's net.minecraft.tags.TagKey: a named tag of a registry, read from data/<ns>/tags/<registry>/<path>.json on the class path.
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, Identifier location) {
    /** Loaded tags, by registry id then tag id; a tag no file defines is empty. */
    private static final Map<String, Set<Identifier>> LOADED = new HashMap<>();

    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, Identifier location) {
        return new TagKey<>(registry, location);
    }

    /** The ids of the entries in this tag, nested tags included. */
    public Set<Identifier> ids() {
        synchronized (LOADED) {
            return load(location, new HashSet<>(), false);
        }
    }

    private Set<Identifier> load(Identifier tag, Set<Identifier> loading, boolean required) {
        String cacheKey = registry.identifier() + "/" + tag;
        Set<Identifier> cached = LOADED.get(cacheKey);
        if (cached != null) return cached;
        if (!loading.add(tag)) throw new IllegalStateException("Tag " + tag + " includes itself");
        Identifier file = Identifier.fromNamespaceAndPath(tag.getNamespace(), "tags/" + registry.identifier().getPath() + "/" + tag.getPath() + ".json");
        var stack = ResourceManager.classPath(PackType.SERVER_DATA).getResourceStack(file);
        if (stack.isEmpty() && required) throw new IllegalStateException("Missing referenced tag #" + tag + " in " + registry.identifier());
        Set<Identifier> ids = new LinkedHashSet<>();
        for (Resource resource : stack) {
            JsonObject json;
            try (Reader reader = resource.openAsReader()) {
                json = JsonParser.parseReader(reader).getAsJsonObject();
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read tag " + tag, e);
            }
            if (json.has("replace") && json.get("replace").getAsBoolean()) ids.clear();
            for (JsonElement entry : json.getAsJsonArray("values")) {
                // An entry is "id", "#tag" or {"id": ..., "required": false}.
                boolean entryRequired = !entry.isJsonObject() || !entry.getAsJsonObject().has("required") || entry.getAsJsonObject().get("required").getAsBoolean();
                String text = entry.isJsonObject() ? entry.getAsJsonObject().get("id").getAsString() : entry.getAsString();
                // Plain ids are added without being checked against the registry, unlike
                // Minecraft, whose tag loader drops a missing optional entry and fails the tag
                // when a required one is missing.
                if (text.startsWith("#")) ids.addAll(load(Identifier.parse(text.substring(1)), loading, entryRequired));
                else ids.add(Identifier.parse(text));
            }
        }
        loading.remove(tag);
        Set<Identifier> result = Set.copyOf(ids);
        // Nothing ever clears LOADED, so a tag read once stays as it is, unlike Minecraft, which
        // rebuilds its tags on each data reload.
        LOADED.put(cacheKey, result);
        return result;
    }
}

// Stand-in for Minecraft's net.minecraft.server.ServerAdvancementManager: the advancements from data/<ns>/advancement/<path>.json on the class path.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.Identifier;

public class ServerAdvancementManager {
    private final Map<Identifier, Optional<AdvancementHolder>> loaded = new HashMap<>();

    /** The advancement with that id, read on first use; null when no data file defines it. */
    public synchronized AdvancementHolder get(Identifier id) {
        return loaded.computeIfAbsent(id, key -> Optional.ofNullable(AdvancementHolder.load(key))).orElse(null);
    }
}

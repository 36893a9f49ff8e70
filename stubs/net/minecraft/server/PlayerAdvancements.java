// Stand-in for Minecraft's net.minecraft.server.PlayerAdvancements: the advancement criteria one player has been awarded.
package net.minecraft.server;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.Identifier;

public class PlayerAdvancements {
    private final Map<Identifier, Set<String>> awarded = new HashMap<>();

    /** Records the criterion; false when the advancement has no such criterion or it was already awarded. */
    public boolean award(AdvancementHolder advancement, String criterion) {
        if (!advancement.criteria().contains(criterion)) return false;
        return awarded.computeIfAbsent(advancement.id(), id -> new LinkedHashSet<>()).add(criterion);
    }

    /** The criteria awarded so far for the advancement (empty when none). */
    public Set<String> getAwarded(Identifier id) { return awarded.getOrDefault(id, Set.of()); }
}

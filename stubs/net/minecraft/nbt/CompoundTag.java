// Stand-in for Minecraft's net.minecraft.nbt.CompoundTag: named values (boxed primitives, strings, nested tags, lists), written from the mod's calls.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public final class CompoundTag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void put(String key, Object value) { values.put(key, value); }

    public Optional<Object> get(String key) { return Optional.ofNullable(values.get(key)); }

    public Set<String> keySet() { return values.keySet(); }

    @Override public boolean equals(Object o) { return o instanceof CompoundTag t && t.values.equals(values); }

    @Override public int hashCode() { return values.hashCode(); }

    @Override public String toString() { return values.toString(); }
}

// Stand-in for Minecraft's net.minecraft.core.RegistryAccess: the built-in registries plus data-driven ones read from data/ on the class path.
package net.minecraft.core;

import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageType;

public class RegistryAccess implements HolderLookup.Provider {
    private final Map<Identifier, Registry<?>> dataDriven = Map.of(
            Registries.DAMAGE_TYPE.identifier(), new Registry<>(Registries.DAMAGE_TYPE, DamageType::fromJson));

    /** Throws for a registry that is neither data-driven nor built in. */
    @Override @SuppressWarnings("unchecked")
    public <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
        Registry<?> registry = dataDriven.get(key.identifier());
        if (registry == null) registry = BuiltInRegistries.REGISTRY.getValue(key.identifier());
        if (registry == null) throw new IllegalStateException("Missing registry: " + key);
        return (Registry<T>) registry;
    }
}

// Stand-in for Minecraft's net.minecraft.core.HolderLookup: access to registries by their key, written from the mod's calls.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface HolderLookup {
    interface Provider {
        <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key);
    }
}

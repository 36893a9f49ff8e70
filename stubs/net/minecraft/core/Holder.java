// Stand-in for Minecraft's net.minecraft.core.Holder: a registry entry with its key and value, written from the mod's calls.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();

    boolean is(TagKey<T> tag);

    record Reference<T>(ResourceKey<T> key, T value) implements Holder<T> {
        @Override public boolean is(TagKey<T> tag) { return tag.ids().contains(key.identifier()); }
    }
}

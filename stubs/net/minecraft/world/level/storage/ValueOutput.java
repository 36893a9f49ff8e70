// Stand-in for Minecraft's net.minecraft.world.level.storage.ValueOutput: writes named values into a CompoundTag (saved data).
package net.minecraft.world.level.storage;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public final class ValueOutput {
    private final CompoundTag tag;

    public ValueOutput(CompoundTag tag) {
        this.tag = tag;
    }

    /** The tag written to. */
    public CompoundTag tag() { return tag; }

    public void putInt(String key, int value) { tag.put(key, value); }

    public void putString(String key, String value) { tag.put(key, value); }

    /** A nested output stored under the key. */
    public ValueOutput child(String key) {
        CompoundTag child = new CompoundTag();
        tag.put(key, child);
        return new ValueOutput(child);
    }

    /** Saves a non-empty stack under the key (an empty one is left out). */
    public void putItem(String key, ItemStack stack) {
        if (!stack.isEmpty()) stack.save(child(key));
    }
}

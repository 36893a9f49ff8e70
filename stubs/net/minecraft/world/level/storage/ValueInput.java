// Stand-in for Minecraft's net.minecraft.world.level.storage.ValueInput: reads named values back from a CompoundTag (saved data).
package net.minecraft.world.level.storage;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public final class ValueInput {
    private final CompoundTag tag;

    public ValueInput(CompoundTag tag) {
        this.tag = tag;
    }

    /** The tag read from. */
    public CompoundTag tag() { return tag; }

    public int getIntOr(String key, int fallback) { return tag.get(key).orElse(null) instanceof Integer value ? value : fallback; }

    public Optional<String> getString(String key) { return tag.get(key).filter(String.class::isInstance).map(String.class::cast); }

    public Optional<ValueInput> child(String key) {
        return tag.get(key).filter(CompoundTag.class::isInstance).map(child -> new ValueInput((CompoundTag) child));
    }

    /** The stack saved under the key; ItemStack.EMPTY when absent. */
    public ItemStack getItem(String key) { return child(key).map(ItemStack::parse).orElse(ItemStack.EMPTY); }
}

// Stand-in for Minecraft's net.minecraft.world.item.ItemStack: an item, a count and a component map (starting from the item's defaults).
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);
    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this(item.asItem(), count, new LinkedHashMap<>(item.asItem().components()));
    }

    private ItemStack(Item item, int count, Map<DataComponentType<?>, Object> components) {
        this.item = item;
        this.count = count;
        this.components = components;
    }

    public Item getItem() { return isEmpty() ? Items.AIR : item; }

    public boolean is(Item other) { return getItem() == other; }

    public boolean isEmpty() { return item == Items.AIR || count <= 0; }

    public int getCount() { return isEmpty() ? 0 : count; }

    public void setCount(int count) { if (this != EMPTY) this.count = count; }

    public void grow(int amount) { setCount(count + amount); }

    public void shrink(int amount) { setCount(count - amount); }

    /**
     * Always the item's default here; Minecraft reads the stack's own max_stack_size component,
     * which can differ from the item's.
     */
    public int getMaxStackSize() { return item.getDefaultMaxStackSize(); }

    /** Cuts the count down to at most max. */
    public void limitSize(int max) { if (!isEmpty() && count > max) setCount(max); }

    /** Takes up to amount off this stack into a new one. */
    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    public ItemStack copy() { return copyWithCount(count); }

    public ItemStack copyWithCount(int count) {
        return isEmpty() ? EMPTY : new ItemStack(item, count, new LinkedHashMap<>(components));
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) { return (T) components.get(type); }

    @SuppressWarnings("unchecked")
    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) { return (T) components.getOrDefault(type, fallback); }

    /** Sets the component (null removes it) and returns the previous value; the shared empty stack stays unchanged. */
    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<T> type, T value) {
        if (this == EMPTY) return null;
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) { return a.getItem() == b.getItem(); }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return isSameItem(a, b) && (a.isEmpty() || a.components.equals(b.components));
    }

    /** Writes the item id, count and components (component values are immutable, so they are stored as they are). */
    public void save(ValueOutput output) {
        // Every component is written, defaults included, as its raw value; Minecraft's codec
        // stores only the changes against the item's defaults, each encoded by its type's codec.
        output.putString("id", BuiltInRegistries.ITEM.getKey(item).toString());
        output.putInt("count", count);
        CompoundTag saved = output.child("components").tag();
        components.forEach((type, value) -> saved.put(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type).toString(), value));
    }

    /** Reads a stack written by save; an unknown item gives the empty stack. */
    public static ItemStack parse(ValueInput input) {
        Item item = input.getString("id").map(id -> BuiltInRegistries.ITEM.getValue(Identifier.parse(id))).orElse(null);
        if (item == null) return EMPTY;
        Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();
        input.child("components").map(ValueInput::tag).ifPresent(saved -> saved.keySet().forEach(id -> {
            DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(Identifier.parse(id));
            if (type != null) components.put(type, saved.get(id).orElseThrow());
        }));
        return new ItemStack(item, input.getIntOr("count", 1), components);
    }

    @Override
    public String toString() {
        StringJoiner joiner = new StringJoiner(", ", " {", "}");
        components.forEach((type, value) -> joiner.add(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type) + "=" + value));
        // Minecraft's version prints only the count and item; this stub adds the components after
        // them.
        return getCount() + " " + getItem() + (isEmpty() ? "" : joiner.toString());
    }
}

// Stand-in for Minecraft's net.minecraft.world.ContainerHelper: slot list helpers and saving slots, written from the mod's calls.
package net.minecraft.world;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class ContainerHelper {
    private ContainerHelper() {}

    /** Splits up to amount items off the slot's stack; EMPTY for a bad slot or an empty stack. */
    public static ItemStack removeItem(List<ItemStack> items, int slot, int amount) {
        return slot >= 0 && slot < items.size() && !items.get(slot).isEmpty() && amount > 0 ? items.get(slot).split(amount) : ItemStack.EMPTY;
    }

    /** Takes the slot's whole stack, leaving it empty. */
    public static ItemStack takeItem(List<ItemStack> items, int slot) {
        return slot >= 0 && slot < items.size() ? items.set(slot, ItemStack.EMPTY) : ItemStack.EMPTY;
    }

    /** Stores each non-empty slot i under "Item" + i. */
    public static void saveAllItems(ValueOutput output, NonNullList<ItemStack> items) {
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).isEmpty()) output.putItem("Item" + i, items.get(i));
        }
    }

    /** Reads back what saveAllItems stored; slots with nothing saved keep what they hold. */
    public static void loadAllItems(ValueInput input, NonNullList<ItemStack> items) {
        for (int i = 0; i < items.size(); i++) {
            ItemStack stack = input.getItem("Item" + i);
            if (!stack.isEmpty()) items.set(i, stack);
        }
    }
}

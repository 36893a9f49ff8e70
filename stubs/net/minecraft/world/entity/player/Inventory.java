// Stand-in for Minecraft's net.minecraft.world.entity.player.Inventory: a player's 36 slots (0-8 the hotbar) plus the off hand, with the selected hotbar slot.
package net.minecraft.world.entity.player;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

public class Inventory extends SimpleContainer {
    public static final int SLOT_OFFHAND = 36;
    public final Player player;
    private int selected;

    public Inventory(Player player) {
        super(37);
        this.player = player;
    }

    public int getSelectedSlot() { return selected; }

    public void setSelectedSlot(int slot) {
        if (slot < 0 || slot > 8) throw new IllegalArgumentException("Hotbar slot out of range: " + slot);
        selected = slot;
    }

    public ItemStack getSelectedItem() { return getItem(selected); }

    /** Merges into stacks of the same item, then fills empty main slots; true when all of it fit. */
    public boolean add(ItemStack stack) {
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int i = 0; i < SLOT_OFFHAND && !stack.isEmpty(); i++) {
                ItemStack in = getItem(i);
                if (pass == 0 && !in.isEmpty() && ItemStack.isSameItemSameComponents(in, stack)) {
                    int n = Math.min(stack.getCount(), Math.min(getMaxStackSize(), in.getMaxStackSize()) - in.getCount());
                    if (n > 0) { in.grow(n); stack.shrink(n); }
                } else if (pass == 1 && in.isEmpty()) {
                    setItem(i, stack.split(Math.min(stack.getCount(), getMaxStackSize())));
                }
            }
        }
        return stack.isEmpty();
    }

    @Override public boolean stillValid(Player player) { return player == this.player && player.isAlive(); }
}

// Stand-in for Minecraft's net.minecraft.world.inventory.AbstractContainerMenu: slots a player works on, with the carried stack and clicks, written from the mod's calls.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    public final int containerId;
    private final MenuType<?> menuType;
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() { return menuType; }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    /** Shift-click: moves the slot's stack elsewhere in the menu; returns what was there before, or EMPTY. */
    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    public ItemStack getCarried() { return carried; }

    /** Closing: a stack still on the cursor goes back to the inventory, or drops at the player's feet. */
    public void removed(Player player) {
        if (!carried.isEmpty() && !player.getInventory().add(carried)) {
            player.level().addFreshEntity(new ItemEntity(player.level(), player.getX(), player.getY(), player.getZ(), carried));
        }
        carried = ItemStack.EMPTY;
    }

    /** A click on slot slotId: QUICK_MOVE shift-moves; PICKUP with button 0 (whole stack) or 1 (half, or one item) picks up, places, merges or swaps. */
    public void clicked(int slotId, int button, ClickType type, Player player) {
        if (slotId < 0 || slotId >= slots.size()) return;
        Slot slot = slots.get(slotId);
        if (type == ClickType.QUICK_MOVE) {
            quickMoveStack(player, slotId);
            return;
        }
        ItemStack in = slot.getItem();
        if (carried.isEmpty()) {
            if (!in.isEmpty() && slot.mayPickup(player)) carried = slot.remove(button == 0 ? in.getCount() : (in.getCount() + 1) / 2);
        } else if (!slot.mayPlace(carried)) {
            return;
        } else if (in.isEmpty()) {
            slot.setByPlayer(carried.split(Math.min(button == 0 ? carried.getCount() : 1, slot.getMaxStackSize(carried))));
        } else if (ItemStack.isSameItemSameComponents(in, carried)) {
            int n = Math.min(button == 0 ? carried.getCount() : 1, slot.getMaxStackSize(carried) - in.getCount());
            if (n > 0) {
                in.grow(n);
                carried.shrink(n);
                slot.setChanged();
            }
        } else if (slot.mayPickup(player) && carried.getCount() <= slot.getMaxStackSize(carried)) {
            ItemStack taken = slot.remove(in.getCount());
            slot.setByPlayer(carried);
            carried = taken;
        }
        if (carried.isEmpty()) carried = ItemStack.EMPTY;
    }

    /** Moves as much of stack as fits into slots start..end-1 (backwards if reverse): same items first, then empty slots. */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int k = 0; k < end - start && !stack.isEmpty(); k++) {
                Slot slot = slots.get(reverse ? end - 1 - k : start + k);
                ItemStack in = slot.getItem();
                if (!slot.mayPlace(stack)) continue;
                int limit = slot.getMaxStackSize(stack);
                if (pass == 0 && !in.isEmpty() && ItemStack.isSameItemSameComponents(in, stack) && in.getCount() < limit) {
                    int n = Math.min(stack.getCount(), limit - in.getCount());
                    in.grow(n);
                    stack.shrink(n);
                    slot.setChanged();
                    moved = true;
                } else if (pass == 1 && in.isEmpty()) {
                    slot.set(stack.split(Math.min(stack.getCount(), limit)));
                    moved = true;
                }
            }
        }
        return moved;
    }
}

/*
 * Builds a menu of 37 slots: container slot 0 at menu index 0, the 27 main-inventory slots at
 * indices 1 to 27 and the hotbar at 28 to 36. The container is told when the menu opens and closes
 * through startOpen and stopOpen, and stillValid is passed straight to it. Shift-clicks move items
 * between the storage slot and the player slots.
 */
package com.welnetia.microhid.storage;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * One storage slot above the player's inventory and hotbar.
 */
public final class WeaponStorageMenu extends AbstractContainerMenu {
    /**
     * Holds the container the constructor received; the client constructor supplies a one-slot
     * SimpleContainer.
     */
    private final Container container;

    /** Client side: a plain one-slot container mirrors the block's contents. */
    public WeaponStorageMenu(int id, Inventory inventory) {
        this(id, inventory, new SimpleContainer(1));
    }

    public WeaponStorageMenu(int id, Inventory inventory, Container container) {
        super(StorageBlocks.WEAPON_STORAGE_MENU, id);
        this.container = container;
        // Paired with stopOpen in removed, so each menu reports one open and one close to the
        // container.
        container.startOpen(inventory.player);
        // The storage slot takes what the container takes, one item at most.
        addSlot(new Slot(container, 0, 80, 20) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                // Placement rules come from the container's canPlaceItem for slot 0, so the menu
                // applies the same check as the container itself.
                return container.canPlaceItem(0, stack);
            }

            @Override
            public int getMaxStackSize() {
                // Caps the slot at one item even when the container would accept more.
                return 1;
            }
        });
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Inventory indices 9 to 35 are the main rows: row 2, column 8 gives index 35,
                // drawn at x 152, y 87.
                addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 51 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            // Inventory indices 0 to 8 are the hotbar, drawn in one row at y 109.
            addSlot(new Slot(inventory, col, 8 + col * 18, 109));
        }
    }

    public Container getContainer() {
        return container;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        // The copy is returned on success, because moveItemStackTo changes stack in place.
        ItemStack original = stack.copy();
        // The storage slot empties into the inventory; anything else tries the storage slot.
        boolean moved = index == 0 ? moveItemStackTo(stack, 1, slots.size(), true) : moveItemStackTo(stack, 0, 1, false);
        // Returning EMPTY tells the caller that nothing moved, which ends the repeated moves of a
        // shift-click.
        if (!moved) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        // The pre-move copy is returned, so the caller can compare it with what is now in the
        // slot.
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        return container.stillValid(player);
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        container.stopOpen(player);
    }
}

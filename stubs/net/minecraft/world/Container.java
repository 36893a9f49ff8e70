// Stand-in for Minecraft's net.minecraft.world.Container: numbered item slots, written from the mod's calls.
package net.minecraft.world;

import net.minecraft.world.entity.ContainerUser;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public interface Container {
    int getContainerSize();

    boolean isEmpty();

    ItemStack getItem(int slot);

    /** Takes up to amount items out of the slot. */
    ItemStack removeItem(int slot, int amount);

    /** Takes the whole stack out of the slot. */
    ItemStack removeItemNoUpdate(int slot);

    void setItem(int slot, ItemStack stack);

    default int getMaxStackSize() { return 99; }

    void setChanged();

    boolean stillValid(Player player);

    default void startOpen(ContainerUser user) {}

    default void stopOpen(ContainerUser user) {}

    default boolean canPlaceItem(int slot, ItemStack stack) { return true; }

    void clearContent();
}

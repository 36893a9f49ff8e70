/*
 * Single-slot container shared by the heavy weapon locker and the HID pedestal. The slot holds at
 * most one item, and what is allowed depends on the block: the pedestal accepts only MICRO_HID,
 * the locker accepts whatever ExperimentalWeapons.isWeapon allows. Every server-side change pushes
 * a block update carrying the full saved data, so client renderers see the current contents. For
 * the locker, an openers counter tracks non-spectator viewers, and setOpen flips the OPEN property
 * on both halves and plays an iron door sound. recheckOpen and the tick scheduled in setLevel
 * close a locker that nobody is viewing.
 */
package com.welnetia.microhid.storage;

import com.welnetia.microhid.WelnetiaMicroHidMod;
import com.welnetia.microhid.experimental.ExperimentalWeapons;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.ContainerUser;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.ContainerOpenersCounter;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class WeaponStorageBlockEntity extends RandomizableContainerBlockEntity {
    private NonNullList<ItemStack> items = NonNullList.withSize(1, ItemStack.EMPTY);
    /**
     * When the first viewer arrives the counter calls onOpen, and when the last one leaves it
     * calls onClose. The OPEN block state follows these two calls only, which is why
     * openerCountChanged can stay empty.
     */
    private final ContainerOpenersCounter openers = new ContainerOpenersCounter() {
        @Override
        protected void onOpen(Level level, BlockPos pos, BlockState state) {
            setOpen(true);
        }

        @Override
        protected void onClose(Level level, BlockPos pos, BlockState state) {
            setOpen(false);
        }

        @Override
        protected void openerCountChanged(Level level, BlockPos pos, BlockState state, int previous, int current) {
        }

        // A player counts as a viewer only while their open menu is a WeaponStorageMenu backed by
        // this exact entity. A player who switches to another menu is dropped on a recheck.
        @Override
        public boolean isOwnContainer(Player player) {
            return player.containerMenu instanceof WeaponStorageMenu menu && menu.getContainer() == WeaponStorageBlockEntity.this;
        }
    };

    public WeaponStorageBlockEntity(BlockPos pos, BlockState state) {
        super(StorageBlocks.WEAPON_STORAGE, pos, state);
    }

    /**
     * Read from the current block state rather than stored, which lets one class serve both
     * blocks.
     */
    public boolean isPedestal() {
        return getBlockState().is(StorageBlocks.HID_PEDESTAL);
    }

    @Override
    public int getContainerSize() {
        return 1;
    }

    @Override
    public int getMaxStackSize() {
        return 1;
    }

    @Override
    protected NonNullList<ItemStack> getItems() {
        return items;
    }

    @Override
    protected void setItems(NonNullList<ItemStack> inventoryItems) {
        // Builds a fresh one-slot list and keeps only the first element of the list it is given.
        // An empty list leaves the slot empty, and any extra elements are dropped.
        items = NonNullList.withSize(1, ItemStack.EMPTY);
        if (!inventoryItems.isEmpty()) {
            items.set(0, inventoryItems.getFirst());
        }
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        // Any slot other than 0 is rejected. The pedestal accepts only MICRO_HID, and the locker
        // defers to ExperimentalWeapons.isWeapon.
        return slot == 0 && (isPedestal() ? stack.is(WelnetiaMicroHidMod.MICRO_HID) : ExperimentalWeapons.isWeapon(stack));
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        // An empty stack always passes, so the slot can be cleared. A disallowed stack is ignored
        // without error, and the current contents stay in place.
        if (slot == 0 && (stack.isEmpty() || canPlaceItem(slot, stack))) {
            super.setItem(slot, stack);
        }
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        // The change is marked only when something was actually removed, so emptying an already
        // empty slot sends no update.
        ItemStack stack = super.removeItemNoUpdate(slot);
        if (!stack.isEmpty()) {
            setChanged();
        }
        return stack;
    }

    @Override
    public void clearContent() {
        // Drops any pending loot table together with the item.
        setLootTable(null);
        items.clear();
        setChanged();
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Reset before loading, so a save that lacks the item leaves the slot empty instead of
        // keeping the previous contents.
        items = NonNullList.withSize(1, ItemStack.EMPTY);
        if (!tryLoadLootTable(input)) {
            ContainerHelper.loadAllItems(input, items);
            ItemStack stack = items.getFirst();
            // A loaded stack that fails canPlaceItem is discarded. An allowed stack is trimmed to
            // one item, so a saved count of 3 loads as 1.
            if (stack.isEmpty() || canPlaceItem(0, stack)) {
                stack.limitSize(1);
            } else {
                items.set(0, ItemStack.EMPTY);
            }
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // Items are written only when no loot table is pending, which mirrors loadAdditional.
        if (!trySaveLootTable(output)) {
            ContainerHelper.saveAllItems(output, items);
        }
    }

    @Override
    protected Component getDefaultName() {
        return Component.translatable(isPedestal() ? "block.welnetia_microhid.hid_pedestal" : "block.welnetia_microhid.heavy_weapon_locker");
    }

    @Override
    protected AbstractContainerMenu createMenu(int id, Inventory inventory) {
        return new WeaponStorageMenu(id, inventory, this);
    }

    @Override
    public void setChanged() {
        super.setChanged();
        // On the server, each change sends a block update to clients, so a placed or removed
        // weapon shows up in the renderer.
        if (level != null && !level.isClientSide() && !isRemoved()) {
            BlockState state = getBlockState();
            level.sendBlockUpdated(worldPosition, state, state, Block.UPDATE_CLIENTS);
        }
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Clients receive the full saved data, including the slot's item.
        return saveWithoutMetadata(registries);
    }

    @Override
    public void setLevel(Level level) {
        super.setLevel(level);
        // A locker loaded in the open state gets a tick so its open state is checked again.
        if (!level.isClientSide() && getBlockState().is(StorageBlocks.HEAVY_WEAPON_LOCKER) && getBlockState().getValue(HeavyWeaponLockerBlock.OPEN)) {
            level.scheduleTick(worldPosition, StorageBlocks.HEAVY_WEAPON_LOCKER, 1);
        }
    }

    @Override
    public void startOpen(ContainerUser user) {
        // Pedestals and spectators never count as openers. The interaction range is handed to the
        // counter for its later range checks.
        if (level != null && !level.isClientSide() && !isRemoved() && !isPedestal() && !user.getLivingEntity().isSpectator()) {
            openers.incrementOpeners(user.getLivingEntity(), level, worldPosition, getBlockState(), user.getContainerInteractionRange());
        }
    }

    @Override
    public void stopOpen(ContainerUser user) {
        // Uses the same filter as startOpen, so every decrement pairs with an earlier increment.
        if (level != null && !level.isClientSide() && !isRemoved() && !isPedestal() && !user.getLivingEntity().isSpectator()) {
            openers.decrementOpeners(user.getLivingEntity(), level, worldPosition, getBlockState());
        }
    }

    public List<ContainerUser> getEntitiesWithContainerOpen() {
        // Returns an empty list when there is no level or the block is a pedestal.
        return level == null || isPedestal() ? List.of() : openers.getEntitiesWithContainerOpen(level, worldPosition);
    }

    public void recheckOpen() {
        if (level != null && !level.isClientSide() && !isRemoved() && !isPedestal()) {
            // The recheck can drop viewers who are out of range or looking at another menu. If the
            // count is zero afterwards, the locker is forced closed, which covers a locker that
            // was saved while open.
            openers.recheckOpeners(level, worldPosition, getBlockState());
            if (openers.getOpenerCount() == 0) {
                setOpen(false);
            }
        }
    }

    private void setOpen(boolean open) {
        // Only the server changes block states.
        if (level == null || level.isClientSide()) {
            return;
        }
        // Reads the live block state and returns early if the block is no longer a locker or is
        // already in the requested state, so the sound is not replayed.
        BlockState base = level.getBlockState(worldPosition);
        if (!base.is(StorageBlocks.HEAVY_WEAPON_LOCKER) || base.getValue(HeavyWeaponLockerBlock.OPEN) == open) {
            return;
        }
        level.setBlock(worldPosition, base.setValue(HeavyWeaponLockerBlock.OPEN, open), Block.UPDATE_ALL);
        // The locker is two blocks tall; keep the upper half in sync.
        BlockPos topPos = worldPosition.above();
        BlockState top = level.getBlockState(topPos);
        // Only a block that really is the locker's upper half is edited.
        if (top.is(StorageBlocks.HEAVY_WEAPON_LOCKER) && top.getValue(HeavyWeaponLockerBlock.HALF) == DoubleBlockHalf.UPPER) {
            level.setBlock(topPos, top.setValue(HeavyWeaponLockerBlock.OPEN, open), Block.UPDATE_ALL);
        }
        // The null player means every nearby player hears the sound, and the pitch falls between
        // 0.9 and 1.0.
        level.playSound(null, worldPosition, open ? SoundEvents.IRON_DOOR_OPEN : SoundEvents.IRON_DOOR_CLOSE, SoundSource.BLOCKS, 1F,
            0.9F + level.getRandom().nextFloat() * 0.1F);
    }
}

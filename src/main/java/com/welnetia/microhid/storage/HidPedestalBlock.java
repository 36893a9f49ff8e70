/*
 * Single-block pedestal with a horizontal facing and its own WeaponStorageBlockEntity at the same
 * position. Placement turns it toward the placer. A click without an item opens the storage menu
 * on the server, and breaking the block drops the stored contents before it is removed.
 */
package com.welnetia.microhid.storage;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * One-block pedestal for the Micro HID; its look comes from the mesh drawn by
 * WeaponStorageRenderer.
 */
public final class HidPedestalBlock extends Block implements EntityBlock {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;

    public HidPedestalBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Faces north until getStateForPlacement sets the facing from the placer.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Takes the opposite of the placer's horizontal look, so a player looking east gets a
        // pedestal facing west.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // Items drop only on the server, and they drop before super runs, while the block entity
        // is still present.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof WeaponStorageBlockEntity storage) {
            Containers.dropContents(level, pos, storage);
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof WeaponStorageBlockEntity storage) {
            player.openMenu(storage);
        }
        // SUCCESS is returned on both sides even when no storage is found, so the click is
        // consumed.
        return InteractionResult.SUCCESS;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Every pedestal state gets a storage, unlike the locker, where only the lower half has
        // one.
        return new WeaponStorageBlockEntity(pos, state);
    }
}

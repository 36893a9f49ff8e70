/*
 * Places, opens and removes a two-block storage block whose lower half owns the
 * WeaponStorageBlockEntity. Placement checks the space above, and setPlacedBy then writes the
 * upper half as a copy of the placed state with HALF set to UPPER. Interactions and breaking on
 * either half go through lowerPos to reach the block entity, so the menu and the dropped contents
 * come from the lower position. Breaking one half also clears the other, and a block tick on the
 * lower half asks the storage to recheck its open state.
 */
package com.welnetia.microhid.storage;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Two blocks tall locker for one experimental weapon. The block entity sits in the lower half;
 * the upper half only mirrors the facing and open state.
 */
public final class HeavyWeaponLockerBlock extends Block implements EntityBlock {
    /**
     * Facing, open flag and half exist on both halves; the upper half gets its values copied once,
     * in setPlacedBy.
     */
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty OPEN = BlockStateProperties.OPEN;
    public static final EnumProperty<DoubleBlockHalf> HALF = BlockStateProperties.DOUBLE_BLOCK_HALF;

    public HeavyWeaponLockerBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default is a closed lower half facing north; getStateForPlacement changes only the
        // facing, so a freshly placed block is a closed lower half.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(OPEN, false).setValue(HALF, DoubleBlockHalf.LOWER));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, OPEN, HALF);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Placement fails unless the block above can take the upper half.
        BlockPos above = context.getClickedPos().above();
        // Returning null makes the placement fail, so no lower half appears without room for the
        // upper one; air above lets it through, a solid block stops it.
        if (!context.getLevel().getBlockState(above).canBeReplaced(context)) {
            return null;
        }
        // Faces opposite to the placer's horizontal look, so the front looks back at them: a
        // player looking north gets FACING south.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        // Copies the placed state, facing and open included, into the block above;
        // getStateForPlacement already checked that this spot could be replaced.
        level.setBlock(pos.above(), state.setValue(HALF, DoubleBlockHalf.UPPER), Block.UPDATE_ALL);
    }

    /**
     * Maps either half to the lower position, where the block entity lives: an UPPER state at y 65
     * gives y 64, while a LOWER state keeps its position.
     */
    private static BlockPos lowerPos(BlockState state, BlockPos pos) {
        return state.getValue(HALF) == DoubleBlockHalf.UPPER ? pos.below() : pos;
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // Breaking either half drops the contents and removes both halves.
        BlockPos lower = lowerPos(state, pos);
        // Contents drop only on the server and only from the lower position, whichever half was
        // broken.
        if (!level.isClientSide() && level.getBlockEntity(lower) instanceof WeaponStorageBlockEntity storage) {
            Containers.dropContents(level, lower, storage);
        }
        // The partner half is the block above when the lower half was broken, and the lower
        // position otherwise.
        BlockPos other = lower.equals(pos) ? pos.above() : lower;
        // The partner is cleared only while it is still this block, so a different block left
        // above or below is not removed.
        if (level.getBlockState(other).is(this)) {
            level.setBlock(other, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // A click on either half opens the menu of the lower half's storage; the client side does
        // nothing here.
        if (!level.isClientSide() && level.getBlockEntity(lowerPos(state, pos)) instanceof WeaponStorageBlockEntity storage) {
            player.openMenu(storage);
        }
        // SUCCESS is returned on both sides even when no storage is found, so the click is
        // consumed.
        return InteractionResult.SUCCESS;
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Uses pos as given, not lowerPos, so only a tick on the lower half reaches the storage;
        // on the upper half the lookup finds nothing.
        if (level.getBlockEntity(pos) instanceof WeaponStorageBlockEntity storage) {
            storage.recheckOpen();
        }
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Only the lower half gets a block entity; the upper half returns null and holds no items.
        return state.getValue(HALF) == DoubleBlockHalf.LOWER ? new WeaponStorageBlockEntity(pos, state) : null;
    }
}

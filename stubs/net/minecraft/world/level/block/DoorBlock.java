// Stand-in for Minecraft's net.minecraft.world.level.block.DoorBlock: a two-block-tall door panel; only its set type decides if a hand opens it.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Door states here carry only facing, open and half, without the game's hinge and powered
 * properties, so placement, use and shape never depend on a hinge or on redstone.
 */
public class DoorBlock extends Block {
    private static final double THICKNESS = 3 / 16D;
    private final BlockSetType type;

    public DoorBlock(BlockSetType type, Properties properties) {
        super(properties);
        this.type = type;
        registerDefaultState(stateDefinition.any().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH)
                .setValue(BlockStateProperties.OPEN, false).setValue(BlockStateProperties.DOUBLE_BLOCK_HALF, DoubleBlockHalf.LOWER));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(BlockStateProperties.HORIZONTAL_FACING, BlockStateProperties.OPEN, BlockStateProperties.DOUBLE_BLOCK_HALF);
    }

    /** Faces the way the placer looks; needs room above for the upper half. */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Unlike the game, nothing keeps the upper half below the top of the world.
        if (!context.getLevel().getBlockState(context.getClickedPos().above()).canBeReplaced(context)) return null;
        return defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, context.getHorizontalDirection());
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        level.setBlock(pos.above(), state.setValue(BlockStateProperties.DOUBLE_BLOCK_HALF, DoubleBlockHalf.UPPER), UPDATE_ALL);
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        BlockPos other = state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.LOWER ? pos.above() : pos.below();
        if (level.getBlockState(other).is(this)) level.setBlock(other, Blocks.AIR.defaultBlockState(), UPDATE_ALL);
        return state;
    }

    /** A door of a set type that opens by hand toggles both halves; others (iron) ignore the hand. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!type.canOpenByHand()) return InteractionResult.PASS;
        boolean open = !state.getValue(BlockStateProperties.OPEN);
        BlockPos other = state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.LOWER ? pos.above() : pos.below();
        // Both halves are set directly and no sound or game event is played, where the game sets
        // one half and lets the neighbour shape update change the other.
        level.setBlock(pos, state.setValue(BlockStateProperties.OPEN, open), UPDATE_ALL);
        if (level.getBlockState(other).is(this)) level.setBlock(other, level.getBlockState(other).setValue(BlockStateProperties.OPEN, open), UPDATE_ALL);
        return InteractionResult.SUCCESS;
    }

    /** A thin panel on the side the door faces; an open door swings to the panel on the side to its right. */
    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos) {
        Direction facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
        if (state.getValue(BlockStateProperties.OPEN)) {
            facing = switch (facing) { case NORTH -> Direction.EAST; case EAST -> Direction.SOUTH; case SOUTH -> Direction.WEST; default -> Direction.NORTH; };
        }
        return switch (facing) {
            case NORTH -> Shapes.box(0, 0, 0, 1, 1, THICKNESS);
            case SOUTH -> Shapes.box(0, 0, 1 - THICKNESS, 1, 1, 1);
            case WEST -> Shapes.box(0, 0, 0, THICKNESS, 1, 1);
            default -> Shapes.box(1 - THICKNESS, 0, 0, 1, 1, 1);
        };
    }
}

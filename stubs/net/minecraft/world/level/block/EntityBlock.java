// Stand-in for Minecraft's net.minecraft.world.level.block.EntityBlock: a block whose states may carry a block entity.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public interface EntityBlock {
    /** The block entity for a newly set state, or null for none. */
    BlockEntity newBlockEntity(BlockPos pos, BlockState state);
}

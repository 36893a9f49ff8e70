// Stand-in for Minecraft's net.minecraft.world.level.BlockGetter: read access to block states and block entities, with a block ray trace.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public interface BlockGetter {
    BlockState getBlockState(BlockPos pos);

    BlockEntity getBlockEntity(BlockPos pos);

    /** Walks the blocks the segment passes through, in order, and returns the first hit of the context's block shape; a miss ends at the segment's end. */
    default BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom(), to = context.getTo();
        double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
        int x = (int) Math.floor(from.x), y = (int) Math.floor(from.y), z = (int) Math.floor(from.z);
        int endX = (int) Math.floor(to.x), endY = (int) Math.floor(to.y), endZ = (int) Math.floor(to.z);
        int stepX = (int) Math.signum(dx), stepY = (int) Math.signum(dy), stepZ = (int) Math.signum(dz);
        // Fraction of the segment needed to cross one block along each axis, and to reach the next boundary.
        double deltaX = stepX == 0 ? Double.MAX_VALUE : 1 / Math.abs(dx);
        double deltaY = stepY == 0 ? Double.MAX_VALUE : 1 / Math.abs(dy);
        double deltaZ = stepZ == 0 ? Double.MAX_VALUE : 1 / Math.abs(dz);
        double nextX = stepX == 0 ? Double.MAX_VALUE : deltaX * (stepX > 0 ? x + 1 - from.x : from.x - x);
        double nextY = stepY == 0 ? Double.MAX_VALUE : deltaY * (stepY > 0 ? y + 1 - from.y : from.y - y);
        double nextZ = stepZ == 0 ? Double.MAX_VALUE : deltaZ * (stepZ > 0 ? z + 1 - from.z : from.z - z);
        while (true) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockHitResult hit = context.getBlockShape(getBlockState(pos), this, pos).clip(from, to, pos);
            if (hit != null) return hit;
            if (x == endX && y == endY && z == endZ || Math.min(nextX, Math.min(nextY, nextZ)) > 1) break;
            if (nextX <= nextY && nextX <= nextZ) { x += stepX; nextX += deltaX; }
            else if (nextY <= nextZ) { y += stepY; nextY += deltaY; }
            else { z += stepZ; nextZ += deltaZ; }
        }
        return BlockHitResult.miss(to, Direction.getApproximateNearest(-dx, -dy, -dz), BlockPos.containing(to));
    }
}

// Stand-in for Minecraft's net.minecraft.world.phys.shapes.VoxelShape: a block's shape as boxes in block-local coordinates.
package net.minecraft.world.phys.shapes;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public final class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    /** The boxes, in block-local coordinates. */
    public List<AABB> toAabbs() { return boxes; }

    /** The first face of this shape (placed at pos) that the segment from -> to enters; null if none. A start inside is a hit at once. */
    public BlockHitResult clip(Vec3 from, Vec3 to, BlockPos pos) {
        Vec3 d = to.subtract(from);
        BlockHitResult best = null;
        double bestDistance = Double.POSITIVE_INFINITY;
        for (AABB local : boxes) {
            AABB box = local.move(pos.getX(), pos.getY(), pos.getZ());
            if (box.contains(from)) return new BlockHitResult(from, Direction.getApproximateNearest(d.x, d.y, d.z).getOpposite(), pos);
            Vec3 hit = box.clip(from, to).orElse(null);
            if (hit == null || hit.distanceToSqr(from) >= bestDistance) continue;
            bestDistance = hit.distanceToSqr(from);
            best = new BlockHitResult(hit, face(box, hit, d), pos);
        }
        return best;
    }

    /** The face of the box the point lies on that a ray along d enters through. */
    private static Direction face(AABB box, Vec3 p, Vec3 d) {
        double ex = d.x > 0 ? Math.abs(p.x - box.minX) : d.x < 0 ? Math.abs(p.x - box.maxX) : Double.MAX_VALUE;
        double ey = d.y > 0 ? Math.abs(p.y - box.minY) : d.y < 0 ? Math.abs(p.y - box.maxY) : Double.MAX_VALUE;
        double ez = d.z > 0 ? Math.abs(p.z - box.minZ) : d.z < 0 ? Math.abs(p.z - box.maxZ) : Double.MAX_VALUE;
        if (ex <= ey && ex <= ez) return d.x > 0 ? Direction.WEST : Direction.EAST;
        if (ey <= ez) return d.y > 0 ? Direction.DOWN : Direction.UP;
        return d.z > 0 ? Direction.NORTH : Direction.SOUTH;
    }
}

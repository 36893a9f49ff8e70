// Stand-in for Minecraft's net.minecraft.world.item.context.BlockPlaceContext: who places a block with what, and where it goes.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class BlockPlaceContext {
    private final Level level;
    private final Player player;
    private final ItemStack stack;
    private final BlockHitResult hit;
    private final boolean replaceClicked;

    public BlockPlaceContext(Player player, InteractionHand hand, ItemStack stack, BlockHitResult hit) {
        this.level = player.level();
        this.player = player;
        this.stack = stack;
        this.hit = hit;
        this.replaceClicked = level.getBlockState(hit.getBlockPos()).canBeReplaced(this);
    }

    /** The clicked block when it can be replaced, else the block next to the clicked face. */
    public BlockPos getClickedPos() { return replaceClicked ? hit.getBlockPos() : hit.getBlockPos().relative(hit.getDirection()); }

    public boolean canPlace() { return replaceClicked || level.getBlockState(getClickedPos()).canBeReplaced(this); }

    public Level getLevel() { return level; }

    public Player getPlayer() { return player; }

    public ItemStack getItemInHand() { return stack; }

    /** The horizontal direction the player looks in. */
    public Direction getHorizontalDirection() {
        Vec3 look = Vec3.directionFromRotation(0, player.getYRot());
        return Direction.getApproximateNearest(look.x, 0, look.z);
    }
}

// Stand-in for Minecraft's net.minecraft.world.level.block.entity.ContainerOpenersCounter: tracks who has a container open and reports the first opener and the last closer.
package net.minecraft.world.level.block.entity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ContainerUser;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public abstract class ContainerOpenersCounter {
    /** While opened, the block gets a scheduled tick this often to recheck its openers. */
    private static final int RECHECK_DELAY = 5;
    private final Set<LivingEntity> openers = new LinkedHashSet<>();
    private double maxRange;

    protected abstract void onOpen(Level level, BlockPos pos, BlockState state);

    protected abstract void onClose(Level level, BlockPos pos, BlockState state);

    protected abstract void openerCountChanged(Level level, BlockPos pos, BlockState state, int previous, int current);

    public abstract boolean isOwnContainer(Player player);

    public void incrementOpeners(LivingEntity entity, Level level, BlockPos pos, BlockState state, double range) {
        int previous = openers.size();
        if (!openers.add(entity)) return;
        maxRange = Math.max(maxRange, range);
        if (previous == 0) {
            onOpen(level, pos, state);
            level.scheduleTick(pos, state.getBlock(), RECHECK_DELAY);
        }
        openerCountChanged(level, pos, state, previous, openers.size());
    }

    public void decrementOpeners(LivingEntity entity, Level level, BlockPos pos, BlockState state) {
        int previous = openers.size();
        if (!openers.remove(entity)) return;
        if (openers.isEmpty()) onClose(level, pos, state);
        openerCountChanged(level, pos, state, previous, openers.size());
    }

    /** The players near the block whose open menu belongs to this container. */
    public List<ContainerUser> getEntitiesWithContainerOpen(Level level, BlockPos pos) {
        double range = Math.max(maxRange, 5) + 1;
        return new ArrayList<>(level.getEntitiesOfClass(Player.class, new AABB(pos.getCenter(), pos.getCenter()).inflate(range), this::isOwnContainer));
    }

    /** Recounts the openers from the players who still have this container open; keeps ticking while any remain. */
    public void recheckOpeners(Level level, BlockPos pos, BlockState state) {
        int previous = openers.size();
        openers.clear();
        for (ContainerUser user : getEntitiesWithContainerOpen(level, pos)) openers.add(user.getLivingEntity());
        if (previous > 0 && openers.isEmpty()) onClose(level, pos, state);
        else if (previous == 0 && !openers.isEmpty()) onOpen(level, pos, state);
        if (previous != openers.size()) openerCountChanged(level, pos, state, previous, openers.size());
        if (!openers.isEmpty()) level.scheduleTick(pos, state.getBlock(), RECHECK_DELAY);
    }

    public int getOpenerCount() { return openers.size(); }
}

// Stand-in for Minecraft's net.minecraft.world.level.block.state.BlockBehaviour: a block's settings and the overridable use, tick and shape hooks.
package net.minecraft.world.level.block.state;

import java.util.function.ToIntFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    /** Using the block with an empty hand (or when the held item does nothing with it). */
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    /** A tick scheduled with Level.scheduleTick. */
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {}

    /** Air has no collider; any other block is a full cube unless it says otherwise. */
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos) {
        return state.isAir() ? Shapes.empty() : Shapes.block();
    }

    @Override
    public String toString() { return "Block{" + (properties.id == null ? "?" : properties.id.identifier()) + "}"; }

    public static class Properties {
        ResourceKey<Block> id;
        float destroyTime;
        SoundType soundType;
        boolean canOcclude = true;
        ToIntFunction<BlockState> lightEmission = state -> 0;

        public static Properties of() { return new Properties(); }

        public Properties setId(ResourceKey<Block> id) { this.id = id; return this; }

        public Properties strength(float strength) { destroyTime = strength; return this; }

        public Properties sound(SoundType soundType) { this.soundType = soundType; return this; }

        public Properties noOcclusion() { canOcclude = false; return this; }

        public Properties lightLevel(ToIntFunction<BlockState> lightEmission) { this.lightEmission = lightEmission; return this; }
    }
}

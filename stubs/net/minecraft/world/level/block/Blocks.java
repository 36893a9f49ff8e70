// Stand-in for Minecraft's net.minecraft.world.level.block.Blocks: the vanilla blocks the mod names (air), and stone for the host's floor.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Blocks {
    public static final Block AIR = new Block(BlockBehaviour.Properties.of().setId(ResourceKey.create(Registries.BLOCK, Identifier.withDefaultNamespace("air"))));
    /** A plain solid block (the host's floor). */
    public static final Block STONE = new Block(BlockBehaviour.Properties.of().setId(ResourceKey.create(Registries.BLOCK, Identifier.withDefaultNamespace("stone"))));

    private Blocks() {}
}

// Stand-in for Minecraft's net.minecraft.tags.BlockTags: named block tags, written from the mod's calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    public static final TagKey<Block> DOORS = TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace("doors"));

    private BlockTags() {}
}

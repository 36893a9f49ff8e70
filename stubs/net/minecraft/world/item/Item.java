// Stand-in for Minecraft's net.minecraft.world.item.Item: an item type with its default components and stack size.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class Item implements ItemLike {
    /** The block item of each block (filled by BlockItem). */
    public static final Map<Block, Item> BY_BLOCK = new HashMap<>();
    private final ResourceKey<Item> id;
    private final String descriptionId;
    private final int maxStackSize;
    private final Map<DataComponentType<?>, Object> components;

    public Item(Properties properties) {
        if (properties.id == null) throw new NullPointerException("Item id not set");
        id = properties.id;
        descriptionId = (properties.blockDescription ? "block." : "item.") + id.identifier().getNamespace() + "." + id.identifier().getPath();
        maxStackSize = properties.maxStackSize;
        components = Map.copyOf(properties.components);
    }

    @Override
    public Item asItem() { return this; }

    public int getDefaultMaxStackSize() { return maxStackSize; }

    /** The components every new stack of this item starts with. */
    public Map<DataComponentType<?>, Object> components() { return components; }

    /**
     * Always PASS in this stub; Minecraft's default also lets components such as consumable or
     * equippable start eating or equipping.
     */
    public InteractionResult use(Level level, Player player, InteractionHand hand) { return InteractionResult.PASS; }

    /** Whether swinging this item may break the block. */
    public boolean canDestroyBlock(ItemStack stack, BlockState state, Level level, BlockPos pos, LivingEntity miner) { return true; }

    @Override
    public String toString() { return id.identifier().toString(); }

    public static class Properties {
        private ResourceKey<Item> id;
        private boolean blockDescription;
        private int maxStackSize = 64;
        private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

        public Properties setId(ResourceKey<Item> id) { this.id = id; return this; }

        /**
         * Only sets a field here, unlike Minecraft, which stores the size as the max_stack_size
         * component so a single stack can carry its own.
         */
        public Properties stacksTo(int maxStackSize) { this.maxStackSize = maxStackSize; return this; }

        public <T> Properties component(DataComponentType<T> type, T value) { components.put(type, value); return this; }

        /** The item's translation key is its block's ("block.<ns>.<path>"). */
        public Properties useBlockDescriptionPrefix() { blockDescription = true; return this; }
    }
}

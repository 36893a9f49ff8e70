// Stand-in for Minecraft's net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity: a container block entity that may name a loot table instead of saved items.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public abstract class RandomizableContainerBlockEntity extends BaseContainerBlockEntity {
    private static final String LOOT_TABLE = "LootTable";
    /** The pending loot table's id, or null. */
    protected Identifier lootTable;

    protected RandomizableContainerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public void setLootTable(Identifier lootTable) { this.lootTable = lootTable; }

    /** Reads a pending loot table; true when there is one (then no items are read). */
    protected boolean tryLoadLootTable(ValueInput input) {
        lootTable = input.getString(LOOT_TABLE).map(Identifier::parse).orElse(null);
        return lootTable != null;
    }

    /** Writes the pending loot table; true when there is one (then no items are written). */
    protected boolean trySaveLootTable(ValueOutput output) {
        if (lootTable == null) return false;
        output.putString(LOOT_TABLE, lootTable.toString());
        return true;
    }
}

// Stand-in for Fabric API's net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTabOutput: collects a tab's stacks in order.
package net.fabricmc.fabric.api.creativetab.v1;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public class FabricCreativeModeTabOutput {
    private final List<ItemStack> stacks = new ArrayList<>();

    public void accept(ItemStack stack) {
        stacks.add(stack);
    }

    public void accept(ItemLike item) {
        stacks.add(new ItemStack(item));
    }

    /** The stacks accepted so far, in order (for the host). */
    public List<ItemStack> stacks() {
        return Collections.unmodifiableList(stacks);
    }
}

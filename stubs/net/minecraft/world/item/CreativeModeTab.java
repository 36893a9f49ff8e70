// Stand-in for Minecraft's net.minecraft.world.item.CreativeModeTab: a creative inventory tab and the stacks it shows.
package net.minecraft.world.item;

import java.util.List;

import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTabOutput;
import net.minecraft.resources.ResourceKey;

public final class CreativeModeTab {
    private final ResourceKey<CreativeModeTab> key;
    private List<ItemStack> displayItems = List.of();

    CreativeModeTab(ResourceKey<CreativeModeTab> key) {
        this.key = key;
    }

    /** Rebuilds the shown stacks: the stand-in's vanilla tabs hold none of their own, so they are what the tab's modify-output listeners add, in order. */
    public void buildContents() {
        FabricCreativeModeTabOutput output = new FabricCreativeModeTabOutput();
        CreativeModeTabEvents.modifyOutputEvent(key).invoker().modifyOutput(output);
        displayItems = List.copyOf(output.stacks());
    }

    public List<ItemStack> getDisplayItems() { return displayItems; }
}

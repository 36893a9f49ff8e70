// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.BlockSetType: a door material's rules (iron: not opened by hand).
package net.minecraft.world.level.block.state.properties;

public record BlockSetType(String name, boolean canOpenByHand) {
    public static final BlockSetType IRON = new BlockSetType("iron", false);
}

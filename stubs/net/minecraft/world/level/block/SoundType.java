// Stand-in for Minecraft's net.minecraft.world.level.block.SoundType: a block's sound set (the place sound here).
package net.minecraft.world.level.block;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

public record SoundType(float volume, float pitch, SoundEvent placeSound) {
    public static final SoundType METAL = new SoundType(1F, 1F, SoundEvent.createVariableRangeEvent(Identifier.withDefaultNamespace("block.metal.place")));
}

// Stand-in for Minecraft's net.minecraft.client.resources.model.sprite.Material: a texture reference, and its baked form, written from the mod's calls.
package net.minecraft.client.resources.model.sprite;

import net.minecraft.resources.Identifier;

public record Material(Identifier texture) {
    public record Baked(Material material) {
    }
}

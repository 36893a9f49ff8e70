// Stand-in for Minecraft's net.minecraft.client.renderer.item.ModelRenderProperties: lighting, particle and display transforms of an item model, written from the mod's calls.
package net.minecraft.client.renderer.item;

import net.minecraft.client.resources.model.cuboid.ItemTransforms;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.world.item.ItemDisplayContext;

public record ModelRenderProperties(boolean usesBlockLight, Material.Baked particleIcon, ItemTransforms transforms) {
    public void applyToLayer(ItemStackRenderState.Layer layer, ItemDisplayContext display) {
        layer.setTransform(transforms.getTransform(display));
    }
}

// Stand-in for Minecraft's net.minecraft.client.renderer.item.SpecialModelWrapper: an item model drawn by a special (code) renderer, written from the mod's calls.
package net.minecraft.client.renderer.item;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.special.NoDataSpecialModelRenderer;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4fc;

public class SpecialModelWrapper implements ItemModel {
    private final NoDataSpecialModelRenderer renderer;
    private final ModelRenderProperties properties;
    private final Matrix4fc transformation;

    public SpecialModelWrapper(NoDataSpecialModelRenderer renderer, ModelRenderProperties properties, Matrix4fc transformation) {
        this.renderer = renderer;
        this.properties = properties;
        this.transformation = transformation;
    }

    /**
     * Stack, resolver, level, owner and seed are ignored in this stub; the game also marks the
     * layer foil when the stack has foil.
     */
    @Override public void update(ItemStackRenderState state, ItemStack stack, ItemModelResolver resolver, ItemDisplayContext display,
            ClientLevel level, ItemOwner owner, int seed) {
        ItemStackRenderState.Layer layer = state.newLayer();
        layer.setupSpecialModel(renderer);
        properties.applyToLayer(layer, display);
        layer.setLocalTransform(transformation);
    }
}

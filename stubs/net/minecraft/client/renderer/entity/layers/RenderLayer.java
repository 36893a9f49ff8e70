// Stand-in for Minecraft's net.minecraft.client.renderer.entity.layers.RenderLayer: extra drawing on top of an entity's model, written from the mod's calls.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;

public abstract class RenderLayer<S extends EntityRenderState, M> {
    /** The renderer it belongs to; the layer is added to it with addLayer. */
    protected RenderLayer(LivingEntityRenderer<?, S, M> renderer) {
    }

    public abstract void submit(PoseStack pose, SubmitNodeCollector collector, int light, S state, float yRot, float xRot);
}

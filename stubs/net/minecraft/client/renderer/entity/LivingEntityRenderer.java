// Stand-in for Minecraft's net.minecraft.client.renderer.entity.LivingEntityRenderer: extracts a living entity's state, submits its model and then its layers, written from the mod's calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingEntityRenderer<T extends LivingEntity, S extends EntityRenderState, M> extends EntityRenderer<T, S> {
    protected final ItemModelResolver itemModelResolver;
    protected final M model;
    protected final List<RenderLayer<S, M>> layers = new ArrayList<>();

    protected LivingEntityRenderer(ItemModelResolver itemModelResolver, M model) {
        this.itemModelResolver = itemModelResolver;
        this.model = model;
    }

    protected final boolean addLayer(RenderLayer<S, M> layer) { return layers.add(layer); }

    @Override public void extractRenderState(T entity, S state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        // The stand-in body always faces where the head looks.
        state.bodyRot = entity.getYRot(partialTick);
        state.yRot = 0.0F;
        state.xRot = entity.getXRot(partialTick);
    }

    /** Submits the posed model, then every layer, at the entity's place relative to the camera. */
    @Override public void submit(S state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        pose.pushPose();
        pose.translate(state.x - camera.pos.x, state.y - camera.pos.y, state.z - camera.pos.z);
        pose.mulPose(Axis.YP.rotationDegrees(180.0F - state.bodyRot));
        // Model space points y down, with its origin 1.5 blocks up.
        pose.scale(-1.0F, -1.0F, 1.0F);
        pose.translate(0.0, -1.5, 0.0);
        submitModel(state, pose, collector);
        for (RenderLayer<S, M> layer : layers) layer.submit(pose, collector, state.lightCoords, state, state.yRot, state.xRot);
        pose.popPose();
    }

    protected abstract void submitModel(S state, PoseStack pose, SubmitNodeCollector collector);
}

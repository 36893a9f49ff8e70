// Stand-in for Minecraft's net.minecraft.client.renderer.item.ItemStackRenderState: the layers an item model produced, submitted with their transforms, written from the mod's calls.
package net.minecraft.client.renderer.item;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.special.NoDataSpecialModelRenderer;
import net.minecraft.client.resources.model.cuboid.ItemTransform;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.phys.AABB;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector3f;
import org.joml.Vector3fc;

public class ItemStackRenderState {
    ItemDisplayContext displayContext = ItemDisplayContext.NONE;
    private final List<Layer> layers = new ArrayList<>();

    public void clear() {
        layers.clear();
        displayContext = ItemDisplayContext.NONE;
    }

    public boolean isEmpty() { return layers.isEmpty(); }

    public Layer newLayer() {
        Layer layer = new Layer();
        layers.add(layer);
        return layer;
    }

    public void submit(PoseStack pose, SubmitNodeCollector collector, int light, int overlay, int outlineColor) {
        for (Layer layer : layers) layer.submit(pose, collector, light, overlay, outlineColor);
    }

    /** The box around every layer's extents, in the space the layers are submitted in (empty: a zero box). */
    public AABB getModelBoundingBox() {
        Vector3f min = new Vector3f(Float.POSITIVE_INFINITY), max = new Vector3f(Float.NEGATIVE_INFINITY);
        for (Layer layer : layers) {
            PoseStack pose = new PoseStack();
            layer.applyTransforms(pose);
            Matrix4f matrix = pose.last().pose();
            layer.extents(corner -> {
                Vector3f p = matrix.transformPosition(new Vector3f(corner));
                min.min(p);
                max.max(p);
            });
        }
        return min.x > max.x ? new AABB(0, 0, 0, 0, 0, 0) : new AABB(min.x, min.y, min.z, max.x, max.y, max.z);
    }

    public final class Layer {
        private Identifier model;
        private NoDataSpecialModelRenderer special;
        private ItemTransform transform = ItemTransform.NO_TRANSFORM;
        private Matrix4fc localTransform = new Matrix4f();

        public void setupModel(Identifier model) { this.model = model; }

        public void setupSpecialModel(NoDataSpecialModelRenderer special) { this.special = special; }

        public void setTransform(ItemTransform transform) { this.transform = transform; }

        public void setLocalTransform(Matrix4fc localTransform) { this.localTransform = localTransform; }

        private void applyTransforms(PoseStack pose) {
            transform.apply(displayContext == ItemDisplayContext.FIRST_PERSON_LEFT_HAND || displayContext == ItemDisplayContext.THIRD_PERSON_LEFT_HAND, pose);
            pose.mulPose(localTransform);
        }

        /** A special model's own extents; a plain model fills the unit block. */
        private void extents(Consumer<Vector3fc> output) {
            if (special != null) {
                special.getExtents(output);
            } else {
                for (int i = 0; i < 8; i++) output.accept(new Vector3f(i & 1, (i >> 1) & 1, (i >> 2) & 1));
            }
        }

        private void submit(PoseStack pose, SubmitNodeCollector collector, int light, int overlay, int outlineColor) {
            pose.pushPose();
            applyTransforms(pose);
            if (special != null) {
                // The foil flag is always false in this stub, whereas the game passes the layer's
                // foil setting, so no glint is ever asked for.
                special.submit(pose, collector, light, overlay, false, outlineColor);
            } else {
                // A plain layer hands the collector only its model id as text, unlike the game,
                // which submits the model's baked quads with its render settings.
                collector.submitItemModel(pose, String.valueOf(model), light);
            }
            pose.popPose();
        }
    }
}

// Stand-in for Minecraft's net.minecraft.client.renderer.SubmitNodeCollector: records what a frame submits (custom geometry with its vertices, model parts, item models), written from the mod's calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.rendertype.RenderType;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class SubmitNodeCollector {
    @FunctionalInterface
    public interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer vertices);
    }

    /** One submission: kind (geometry, model_part, item_model), a label (part name, model id), its pose and vertices; a part's own rotation. */
    public record Node(int order, String kind, String label, RenderType renderType, Matrix4f pose, List<VertexConsumer.Vertex> vertices, int light, Vector3f rotation) {
        @Override public String toString() {
            return kind + " " + label + " " + renderType + " order " + order + " at " + pose.getTranslation(new Vector3f())
                    + (rotation == null ? "" : " rotation " + rotation) + (vertices.isEmpty() ? "" : " " + vertices.size() + " vertices");
        }
    }

    private final List<Node> nodes;
    private final int order;

    public SubmitNodeCollector() {
        this(new ArrayList<>(), 0);
    }

    private SubmitNodeCollector(List<Node> nodes, int order) {
        this.nodes = nodes;
        this.order = order;
    }

    public List<Node> nodes() { return nodes; }

    /** The same collector, submitting at the given order (higher orders draw later). */
    public SubmitNodeCollector order(int order) { return new SubmitNodeCollector(nodes, order); }

    public void submitCustomGeometry(PoseStack pose, RenderType renderType, CustomGeometryRenderer renderer) {
        PoseStack.Pose at = pose.last().copy();
        VertexConsumer vertices = new VertexConsumer();
        renderer.render(at, vertices);
        nodes.add(new Node(order, "geometry", "", renderType, at.pose(), vertices.vertices, -1, null));
    }

    /** Records the part (if visible) and its children, each with its own pose. */
    public void submitModelPart(ModelPart part, PoseStack pose, RenderType renderType, int light) {
        if (!part.visible) return;
        pose.pushPose();
        part.translateAndRotate(pose);
        nodes.add(new Node(order, "model_part", part.name, renderType, new Matrix4f(pose.last().pose()), List.of(), light, new Vector3f(part.xRot, part.yRot, part.zRot)));
        for (ModelPart child : part.children) submitModelPart(child, pose, renderType, light);
        pose.popPose();
    }

    /** Records that an entity went through its renderer, labelled with its type. */
    public void submitEntity(Entity entity, PoseStack pose) {
        nodes.add(new Node(order, "entity", String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType())), null, new Matrix4f(pose.last().pose()), List.of(), -1, null));
    }

    public void submitItemModel(PoseStack pose, String model, int light) {
        nodes.add(new Node(order, "item_model", model, null, new Matrix4f(pose.last().pose()), List.of(), light, null));
    }
}

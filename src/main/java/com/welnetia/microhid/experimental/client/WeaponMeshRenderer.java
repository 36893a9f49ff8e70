/*
 * Draws one mesh by grouping its parts into a batch per material when constructed, then submitting
 * each non-empty batch with a render type chosen from the material's emissive flag. submit can add
 * a glint pass and an outline pass that reuse the same vertex arrays. emit turns each 24-float
 * triangle into a four-vertex face, reading position, texture coordinates and normal from each
 * 8-float vertex.
 */
package com.welnetia.microhid.experimental.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.special.NoDataSpecialModelRenderer;
import net.minecraft.resources.Identifier;

import org.joml.Vector3fc;

/** Submits one immutable mesh snapshot by material. Stateless, so it may be shared by instances and frames. */
@Environment(EnvType.CLIENT)
final class WeaponMeshRenderer implements NoDataSpecialModelRenderer {
    final WeaponMeshData data;
    private final Batch[] batches;

    private record Batch(RenderType renderType, RenderType outlineType, float[][] vertices, boolean emissive) {}

    WeaponMeshRenderer(WeaponMeshData data) {
        this.data = data;
        // Batches are indexed by material index; a part whose material index is outside 0 to
        // materials.length - 1 lands in no batch and is not drawn.
        this.batches = new Batch[data.materials.length];
        for (int material = 0; material < batches.length; material++) {
            // Counts first so the array has exact size, then fills it in the parts' original
            // order.
            int count = 0;
            for (WeaponMeshData.Part part : data.parts) if (part.material() == material) count++;
            float[][] arrays = new float[count][];
            int next = 0;
            for (WeaponMeshData.Part part : data.parts) if (part.material() == material) arrays[next++] = part.vertices();
            Identifier texture = data.materials[material].texture();
            boolean emissive = data.materials[material].emissive();
            // Emissive materials use the translucent emissive type and all others use cutout; the
            // outline type uses the same texture.
            batches[material] = new Batch(
                    emissive ? RenderTypes.entityTranslucentEmissive(texture, false) : RenderTypes.entityCutout(texture),
                    RenderTypes.outline(texture), arrays, emissive);
        }
    }

    @Override public void submit(PoseStack pose, SubmitNodeCollector collector, int light, int overlay,
            boolean foil, int outlineColor) {
        for (Batch batch : batches) {
            // Materials that no part uses are skipped, so they submit no geometry.
            if (batch.vertices.length == 0) continue;
            // Emissive materials are drawn at full brightness.
            SubmitNodeCollector.CustomGeometryRenderer draw = (drawPose, vertices) -> emit(batch.vertices,
                    drawPose, vertices, batch.emissive ? 15728880 : light, overlay, -1);
            // The base pass goes to order 0 and the glint reuses the same geometry at order 1.
            collector.order(0).submitCustomGeometry(pose, batch.renderType, draw);
            if (foil) collector.order(1).submitCustomGeometry(pose, RenderTypes.entityGlint(), draw);
            // The outline pass uses the scene light instead of the emissive override and the
            // outline color instead of -1, which leaves the base passes untinted.
            if (outlineColor != 0) collector.order(0).submitCustomGeometry(pose, batch.outlineType,
                    (drawPose, vertices) -> emit(batch.vertices, drawPose, vertices, light, overlay, outlineColor));
        }
    }

    public void getExtents(Consumer<Vector3fc> output) {
        for (Vector3fc corner : data.extents) output.accept(corner);
    }

    /** Emits each triangle of 8-float vertices as a quad whose last vertex repeats the third. */
    static void emit(float[][] parts, PoseStack.Pose pose, VertexConsumer output, int light, int overlay, int color) {
        // Steps 24 floats, three vertices of 8 floats each; a 48-float part yields two faces and
        // eight emitted vertices.
        for (float[] vertices : parts) for (int i = 0; i < vertices.length; i += 24) {
            vertex(vertices, i, pose, output, light, overlay, color);
            vertex(vertices, i + 8, pose, output, light, overlay, color);
            vertex(vertices, i + 16, pose, output, light, overlay, color);
            // The entity render types take four vertices per face, so the third vertex is emitted
            // twice to close each triangle.
            vertex(vertices, i + 16, pose, output, light, overlay, color);
        }
    }

    private static void vertex(float[] v, int i, PoseStack.Pose pose, VertexConsumer output,
            int light, int overlay, int color) {
        // Floats 0 to 2 are the position, 3 to 4 the texture coordinates and 5 to 7 the normal;
        // position and normal are transformed by the pose.
        output.addVertex(pose, v[i], v[i + 1], v[i + 2]).setColor(color).setUv(v[i + 3], v[i + 4])
                .setOverlay(overlay).setLight(light).setNormal(pose, v[i + 5], v[i + 6], v[i + 7]);
    }
}

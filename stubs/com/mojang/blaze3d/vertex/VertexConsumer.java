// Stand-in for com.mojang.blaze3d.vertex.VertexConsumer: records each vertex (already transformed by its pose), written from the mod's calls.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

import org.joml.Vector3f;

public class VertexConsumer {
    /** One recorded vertex; position and normal are in the space the pose mapped them to. */
    public static final class Vertex {
        public float x, y, z, u, v, normalX, normalY, normalZ, lineWidth;
        public int color = -1, overlay, light;

        @Override public String toString() {
            return String.format("(%.3f, %.3f, %.3f) #%08X", x, y, z, color);
        }
    }

    /**
     * Vertices are kept in this list so they can be read back; Minecraft's VertexConsumer is an
     * interface whose implementations write vertices out instead of keeping them.
     */
    public final List<Vertex> vertices = new ArrayList<>();

    private Vertex last() {
        if (vertices.isEmpty()) throw new IllegalStateException("No vertex added yet");
        return vertices.getLast();
    }

    public VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
        Vector3f p = pose.pose().transformPosition(x, y, z, new Vector3f());
        Vertex vertex = new Vertex();
        vertex.x = p.x;
        vertex.y = p.y;
        vertex.z = p.z;
        vertices.add(vertex);
        return this;
    }

    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        return setColor((alpha & 0xFF) << 24 | (red & 0xFF) << 16 | (green & 0xFF) << 8 | blue & 0xFF);
    }

    public VertexConsumer setColor(int argb) {
        last().color = argb;
        return this;
    }

    public VertexConsumer setUv(float u, float v) {
        last().u = u;
        last().v = v;
        return this;
    }

    public VertexConsumer setOverlay(int overlay) {
        last().overlay = overlay;
        return this;
    }

    public VertexConsumer setLight(int light) {
        last().light = light;
        return this;
    }

    public VertexConsumer setNormal(float x, float y, float z) {
        Vertex v = last();
        v.normalX = x;
        v.normalY = y;
        v.normalZ = z;
        return this;
    }

    public VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
        Vector3f n = pose.normal().transform(x, y, z, new Vector3f());
        if (n.lengthSquared() > 0) n.normalize();
        return setNormal(n.x, n.y, n.z);
    }

    public VertexConsumer setLineWidth(float width) {
        last().lineWidth = width;
        return this;
    }
}

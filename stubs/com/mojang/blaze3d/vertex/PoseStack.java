// Stand-in for com.mojang.blaze3d.vertex.PoseStack: a real stack of JOML pose and normal matrices, written from the mod's calls.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Quaternionfc;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.push(new Pose(new Matrix4f(), new Matrix3f()));
    }

    /** A position matrix and the matrix for normals (the inverse transpose of its linear part). */
    public record Pose(Matrix4f pose, Matrix3f normal) {
        public Pose copy() { return new Pose(new Matrix4f(pose), new Matrix3f(normal)); }
    }

    public void pushPose() { poses.push(last().copy()); }

    public void popPose() {
        if (poses.size() == 1) throw new IllegalStateException("Pose stack underflow");
        poses.pop();
    }

    public Pose last() { return poses.peek(); }

    public void translate(double x, double y, double z) { last().pose.translate((float) x, (float) y, (float) z); }

    public void scale(float x, float y, float z) {
        Pose p = last();
        p.pose.scale(x, y, z);
        if (x == y && y == z) {
            // A uniform scale keeps normal directions; a negative one flips them.
            if (x < 0) p.normal.scale(-1);
        } else {
            p.normal.scale(1 / x, 1 / y, 1 / z);
        }
    }

    public void mulPose(Quaternionfc rotation) {
        last().pose.rotate(rotation);
        last().normal.rotate(rotation);
    }

    public void mulPose(Matrix4fc matrix) {
        last().pose.mul(matrix);
        last().normal.mul(new Matrix3f(new Matrix4f(matrix).invert().transpose()));
    }
}

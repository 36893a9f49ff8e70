// Stand-in for Minecraft's net.minecraft.client.resources.model.cuboid.ItemTransform: one display transform (rotation in degrees, translation in blocks, scale), written from the mod's calls.
package net.minecraft.client.resources.model.cuboid;

import com.mojang.blaze3d.vertex.PoseStack;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector3fc;

public record ItemTransform(Vector3fc rotation, Vector3fc translation, Vector3fc scale) {
    public static final ItemTransform NO_TRANSFORM = new ItemTransform(new Vector3f(), new Vector3f(), new Vector3f(1, 1, 1));

    /** Translates, rotates (X, Y, Z), then scales; the left hand mirrors it across X. */
    public void apply(boolean leftHand, PoseStack pose) {
        if (this == NO_TRANSFORM) return;
        float side = leftHand ? -1 : 1;
        pose.translate(side * translation.x(), translation.y(), translation.z());
        pose.mulPose(new Quaternionf().rotationXYZ((float) Math.toRadians(rotation.x()),
                (float) Math.toRadians(side * rotation.y()), (float) Math.toRadians(side * rotation.z())));
        pose.scale(scale.x(), scale.y(), scale.z());
    }
}

// Stand-in for Minecraft's net.minecraft.client.model.geom.ModelPart: a named model part with pivot, rotation and children, written from the mod's calls.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import org.joml.Quaternionf;

public final class ModelPart {
    public final String name;
    public final List<ModelPart> children = new ArrayList<>();
    /** Pivot in model pixels (16 a block) relative to the parent; rotations in radians. */
    public float x, y, z, xRot, yRot, zRot;
    public boolean visible = true;
    private final float initialX, initialY, initialZ;

    public ModelPart(String name, float x, float y, float z) {
        this.name = name;
        this.x = initialX = x;
        this.y = initialY = y;
        this.z = initialZ = z;
    }

    public void resetPose() {
        x = initialX;
        y = initialY;
        z = initialZ;
        xRot = yRot = zRot = 0;
    }

    public void translateAndRotate(PoseStack pose) {
        pose.translate(x / 16.0F, y / 16.0F, z / 16.0F);
        if (xRot != 0 || yRot != 0 || zRot != 0) pose.mulPose(new Quaternionf().rotationZYX(zRot, yRot, xRot));
    }
}

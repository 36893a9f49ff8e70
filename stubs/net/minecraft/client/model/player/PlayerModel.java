// Stand-in for Minecraft's net.minecraft.client.model.player.PlayerModel: the player's parts posed from a render state, written from the mod's calls.
package net.minecraft.client.model.player;

import java.util.List;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.HumanoidArm;

public class PlayerModel {
    public final ModelPart head = new ModelPart("head", 0, 0, 0);
    public final ModelPart body = new ModelPart("body", 0, 0, 0);
    public final ModelPart rightArm = new ModelPart("right_arm", -5, 2, 0);
    public final ModelPart leftArm = new ModelPart("left_arm", 5, 2, 0);
    public final ModelPart rightLeg = new ModelPart("right_leg", -2, 12, 0);
    public final ModelPart leftLeg = new ModelPart("left_leg", 2, 12, 0);
    public final ModelPart rightSleeve = new ModelPart("right_sleeve", 0, 0, 0);
    public final ModelPart leftSleeve = new ModelPart("left_sleeve", 0, 0, 0);

    public PlayerModel() {
        rightArm.children.add(rightSleeve);
        leftArm.children.add(leftSleeve);
    }

    public List<ModelPart> parts() { return List.of(head, body, rightArm, leftArm, rightLeg, leftLeg); }

    /** Resets every part, turns the head to the look and raises the arm that holds an item a little. */
    public void setupAnim(AvatarRenderState state) {
        for (ModelPart part : parts()) part.resetPose();
        rightSleeve.visible = leftSleeve.visible = true;
        head.yRot = (float) Math.toRadians(state.yRot);
        head.xRot = (float) Math.toRadians(state.xRot);
        if (!state.getMainHandItemStack().isEmpty()) (state.mainArm == HumanoidArm.RIGHT ? rightArm : leftArm).xRot = -0.3F;
    }
}

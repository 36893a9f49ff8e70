/*
 * Groups six transforms, for the first-person root and arms and the third-person root and arms,
 * that an animation sets at one instant. blend mixes two such sets, and apply pushes one transform
 * onto a PoseStack.
 */
package com.welnetia.microhid.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import org.joml.Vector3f;

public record HidAnimationPose(HidDisplay.Pose root, HidDisplay.Pose rightArm, HidDisplay.Pose leftArm,
                               HidDisplay.Pose thirdPersonRoot, HidDisplay.Pose thirdRightArm, HidDisplay.Pose thirdLeftArm) {
  public static final HidDisplay.Pose ZERO = new HidDisplay.Pose(new Vector3f(), new Vector3f(), 1.0F);
  public static final HidAnimationPose IDENTITY = new HidAnimationPose(ZERO, ZERO, ZERO, ZERO, ZERO, ZERO);

  public HidAnimationPose blend(HidAnimationPose other, float weight) {
    // Weights outside 0..1 are clamped, so 0 returns this pose's values and 1 returns the other's.
    float a = Math.clamp(weight, 0.0F, 1.0F);
    return new HidAnimationPose(lerp(root, other.root, a), lerp(rightArm, other.rightArm, a), lerp(leftArm, other.leftArm, a),
        lerp(thirdPersonRoot, other.thirdPersonRoot, a), lerp(thirdRightArm, other.thirdRightArm, a), lerp(thirdLeftArm, other.thirdLeftArm, a));
  }

  private static HidDisplay.Pose lerp(HidDisplay.Pose a, HidDisplay.Pose b, float t) {
    // Each vector is copied before lerp because JOML lerp writes into its receiver; for example,
    // rotations 0 and 90 at t = 0.5 give 45.
    return new HidDisplay.Pose(new Vector3f(a.translation()).lerp(b.translation(), t), new Vector3f(a.rotation()).lerp(b.rotation(), t),
        a.scale() + (b.scale() - a.scale()) * t, new Vector3f(a.pivot()).lerp(b.pivot(), t));
  }

  /**
   * Moves by translation, then rotates X, Y, Z in degrees about pivot by stepping to the pivot and
   * back; scale is not applied here.
   */
  public static void apply(PoseStack stack, HidDisplay.Pose pose) {
    stack.translate(pose.translation().x, pose.translation().y, pose.translation().z);
    stack.translate(pose.pivot().x, pose.pivot().y, pose.pivot().z);
    stack.mulPose(Axis.XP.rotationDegrees(pose.rotation().x));
    stack.mulPose(Axis.YP.rotationDegrees(pose.rotation().y));
    stack.mulPose(Axis.ZP.rotationDegrees(pose.rotation().z));
    stack.translate(-pose.pivot().x, -pose.pivot().y, -pose.pivot().z);
  }
}

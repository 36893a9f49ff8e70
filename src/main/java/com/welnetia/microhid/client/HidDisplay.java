/*
 * Holds fixed offsets, rotations in degrees and scales for eight rendering slots, with DEFAULT as
 * the built-in values. Pose and ArmPose copy every vector they receive.
 */
package com.welnetia.microhid.client;

import org.joml.Vector3f;

public record HidDisplay(
    Pose firstPersonRoot,
    Pose firstPersonRightArm,
    Pose firstPersonLeftArm,
    Pose firstPersonItem,
    Pose thirdPersonRoot,
    ArmPose thirdPersonRightArm,
    ArmPose thirdPersonLeftArm,
    Pose thirdPersonItem
) {
  /**
   * In DEFAULT, the third-person root scale of 1.5 is the one the third-person layer uses to size
   * the item.
   */
  public static final HidDisplay DEFAULT = new HidDisplay(
      new Pose(new Vector3f(0.2F, -0.25F, -0.55F), new Vector3f(0.0F, 45.0F, 0.0F), 1.0F),
      new Pose(new Vector3f(0.0F, -0.1F, 0.05F), new Vector3f(0.0F, -10.0F, 0.0F), 1.0F),
      new Pose(new Vector3f(-0.16F, -0.13F, 0.30F), new Vector3f(0.0F, 35.0F, 0.0F), 1.0F),
      new Pose(new Vector3f(0.05F, -0.20F, 0.10F), new Vector3f(0.0F, -45.0F, 0.0F), 1.0F),
      new Pose(new Vector3f(0.0F, 1.0F, 0.35F), new Vector3f(0.0F, 0.0F, 0.0F), 1.5F),
      new ArmPose(new Vector3f(-80.0F, 0.0F, 0.0F)),
      new ArmPose(new Vector3f(-80.0F, 0.0F, 0.0F)),
      new Pose(new Vector3f(0, 0, 0.4F), new Vector3f(0, 0, 0), 1.0F)
  );

  public record Pose(Vector3f translation, Vector3f rotation, float scale, Vector3f pivot) {
    public Pose(Vector3f translation, Vector3f rotation, float scale) {
      // The short form sets pivot to the origin, so rotation happens about the pose's translated
      // position.
      this(translation, rotation, scale, new Vector3f());
    }

    public Pose {
      // Copying keeps a record from sharing a vector with its caller, so later changes to the
      // argument do not move the record.
      translation = new Vector3f(translation);
      rotation = new Vector3f(rotation);
      pivot = new Vector3f(pivot);
    }
  }

  public record ArmPose(Vector3f rotation) {
    public ArmPose {
      rotation = new Vector3f(rotation);
    }
  }
}

/*
 * Draws the first-person view of the held Micro HID: both arms and the item. Each part is placed
 * by static poses from HidDisplayManager and moved by the current animated pose from
 * HidAnimationController. render pushes one outer matrix and applies the animated root before the
 * display root. Each part then pushes and pops its own matrix, so one part's offsets never leak
 * into the next. Parts are drawn in a fixed order: right arm, item, left arm.
 */
package com.welnetia.microhid.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.welnetia.microhid.mixin.client.ItemInHandRendererInvoker;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemDisplayContext;

public final class FirstPersonHidRenderer {
	private FirstPersonHidRenderer() {}

	public static void render(LocalPlayer player, ItemInHandRenderer renderer, PoseStack poseStack,
							  SubmitNodeCollector collector, int packedLight) {
		HidDisplay display = HidDisplayManager.get();
		// The partial tick lets the animation interpolate between game ticks, so the pose moves
		// smoothly at frame rate.
		float partial = Minecraft.getInstance().getDeltaTracker().getGameTimeDeltaPartialTick(false);
		HidAnimationPose animation = HidAnimationController.pose(player, partial);
		poseStack.pushPose();
		// The animated root goes first, so it moves the whole rig inside the frame the display
		// root then sets up.
		HidAnimationPose.apply(poseStack, animation.root());
		apply(poseStack, display.firstPersonRoot());
		renderArm(player, renderer, poseStack, collector, packedLight, HumanoidArm.RIGHT, display.firstPersonRightArm(), animation.rightArm());
		renderItem(player, renderer, poseStack, collector, packedLight, display.firstPersonItem());
		renderArm(player, renderer, poseStack, collector, packedLight, HumanoidArm.LEFT, display.firstPersonLeftArm(), animation.leftArm());
		poseStack.popPose();
	}

	private static void renderArm(LocalPlayer player, ItemInHandRenderer renderer, PoseStack poseStack,
								  SubmitNodeCollector collector, int packedLight, HumanoidArm arm,
								  HidDisplay.Pose pose, HidDisplay.Pose animation) {
		poseStack.pushPose();
		// The static display pose comes before the arm's animated pose, so animation offsets are
		// measured in the arm's placed frame.
		apply(poseStack, pose);
		HidAnimationPose.apply(poseStack, animation);
		((ItemInHandRendererInvoker) renderer).invokeRenderPlayerArm(poseStack, collector, packedLight, 0.0F, 0.0F, arm);
		poseStack.popPose();
	}

	private static void renderItem(LocalPlayer player, ItemInHandRenderer renderer, PoseStack poseStack,
								   SubmitNodeCollector collector, int packedLight, HidDisplay.Pose pose) {
		poseStack.pushPose();
		apply(poseStack, pose);
		// The item display context follows the player's main arm, so left-handed players get the
		// left-hand item transforms.
		boolean rightHanded = player.getMainArm() == HumanoidArm.RIGHT;
		renderer.renderItem(player, player.getMainHandItem(),
				rightHanded ? ItemDisplayContext.FIRST_PERSON_RIGHT_HAND : ItemDisplayContext.FIRST_PERSON_LEFT_HAND,
				poseStack, collector, packedLight);
		poseStack.popPose();
	}

	/**
	 * Transforms in a fixed order: translate, then rotate about X, Y and Z in degrees, then scale
	 * evenly. The scale affects only what is drawn afterwards, so a scale of 0.5 halves the model
	 * but leaves the translation as it is.
	 */
	private static void apply(PoseStack poseStack, HidDisplay.Pose pose) {
		poseStack.translate(pose.translation().x, pose.translation().y, pose.translation().z);
		poseStack.mulPose(Axis.XP.rotationDegrees(pose.rotation().x));
		poseStack.mulPose(Axis.YP.rotationDegrees(pose.rotation().y));
		poseStack.mulPose(Axis.ZP.rotationDegrees(pose.rotation().z));
		float s = pose.scale();
		poseStack.scale(s, s, s);
	}
}

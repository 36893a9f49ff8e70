/*
 * Draws the held weapon and the player's arms in first person, posed from the player's latest
 * weapon state. Progress through the current phase comes from the remaining ticks, and each phase
 * adds its own offset and rotation on top of a base hand position. The item is always rendered as
 * a right-hand item and mirrored for left-handed players. The disruptor gets both arms and the
 * jailbird only the main arm. Every transform sits between the outer push and pop, so none of it
 * leaks to later rendering.
 */
package com.welnetia.microhid.experimental.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.welnetia.microhid.experimental.ExperimentalStatePayload;
import com.welnetia.microhid.experimental.ExperimentalWeapons;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.PlayerModelPart;
import net.minecraft.world.item.ItemDisplayContext;

public final class ExperimentalFirstPersonRenderer {
    private ExperimentalFirstPersonRenderer() {
    }

    public static void render(LocalPlayer player, ItemInHandRenderer renderer, PoseStack pose, SubmitNodeCollector collector, int light) {
        boolean gun = player.getMainHandItem().is(ExperimentalWeapons.PARTICLE_DISRUPTOR);
        ExperimentalStatePayload state = ExperimentalClient.state(player);
        float partial = Minecraft.getInstance().getDeltaTracker().getGameTimeDeltaPartialTick(false);
        float left = ExperimentalClient.remaining(player, partial);
        // Charge length is 20 ticks for the disruptor in mode 0, 50 in other modes and 40 for the
        // jailbird. Example: mode 0 with 5 ticks left gives progress 1 − 5/20 = 0.75.
        float duration = gun ? (state.mode() == 0 ? 20.0f : 50.0f) : 40.0f;
        float progress = Math.clamp(1.0f - left / duration, 0.0f, 1.0f);
        // Mirrors every horizontal offset and roll when the main arm is the left.
        int sign = player.getMainArm() == HumanoidArm.RIGHT ? 1 : -1;
        pose.pushPose();
        boolean aiming = gun && ExperimentalClient.aiming;
        // Aiming pulls the gun toward the centre (x 0.167 instead of 0.42) and turns it 8 degrees
        // inward.
        pose.translate(sign * (aiming ? 0.167f : 0.42f), aiming ? -0.34065 : (gun ? -0.34 : -0.44), gun ? -0.72 : -0.85);
        if (aiming) {
            pose.mulPose(Axis.YP.rotationDegrees(8 * sign));
        }
        switch (state.phase()) {
            case ExperimentalStatePayload.CHARGING, ExperimentalStatePayload.CHARGED -> {
                pose.translate(0.0, 0.025 * progress, 0.025 * progress);
                pose.mulPose(Axis.XP.rotationDegrees(gun ? -2.0f * progress : -28.0f * progress));
                if (!gun) pose.mulPose(Axis.ZP.rotationDegrees(-22.0f * progress * sign));
            }
            // Firing pushes the model back along a half sine over the last 10 ticks.
            case ExperimentalStatePayload.FIRING -> pose.translate(0.0, 0.0, 0.025 * Math.sin(Math.PI * Math.clamp(left / 10.0f, 0.0f, 1.0f)));
            case ExperimentalStatePayload.RECOVERING -> {
                // Recovery lasts 112 ticks for the gun and 12 for the jailbird. The sine arc is 0
                // at both ends, so the pose returns to rest; 56 of 112 ticks left gives t 0.5 and
                // the full dip.
                float t = Math.clamp(1.0f - left / (gun ? 112.0f : 12.0f), 0.0f, 1.0f);
                float arc = (float) Math.sin(Math.PI * t);
                pose.translate(0.04 * sign * arc, -0.12 * arc, 0.03 * arc);
                pose.mulPose(Axis.ZP.rotationDegrees(-12 * sign * arc));
            }
            case ExperimentalStatePayload.SWINGING -> {
                // Over a 12-tick window the swing rises to full strength halfway and settles back
                // by the end.
                float swing = (float) Math.sin(Math.PI * Math.clamp(1.0f - left / 12.0f, 0.0f, 1.0f));
                pose.translate(-0.28 * sign * swing, -0.08 * swing, -0.12 * swing);
                pose.mulPose(Axis.XP.rotationDegrees(-35.0f * swing));
                pose.mulPose(Axis.ZP.rotationDegrees(65 * sign * swing));
            }
            case ExperimentalStatePayload.DASHING -> {
                // Dashing holds one fixed pose regardless of the remaining time.
                pose.translate(-0.12 * sign, 0.12, -0.25);
                pose.mulPose(Axis.XP.rotationDegrees(-55.0f));
            }
            case ExperimentalStatePayload.INSPECTING -> {
                float t = Math.clamp(1.0f - left / (gun ? 60.0f : 40.0f), 0.0f, 1.0f);
                // Squaring the sine makes the inspection ease in and out more softly than the
                // recovery arc.
                float arc = (float) Math.pow(Math.sin(Math.PI * t), 2.0);
                pose.translate(-0.13 * sign * arc, 0.12 * arc, 0.10 * arc);
                pose.mulPose(Axis.YP.rotationDegrees(32 * sign * arc));
                pose.mulPose(Axis.ZP.rotationDegrees(-18 * sign * arc));
            }
            default -> {
            }
        }
        pose.pushPose();
        // The mirror sits in its own push so that it flips only the item and not the arms drawn
        // afterwards.
        if (sign < 0) pose.scale(-1f, 1f, 1f);
        renderer.renderItem(player, player.getMainHandItem(), ItemDisplayContext.FIRST_PERSON_RIGHT_HAND, pose, collector, light);
        pose.popPose();
        // Arms are skipped for an invisible player, but the item is still drawn.
        if (!player.isInvisible()) {
            // The off arm is added only for the gun, with a mirrored roll, to hold the front of
            // it.
            arm(player, pose, collector, light, player.getMainArm(), sign * (gun ? -0.164 : 0.042), gun ? -0.023 : -0.095, gun ? -0.035 : 0.0, -75.0f, sign * 12);
            if (gun) {
                arm(player, pose, collector, light, player.getMainArm().getOpposite(), sign * -0.088, 0.132, -0.574, -70.0f, sign * -28);
            }
        }
        pose.popPose();
    }

    /**
     * Applies the offset, then roll, then pitch, then shifts by ±0.434 and −0.703 before drawing,
     * so the hand pivots around the given point. Sleeve visibility follows the player's model-part
     * settings.
     */
    private static void arm(LocalPlayer player, PoseStack pose, SubmitNodeCollector collector, int light,
                            HumanoidArm arm, double x, double y, double z, float pitch, float roll) {
        AvatarRenderer<AbstractClientPlayer> avatar = Minecraft.getInstance().getEntityRenderDispatcher().getPlayerRenderer(player);
        boolean right = arm == HumanoidArm.RIGHT;
        pose.pushPose();
        pose.translate(x, y, z);
        pose.mulPose(Axis.ZP.rotationDegrees(roll));
        pose.mulPose(Axis.XP.rotationDegrees(pitch));
        pose.translate(right ? 0.434 : -0.434, -0.703, 0.0);
        Identifier skin = player.getSkin().body().texturePath();
        if (right) {
            avatar.renderRightHand(pose, collector, light, skin, player.isModelPartShown(PlayerModelPart.RIGHT_SLEEVE));
        } else {
            avatar.renderLeftHand(pose, collector, light, skin, player.isModelPartShown(PlayerModelPart.LEFT_SLEEVE));
        }
        pose.popPose();
    }
}

/*
 * Overrides the player model's arm rotations after vanilla animation has set them, for an
 * experimental weapon or the Micro-HID in the main hand. Experimental weapons get a fixed aiming
 * pose that follows head pitch, plus a swing or charge offset from the holder's synced state. The
 * Micro-HID gets a base pose from the display settings, with a per-player animation offset added
 * on top. Model parts hold radians, while the display and animation data are in degrees and are
 * converted here.
 */
package com.welnetia.microhid.mixin.client;

import com.welnetia.microhid.WelnetiaMicroHidMod;
import com.welnetia.microhid.client.HidAnimationController;
import com.welnetia.microhid.client.HidAnimationPose;
import com.welnetia.microhid.client.HidDisplay;
import com.welnetia.microhid.client.HidDisplayManager;
import com.welnetia.microhid.experimental.ExperimentalStatePayload;
import com.welnetia.microhid.experimental.ExperimentalWeapons;
import com.welnetia.microhid.experimental.client.ExperimentalClient;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PlayerModel.class)
public class PlayerModelMixin {
    /**
     * Injecting at TAIL lets these values replace vanilla's arm pose instead of being overwritten
     * by it.
     */
    @Inject(method = "setupAnim(Lnet/minecraft/client/renderer/entity/state/AvatarRenderState;)V", at = @At("TAIL"))
    private void welnetia$poseArmsForHid(AvatarRenderState state, CallbackInfo ci) {
        ItemStack main = state.getMainHandItemStack();

        if (ExperimentalWeapons.isWeapon(main)) {
            PlayerModel self = (PlayerModel)(Object)this;
            boolean rightDom = state.mainArm == HumanoidArm.RIGHT;
            ModelPart dominant = rightDom ? self.rightArm : self.leftArm;
            ModelPart support = rightDom ? self.leftArm : self.rightArm;
            // Head pitch is added to -80 degrees, so looking down 20 degrees gives -60 degrees,
            // about -1.05 radians.
            dominant.xRot = (float) Math.toRadians(-80.0F + state.xRot);
            // The yaw sign is mirrored by side, so left- and right-handed players get symmetric
            // poses.
            dominant.yRot = (rightDom ? -1 : 1) * 0.12F;
            dominant.zRot = 0.0F;

            // Only the particle disruptor raises the support arm as well; other experimental
            // weapons leave it in vanilla's pose.
            if (main.is(ExperimentalWeapons.PARTICLE_DISRUPTOR)) {
                support.xRot = (float) Math.toRadians(-85.0F + state.xRot);
                support.yRot = (rightDom ? 1 : -1) * 0.45F;
                support.zRot = 0.0F;
            }

            Minecraft client = Minecraft.getInstance();

            // The render state carries only an entity id, so the entity is looked up in the client
            // level to read its synced weapon state.
            if (client.level != null && client.level.getEntity(state.id) instanceof Player target) {
                ExperimentalStatePayload animation = ExperimentalClient.state(target);
                float remaining = ExperimentalClient.remaining(target, client.getDeltaTracker().getGameTimeDeltaPartialTick(false));

                if (animation.phase() == ExperimentalStatePayload.SWINGING) {
                    // The swing spans 12 ticks: with 6 remaining, progress is 0.5 and sin(pi*0.5)
                    // lifts the arm a full radian, easing back to 0 at both ends.
                    dominant.xRot -= (float) Math.sin(Math.PI * Math.clamp(1.0F - remaining / 12.0F, 0.0F, 1.0F));
                } else if (animation.kind() == 1 && animation.phase() == ExperimentalStatePayload.CHARGING) {
                    // For kind 1 the charge raises the arm linearly up to 0.6 radians over 40
                    // ticks; with 10 remaining the lift is 0.6 * 0.75 = 0.45.
                    dominant.xRot -= 0.6F * Math.clamp(1.0F - remaining / 40.0F, 0.0F, 1.0F);
                }
            }

            // Returning here keeps the Micro-HID pose from also being applied.
            return;
        }

        if (!main.is(WelnetiaMicroHidMod.MICRO_HID)) {
            return;
        }

        // The base pose replaces vanilla's rotation outright, converted from degrees by set.
        HidDisplay display = HidDisplayManager.get();
        PlayerModel self = (PlayerModel)(Object)this;

        set(self.rightArm, display.thirdPersonRightArm().rotation());
        set(self.leftArm, display.thirdPersonLeftArm().rotation());

        Minecraft client = Minecraft.getInstance();
        if (client.level != null && client.level.getEntity(state.id) instanceof Player target) {
            // The offset is added after the base pose, so the arm shows base plus offset; without
            // a level or a matching player only the base pose shows.
            HidAnimationPose animation = HidAnimationController.pose(target, client.getDeltaTracker().getGameTimeDeltaPartialTick(false));

            add(self.rightArm, animation.thirdRightArm().rotation());
            add(self.leftArm, animation.thirdLeftArm().rotation());
        }
    }

    /**
     * Overwrites all three axes, discarding any earlier rotation.
     */
    private static void set(ModelPart part, Vector3f rotDeg) {
        part.xRot = (float) Math.toRadians(rotDeg.x);
        part.yRot = (float) Math.toRadians(rotDeg.y);
        part.zRot = (float) Math.toRadians(rotDeg.z);
    }

    /**
     * Adds to the current rotation, so it must run after set to layer an offset on the base pose.
     */
    private static void add(ModelPart part, Vector3f rot) {
        part.xRot += (float) Math.toRadians(rot.x);
        part.yRot += (float) Math.toRadians(rot.y);
        part.zRot += (float) Math.toRadians(rot.z);
    }
}

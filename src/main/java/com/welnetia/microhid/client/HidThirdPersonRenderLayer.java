/*
 * Keeps the held item pointed along the player's view direction rather than following the arm.
 * Each submit builds the transform in this order: the display's third-person root offset, the view
 * yaw relative to the body, the view pitch, the root rotation, the current animation's
 * third-person root pose, and the item offset. It then submits the item model inside a pushed
 * pose.
 */
package com.welnetia.microhid.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.welnetia.microhid.WelnetiaMicroHidMod;
import com.welnetia.microhid.mixin.client.LivingEntityRendererAccessor;

import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Renders the Micro-HID in the player's main hand when observed third-person.
 */
public class HidThirdPersonRenderLayer extends RenderLayer<AvatarRenderState, PlayerModel> {

    /**
     * Kept with its concrete type so that its item model resolver can be reached through the
     * accessor mixin.
     */
    private final AvatarRenderer<?> renderer;

    public HidThirdPersonRenderLayer(AvatarRenderer<?> renderer) {
        super(renderer);
        this.renderer = renderer;
    }

    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int packedLight,
                       AvatarRenderState state, float yRot, float xRot) {
        ItemStack stack = state.getMainHandItemStack();
        if (!stack.is(WelnetiaMicroHidMod.MICRO_HID)) return;

        AbstractClientPlayer player = findPlayer(state);
        // The render state carries only an entity id; if no client player has that id, nothing is
        // drawn.
        if (player == null) return;

        var display = HidDisplayManager.get();
        float tickDelta = net.minecraft.client.Minecraft.getInstance().getDeltaTracker().getGameTimeDeltaPartialTick(false);
        Vec3 look = player.getViewVector(tickDelta);
        // Yaw and pitch come from the interpolated look vector: looking along +Z gives yaw 0, and
        // looking 45 degrees up gives pitch 45.
        float aimYaw = (float) Math.toDegrees(Math.atan2(look.x, look.z));
        float aimPitch = (float) Math.toDegrees(Math.atan2(look.y, Math.sqrt(look.x * look.x + look.z * look.z)));
        poseStack.pushPose();
        var root = display.thirdPersonRoot();
        poseStack.translate(root.translation().x, root.translation().y, root.translation().z);
        // Only the difference between the aim yaw and the rendered body yaw is applied, so the
        // item follows the view as the body turns. The body is drawn turned by 180 minus its yaw
        // and mirrored, so the aim yaw counts the other way here.
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - aimYaw - state.bodyRot));
        poseStack.mulPose(Axis.XP.rotationDegrees(aimPitch));
        poseStack.mulPose(Axis.XP.rotationDegrees(root.rotation().x));
        poseStack.mulPose(Axis.YP.rotationDegrees(root.rotation().y));
        poseStack.mulPose(Axis.ZP.rotationDegrees(root.rotation().z));
        // The animation's third-person root pose comes after the static root transform, so its
        // offsets act in the frame that is already aimed.
        HidAnimationPose.apply(poseStack, HidAnimationController.pose(player, tickDelta).thirdPersonRoot());

        var itemPose = display.thirdPersonItem();
        poseStack.translate(itemPose.translation().x, itemPose.translation().y, itemPose.translation().z);
        poseStack.mulPose(Axis.XP.rotationDegrees(itemPose.rotation().x));
        poseStack.mulPose(Axis.YP.rotationDegrees(itemPose.rotation().y));
        poseStack.mulPose(Axis.ZP.rotationDegrees(itemPose.rotation().z));
        // The root's scale, not the item pose's, sizes the model, and it is applied last so that
        // it does not scale the offsets before it.
        poseStack.scale(root.scale(), root.scale(), root.scale());

        var resolver = ((LivingEntityRendererAccessor) renderer).getItemModelResolver();
        var renderState = new net.minecraft.client.renderer.item.ItemStackRenderState();
        resolver.updateForTopItem(renderState, stack, ItemDisplayContext.FIXED, player.level(), player, 0);
        renderState.submit(poseStack, collector, packedLight, net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY, 0);
        // Popping restores the stack for the layers drawn after this one.
        poseStack.popPose();
    }

    private static AbstractClientPlayer findPlayer(AvatarRenderState state) {
        Entity entity = net.minecraft.client.Minecraft.getInstance().level.getEntity(state.id);
        return entity instanceof AbstractClientPlayer p ? p : null;
    }
}

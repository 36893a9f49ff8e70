// Stand-in for Minecraft's net.minecraft.client.renderer.ItemInHandRenderer: places the first-person arms and held items, written from the mod's calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.PlayerModelPart;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class ItemInHandRenderer {
    private final Minecraft minecraft;
    private final EntityRenderDispatcher entityRenderDispatcher;
    private final ItemModelResolver itemModelResolver;

    public ItemInHandRenderer(Minecraft minecraft, EntityRenderDispatcher entityRenderDispatcher, ItemModelResolver itemModelResolver) {
        this.minecraft = minecraft;
        this.entityRenderDispatcher = entityRenderDispatcher;
        this.itemModelResolver = itemModelResolver;
    }

    public void renderItem(LivingEntity entity, ItemStack stack, ItemDisplayContext context, PoseStack pose, SubmitNodeCollector collector, int light) {
        if (stack.isEmpty()) return;
        ItemStackRenderState state = new ItemStackRenderState();
        itemModelResolver.updateForTopItem(state, stack, context, entity.level(), entity, entity.getId());
        state.submit(pose, collector, light, OverlayTexture.NO_OVERLAY, 0);
    }

    /** Both hands of the local player, main hand first. */
    public void renderHandsWithItems(float partialTick, PoseStack pose, SubmitNodeCollector collector, LocalPlayer player, int light) {
        for (InteractionHand hand : InteractionHand.values()) {
            renderArmWithItem(player, partialTick, player.getXRot(), hand, 0.0F, player.getItemInHand(hand), 0.0F, pose, collector, light);
        }
    }

    /** An empty main hand shows the bare arm; a held item is placed on its arm's side. */
    private void renderArmWithItem(AbstractClientPlayer player, float partialTick, float pitch, InteractionHand hand, float swingProgress,
            ItemStack stack, float equippedProgress, PoseStack pose, SubmitNodeCollector collector, int light) {
        boolean mainHand = hand == InteractionHand.MAIN_HAND;
        HumanoidArm arm = mainHand ? player.getMainArm() : player.getMainArm().getOpposite();
        if (stack.isEmpty()) {
            if (mainHand && !player.isInvisible()) renderPlayerArm(pose, collector, light, equippedProgress, swingProgress, arm);
            return;
        }
        boolean right = arm == HumanoidArm.RIGHT;
        pose.pushPose();
        // Lowered while being equipped (progress 1 = fully down).
        pose.translate((right ? 1 : -1) * 0.56F, -0.52F - 0.6F * equippedProgress, -0.72F);
        renderItem(player, stack, right ? ItemDisplayContext.FIRST_PERSON_RIGHT_HAND : ItemDisplayContext.FIRST_PERSON_LEFT_HAND, pose, collector, light);
        pose.popPose();
    }

    private void renderPlayerArm(PoseStack pose, SubmitNodeCollector collector, int light, float equippedProgress, float swingProgress, HumanoidArm arm) {
        boolean right = arm == HumanoidArm.RIGHT;
        float side = right ? 1 : -1;
        AbstractClientPlayer player = minecraft.player;
        pose.pushPose();
        // This single offset and one z-rotation are far simpler than the game's arm placement,
        // which chains several rotations and translations driven by the swing progress.
        pose.translate(side * 0.5F, -0.5F - 0.6F * equippedProgress, -0.7F);
        pose.mulPose(Axis.ZP.rotationDegrees(side * 40.0F * swingProgress));
        AvatarRenderer<AbstractClientPlayer> renderer = entityRenderDispatcher.getPlayerRenderer(player);
        var skin = player.getSkin().body().texturePath();
        if (right) {
            renderer.renderRightHand(pose, collector, light, skin, player.isModelPartShown(PlayerModelPart.RIGHT_SLEEVE));
        } else {
            renderer.renderLeftHand(pose, collector, light, skin, player.isModelPartShown(PlayerModelPart.LEFT_SLEEVE));
        }
        pose.popPose();
    }
}

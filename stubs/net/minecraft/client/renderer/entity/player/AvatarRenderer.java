// Stand-in for Minecraft's net.minecraft.client.renderer.entity.player.AvatarRenderer: draws a player's model, layers and first-person hands, written from the mod's calls.
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;

public class AvatarRenderer<T extends AbstractClientPlayer> extends LivingEntityRenderer<T, AvatarRenderState, PlayerModel> {
    public AvatarRenderer(ItemModelResolver itemModelResolver) {
        super(itemModelResolver, new PlayerModel());
    }

    @Override public AvatarRenderState createRenderState() { return new AvatarRenderState(); }

    @Override public void extractRenderState(T player, AvatarRenderState state, float partialTick) {
        super.extractRenderState(player, state, partialTick);
        state.mainArm = player.getMainArm();
        state.mainHandItem = player.getMainHandItem();
        state.skin = player.getSkin().body().texturePath();
    }

    @Override protected void submitModel(AvatarRenderState state, PoseStack pose, SubmitNodeCollector collector) {
        model.setupAnim(state);
        for (ModelPart part : model.parts()) collector.submitModelPart(part, pose, RenderTypes.entityCutout(state.skin), state.lightCoords);
    }

    public void renderRightHand(PoseStack pose, SubmitNodeCollector collector, int light, Identifier skin, boolean sleeve) {
        renderHand(pose, collector, light, skin, model.rightArm, model.rightSleeve, sleeve);
    }

    public void renderLeftHand(PoseStack pose, SubmitNodeCollector collector, int light, Identifier skin, boolean sleeve) {
        renderHand(pose, collector, light, skin, model.leftArm, model.leftSleeve, sleeve);
    }

    /** The arm alone, unposed, with its sleeve when shown. */
    private void renderHand(PoseStack pose, SubmitNodeCollector collector, int light, Identifier skin, ModelPart arm, ModelPart sleeve, boolean showSleeve) {
        // The game also forces the arm visible before drawing it, but this stub does not, so an
        // arm whose visible flag is false submits nothing here.
        arm.resetPose();
        sleeve.visible = showSleeve;
        collector.submitModelPart(arm, pose, RenderTypes.entityCutout(skin), light);
    }
}

// Stand-in for Minecraft's net.minecraft.client.renderer.GameRenderer: submits the level part of a frame (block entities, other players) and the first-person hands, written from the mod's calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.Vec3;

public class GameRenderer {
    /** The stand-in level has no light engine: everything is lit fully (sky 15, block 15). */
    public static final int FULL_BRIGHT = 0xF000F0;
    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();
    public final ItemInHandRenderer itemInHandRenderer;
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?, ?>> blockEntityRenderers = new HashMap<>();

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.itemInHandRenderer = new ItemInHandRenderer(minecraft, minecraft.getEntityRenderDispatcher(), minecraft.getItemModelResolver());
    }

    public Camera mainCamera() { return mainCamera; }

    /** Puts the camera at the local player's eyes, then submits block entities and the other players, camera-relative. */
    public void renderLevel(float partialTick, PoseStack pose, SubmitNodeCollector collector) {
        // Submits only block entities, other players and other entities, with the camera fixed at
        // the local player's eyes; Minecraft also draws terrain, sky and particles.
        if (minecraft.level == null || minecraft.player == null) return;
        Vec3 camera = minecraft.player.getEyePosition(partialTick);
        mainCamera.setPosition(camera);
        CameraRenderState cameraState = new CameraRenderState();
        cameraState.pos = camera;
        for (BlockEntity blockEntity : minecraft.level.blockEntities()) {
            BlockEntityRenderer<?, ?> renderer = blockEntityRenderers.computeIfAbsent(blockEntity.getType(),
                    type -> BlockEntityRenderers.create(type, new BlockEntityRendererProvider.Context(minecraft.getItemModelResolver())));
            if (renderer != null) submitBlockEntity(renderer, blockEntity, partialTick, pose, collector, cameraState);
        }
        for (AbstractClientPlayer player : minecraft.level.players()) {
            // The local player is never drawn in the level here, as in first person; Minecraft
            // draws it in third-person views.
            if (player == minecraft.player) continue;
            AvatarRenderer<AbstractClientPlayer> renderer = minecraft.getEntityRenderDispatcher().getPlayerRenderer(player);
            AvatarRenderState state = renderer.createRenderState();
            renderer.extractRenderState(player, state, partialTick);
            renderer.submit(state, pose, collector, cameraState);
        }
        // Every non-player entity is submitted with no frustum or distance check, unlike
        // Minecraft, which skips those its dispatcher rejects.
        for (Entity entity : minecraft.level.getAllEntities()) {
            if (!(entity instanceof Player)) submitEntity(minecraft.getEntityRenderDispatcher().getRenderer(entity), entity, partialTick, pose, collector, cameraState);
        }
    }

    /** Each other entity goes through its type's renderer; the frame records which were rendered. */
    @SuppressWarnings("unchecked")
    private <T extends Entity, S extends EntityRenderState> void submitEntity(EntityRenderer<?, ?> raw, Entity entity, float partialTick,
            PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        EntityRenderer<T, S> renderer = (EntityRenderer<T, S>) raw;
        S state = renderer.createRenderState();
        renderer.extractRenderState((T) entity, state, partialTick);
        collector.submitEntity(entity, pose);
        renderer.submit(state, pose, collector, camera);
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity, S extends BlockEntityRenderState> void submitBlockEntity(BlockEntityRenderer<?, ?> raw, BlockEntity blockEntity,
            float partialTick, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        BlockEntityRenderer<T, S> renderer = (BlockEntityRenderer<T, S>) raw;
        BlockPos pos = blockEntity.getBlockPos();
        double dx = pos.getX() + 0.5 - camera.pos.x, dy = pos.getY() + 0.5 - camera.pos.y, dz = pos.getZ() + 0.5 - camera.pos.z;
        if (dx * dx + dy * dy + dz * dz > (double) renderer.getViewDistance() * renderer.getViewDistance()) return;
        S state = renderer.createRenderState();
        renderer.extractRenderState((T) blockEntity, state, partialTick, camera.pos, null);
        pose.pushPose();
        pose.translate(pos.getX() - camera.pos.x, pos.getY() - camera.pos.y, pos.getZ() - camera.pos.z);
        renderer.submit(state, pose, collector, camera);
        pose.popPose();
    }

    /** Submits the local player's hands and held items in view space. */
    public void renderHands(float partialTick, PoseStack pose, SubmitNodeCollector collector) {
        // Only a missing player stops this; Minecraft also skips the hands outside first person,
        // with the GUI hidden, or while sleeping.
        if (minecraft.player != null) itemInHandRenderer.renderHandsWithItems(partialTick, pose, collector, minecraft.player, FULL_BRIGHT);
    }
}

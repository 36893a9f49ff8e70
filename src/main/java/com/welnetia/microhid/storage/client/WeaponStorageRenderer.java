/*
 * Draws weapon storage block entities in two stages. extractRenderState copies what is needed from
 * the block entity into a State, and submit draws from that State alone. A pedestal draws its
 * pedestal mesh, plus a mounted MICRO_HID mesh while it holds one. An open, non-empty locker draws
 * the stored item's model, turned so its longest axis stands upright and scaled to fit inside the
 * locker. Everything is rotated about the block's center to match the block's horizontal facing.
 */
package com.welnetia.microhid.storage.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.welnetia.microhid.WelnetiaMicroHidMod;
import com.welnetia.microhid.experimental.client.WeaponMeshModel;
import com.welnetia.microhid.storage.WeaponStorageBlockEntity;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.special.NoDataSpecialModelRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class WeaponStorageRenderer implements BlockEntityRenderer<WeaponStorageBlockEntity, WeaponStorageRenderer.State> {
    private static final Identifier PEDESTAL = mesh("hid_pedestal");
    private static final Identifier MOUNTED_HID = mesh("micro_hid_mounted");
    private final ItemModelResolver items;

    /**
     * For example, "hid_pedestal" becomes "models/item/hid_pedestal_mesh.json" in the
     * welnetia_microhid namespace.
     */
    private static Identifier mesh(String name) { return Identifier.fromNamespaceAndPath("welnetia_microhid", "models/item/" + name + "_mesh.json"); }
    public WeaponStorageRenderer(BlockEntityRendererProvider.Context context) { this.items = context.itemModelResolver(); }
    @Override public State createRenderState() { return new State(); }

    /**
     * The stack state, rotation and center objects are reused and overwritten on each extraction
     * rather than reallocated.
     */
    public static final class State extends BlockEntityRenderState {
        boolean pedestal;
        float facing;
        NoDataSpecialModelRenderer baseMesh;
        NoDataSpecialModelRenderer mountedMesh;
        final ItemStackRenderState contents = new ItemStackRenderState();
        final Quaternionf contentRotation = new Quaternionf();
        final Vector3f contentCenter = new Vector3f();
        float contentScale;
    }

    @Override
    public void extractRenderState(WeaponStorageBlockEntity storage, State state, float partialTick, Vec3 camera, ModelFeatureRenderer.CrumblingOverlay crumbling) {
        BlockEntityRenderer.super.extractRenderState(storage, state, partialTick, camera, crumbling);
        state.pedestal = storage.isPedestal();
        Direction facing = storage.getBlockState().getValue(BlockStateProperties.HORIZONTAL_FACING);
        // Converts the facing into a yaw: a north-facing block gets 0 degrees and a south-facing
        // one gets 180.
        state.facing = 180F - facing.toYRot();
        state.baseMesh = state.pedestal ? WeaponMeshModel.renderer(PEDESTAL) : null;
        ItemStack stack = storage.getItem(0);
        // Set to null unless the pedestal holds MICRO_HID, so submit skips it.
        state.mountedMesh = state.pedestal && stack.is(WelnetiaMicroHidMod.MICRO_HID) ? WeaponMeshModel.renderer(MOUNTED_HID) : null;
        // Cleared on every extraction, so a closed or emptied locker does not keep drawing the
        // previous item.
        state.contents.clear();
        if (!state.pedestal && storage.getBlockState().getValue(BlockStateProperties.OPEN) && !stack.isEmpty()) {
            this.items.updateForTopItem(state.contents, stack, ItemDisplayContext.FIXED, storage.getLevel(), null, 0);
            AABB bounds = state.contents.getModelBoundingBox();
            float x = (float) bounds.getXsize();
            float y = (float) bounds.getYsize();
            float z = (float) bounds.getZsize();
            // Turn the model so its longest axis stands upright, then fit it into the locker.
            state.contentRotation.identity();
            // Worked example: bounds of x=1.2, y=0.3 and z=0.1 give x as the longest axis, so the
            // model turns 90° about Z and the sizes swap to x=0.3, y=1.2, z=0.1, describing the
            // turned model.
            if (x > y && x > z) { state.contentRotation.rotationZ((float) Math.PI / 2F); float swap = x; x = y; y = swap; }
            else if (z > y) { state.contentRotation.rotationX((float) Math.PI / 2F); float swap = z; z = y; y = swap; }
            // This is the center of the unturned bounds. submit applies its negative last, so the
            // center is moved to the origin before any scaling or rotation.
            state.contentCenter.set((float) ((bounds.minX + bounds.maxX) / 2D), (float) ((bounds.minY + bounds.maxY) / 2D), (float) ((bounds.minZ + bounds.maxZ) / 2D));
            // Fits the model into a box 0.62 wide, 1.55 tall and 0.42 deep, with the scale capped
            // at 1.5. The 0.001 floor keeps flat axes from dividing by zero. For x=0.3, y=1.2 and
            // z=0.1, the result is min(1.5, 2.07, 1.29, 4.2) = 1.29.
            state.contentScale = Math.min(1.5F, Math.min(0.62F / Math.max(x, 0.001F), Math.min(1.55F / Math.max(y, 0.001F), 0.42F / Math.max(z, 0.001F))));
        }
    }

    @Override
    public void submit(State state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        pose.pushPose();
        // Rotating about the block's center point (0.5, 0, 0.5) keeps the turned drawing inside
        // its own block column.
        pose.translate(0.5, 0.0, 0.5);
        pose.mulPose(Axis.YP.rotationDegrees(state.facing));
        pose.translate(-0.5, 0.0, -0.5);
        if (state.baseMesh != null) state.baseMesh.submit(pose, collector, state.lightCoords, OverlayTexture.NO_OVERLAY, false, 0);
        if (state.mountedMesh != null) state.mountedMesh.submit(pose, collector, state.lightCoords, OverlayTexture.NO_OVERLAY, false, 0);
        if (!state.contents.isEmpty()) {
            pose.pushPose();
            // The model's center lands here, slightly off center in depth. A model fitted to a
            // height of 1.55 reaches from about 0.2 up to about 1.76, which is into the block
            // above.
            pose.translate(0.5, 0.98, 0.53);
            pose.mulPose(state.contentRotation);
            pose.scale(state.contentScale, state.contentScale, state.contentScale);
            pose.translate(-state.contentCenter.x, -state.contentCenter.y, -state.contentCenter.z);
            state.contents.submit(pose, collector, state.lightCoords, OverlayTexture.NO_OVERLAY, 0);
            pose.popPose();
        }
        pose.popPose();
    }

    /**
     * Keeps the renderer drawing when the block's own position is out of view, since the contents
     * can extend above it.
     */
    @Override public boolean shouldRenderOffScreen() { return true; }
    /**
     * Stops drawing beyond a distance of 64 blocks.
     */
    @Override public int getViewDistance() { return 64; }
}

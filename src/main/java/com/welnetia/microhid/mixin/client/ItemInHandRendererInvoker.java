/*
 * Mixin interface grafted onto the held-item renderer; casting that renderer to this type lets mod
 * code call its arm-drawing routine directly.
 */
package com.welnetia.microhid.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.entity.HumanoidArm;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Exposes the private {@link ItemInHandRenderer#renderPlayerArm}.
 */
@Mixin(ItemInHandRenderer.class)
public interface ItemInHandRendererInvoker {

    /**
     * Mixin generates the body, so the name must match the target method and the parameters must
     * match its signature in type and order.
     */
    @Invoker("renderPlayerArm")
    void invokeRenderPlayerArm(
            PoseStack pose, SubmitNodeCollector nodes, int lightCoords,
            float equippedProgress, float swingProgress, HumanoidArm arm);
}

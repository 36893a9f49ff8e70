/*
 * Mixin interface on the living-entity renderer; casting a renderer to it lets mod code attach
 * extra render layers and reuse the renderer's item model resolver.
 */
package com.welnetia.microhid.mixin.client;

import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.item.ItemModelResolver;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Exposes {@link LivingEntityRenderer}'s {@code addLayer} and its {@code itemModelResolver}
 * field.
 */
@Mixin(LivingEntityRenderer.class)
public interface LivingEntityRendererAccessor {

    /**
     * Returns whatever the target addLayer returns.
     */
    @Invoker("addLayer")
    boolean invokeAddLayer(RenderLayer<?, ?> layer);

    /**
     * Generated getter that reads the renderer's own field.
     */
    @Accessor("itemModelResolver")
    ItemModelResolver getItemModelResolver();
}

/*
 * Takes over first-person drawing of the local player's main hand before vanilla starts. A
 * main-hand stack that is the Micro-HID goes to FirstPersonHidRenderer, and any other stack
 * ExperimentalWeapons accepts goes to ExperimentalFirstPersonRenderer. Both receive the live
 * ItemInHandRenderer, the pose stack, the node collector and the light value, and the vanilla call
 * is then cancelled. Off-hand calls, other players' arms and all other items return without change
 * and are drawn by vanilla.
 */
package com.welnetia.microhid.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.welnetia.microhid.WelnetiaMicroHidMod;
import com.welnetia.microhid.client.FirstPersonHidRenderer;
import com.welnetia.microhid.experimental.ExperimentalWeapons;
import com.welnetia.microhid.experimental.client.ExperimentalFirstPersonRenderer;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ItemInHandRenderer.class)
public class ItemInHandRendererMixin {
    /**
     * The main hand holding the Micro-HID or an experimental weapon is drawn by the mod's own
     * first-person renderer instead of vanilla's; every other hand and item renders as before.
     */
    @Inject(method = "renderArmWithItem(Lnet/minecraft/client/player/AbstractClientPlayer;FFLnet/minecraft/world/InteractionHand;FLnet/minecraft/world/item/ItemStack;FLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/SubmitNodeCollector;I)V",
            at = @At("HEAD"), cancellable = true)
    private void welnetia$renderWeaponHand(AbstractClientPlayer player, float partialTick, float pitch, InteractionHand hand,
            float swingProgress, ItemStack stack, float equippedProgress, PoseStack pose, SubmitNodeCollector collector,
            int light, CallbackInfo ci) {
        // Off-hand calls and any player that is not the LocalPlayer leave early, so only the
        // player's own main hand is replaced; the pattern variable local is what the custom
        // renderers receive.
        if (hand != InteractionHand.MAIN_HAND || !(player instanceof LocalPlayer local)) {
            return;
        }
        // The mixin class is not statically an ItemInHandRenderer, so the cast goes through
        // Object; at runtime this is the vanilla renderer the custom code draws with.
        ItemInHandRenderer self = (ItemInHandRenderer) (Object) this;
        // The Micro-HID is tested first, so a stack matching both checks is drawn by the HID
        // renderer.
        if (stack.is(WelnetiaMicroHidMod.MICRO_HID)) {
            FirstPersonHidRenderer.render(local, self, pose, collector, light);
            // Cancelling at HEAD skips the whole vanilla body, so the item is not drawn a second
            // time over the custom model.
            ci.cancel();
        } else if (ExperimentalWeapons.isWeapon(stack)) {
            ExperimentalFirstPersonRenderer.render(local, self, pose, collector, light);
            ci.cancel();
        }
    }
}

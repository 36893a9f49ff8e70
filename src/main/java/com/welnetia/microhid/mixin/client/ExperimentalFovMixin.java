/*
 * Hooks the return of the player's field-of-view modifier and narrows it whenever a static aiming
 * flag is set.
 */
package com.welnetia.microhid.mixin.client;

import com.welnetia.microhid.experimental.client.ExperimentalClient;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Reduz o campo de visão do jogador local enquanto mira com uma arma experimental. */
@Mixin(AbstractClientPlayer.class)
public class ExperimentalFovMixin {
    /**
     * Running at RETURN means the vanilla result is already computed and only needs scaling.
     */
    @Inject(method = "getFieldOfViewModifier(ZF)F", at = @At("RETURN"), cancellable = true)
    private void welnetia$experimentalScope(boolean firstPerson, float fovEffectScale,
            CallbackInfoReturnable<Float> cir) {
        // Other player entities also run this method, so the identity check keeps the zoom on the
        // local player.
        if ((Object) this == Minecraft.getInstance().player && ExperimentalClient.aiming) {
            // Multiplying keeps earlier modifiers in proportion: a result of 1.1 becomes 0.44.
            cir.setReturnValue(cir.getReturnValue() * 0.4F);
        }
    }
}

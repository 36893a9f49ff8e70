/*
 * Blocks vanilla input actions on the client while the main hand holds one of the mod's weapons.
 * Each hook reads the local player at the head of its method and cancels before any vanilla logic
 * runs. A null player leaves vanilla behaviour untouched.
 */
package com.welnetia.microhid.mixin.client;

import com.welnetia.microhid.WelnetiaMicroHidMod;
import com.welnetia.microhid.experimental.ExperimentalWeapons;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Minecraft.class)
public class MinecraftMixin {
    @Inject(method = "pickBlockOrEntity()V", at = @At("HEAD"), cancellable = true)
    private void welnetia$experimentalModeButton(CallbackInfo ci) {
        // Only the particle disruptor suppresses pick-block; the Micro-HID and other experimental
        // weapons keep it.
        LocalPlayer player = ((Minecraft)(Object)this).player; if (player != null && player.getMainHandItem().is(ExperimentalWeapons.PARTICLE_DISRUPTOR)) ci.cancel();
    }

    @Inject(method = "startAttack()Z", at = @At("HEAD"), cancellable = true)
    private void welnetia$cancelAttackWhenHoldingHid(CallbackInfoReturnable<Boolean> cir) {
        LocalPlayer player = ((Minecraft) (Object) this).player;

        if (player != null && (player.getMainHandItem().is(WelnetiaMicroHidMod.MICRO_HID) || ExperimentalWeapons.isWeapon(player.getMainHandItem()))) {
            // Supplies false as the method's result and skips the vanilla attack body.
            cir.setReturnValue(false);
        }
    }

    @Inject(method = "continueAttack(Z)V", at = @At("HEAD"), cancellable = true)
    private void welnetia$cancelContinueAttackWhenHoldingHid(boolean leftClick, CallbackInfo ci) {
        // Calls with leftClick false go to vanilla unchanged, so only a held left-click is
        // blocked.
        if (!leftClick) {
            return;
        }

        LocalPlayer player = ((Minecraft) (Object) this).player;

        if (player != null && (player.getMainHandItem().is(WelnetiaMicroHidMod.MICRO_HID) || ExperimentalWeapons.isWeapon(player.getMainHandItem()))) {
            ci.cancel();
        }
    }

    @Inject(method = "startUseItem()V", at = @At("HEAD"), cancellable = true)
    private void welnetia$cancelUseItemWhenHoldingHid(CallbackInfo ci) {
        LocalPlayer player = ((Minecraft) (Object) this).player;

        if (player != null && (player.getMainHandItem().is(WelnetiaMicroHidMod.MICRO_HID) || ExperimentalWeapons.isWeapon(player.getMainHandItem()))) {
            // The check looks only at the main hand, yet cancelling skips the whole method, so an
            // off-hand item is not used either.
            ci.cancel();
        }
    }
}

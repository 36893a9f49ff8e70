package com.welnetia.microhid.mixin.client;

import com.welnetia.microhid.experimental.client.ExperimentalClient;

import net.minecraft.client.MouseHandler;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MouseHandler.class)
public class MouseHandlerMixin {
    /**
     * Every press is reported as it happens, so a click shorter than a tick still reaches the
     * server with the next input.
     */
    @Inject(method = "onButton(II)V", at = @At("HEAD"))
    private void welnetia$catchPress(int button, int action, CallbackInfo ci) {
        if (action == GLFW.GLFW_PRESS) {
            ExperimentalClient.mousePressed(button);
        }
    }
}

// Stand-in for Minecraft's net.minecraft.client.renderer.texture.OverlayTexture: the overlay value meaning no hurt or flash tint, written from the mod's calls.
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    public static final int NO_OVERLAY = 0;
}

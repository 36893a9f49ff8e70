// Stand-in for Minecraft's net.minecraft.client.renderer.feature.ModelFeatureRenderer: only its crumbling overlay type, which the stand-in never draws (passed as null), written from the mod's calls.
package net.minecraft.client.renderer.feature;

public final class ModelFeatureRenderer {
    public static final class CrumblingOverlay {
    }
}

// Stand-in for Minecraft's net.minecraft.client.renderer.special.NoDataSpecialModelRenderer: a code-drawn item model that needs no data from the stack, written from the mod's calls.
package net.minecraft.client.renderer.special;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.function.Consumer;

import net.minecraft.client.renderer.SubmitNodeCollector;

import org.joml.Vector3fc;

public interface NoDataSpecialModelRenderer {
    void submit(PoseStack pose, SubmitNodeCollector collector, int light, int overlay, boolean foil, int outlineColor);

    /** The corners that bound the model; none by default. */
    default void getExtents(Consumer<Vector3fc> output) {
    }
}

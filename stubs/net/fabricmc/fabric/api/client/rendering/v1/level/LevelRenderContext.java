// Stand-in for Fabric API's net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext: what a level render event sees.
package net.fabricmc.fabric.api.client.rendering.v1.level;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;

/** Built by the host for each frame. */
public record LevelRenderContext(GameRenderer gameRenderer, PoseStack poseStack, SubmitNodeCollector submitNodeCollector) {
}

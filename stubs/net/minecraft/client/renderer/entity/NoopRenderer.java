// Stand-in for Minecraft's net.minecraft.client.renderer.entity.NoopRenderer: a renderer that submits nothing, written from the mod's calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Entity;

public class NoopRenderer<T extends Entity> extends EntityRenderer<T, EntityRenderState> {
    public NoopRenderer(EntityRendererProvider.Context context) {
    }

    @Override public EntityRenderState createRenderState() { return new EntityRenderState(); }
}

// Stand-in for Minecraft's net.minecraft.client.renderer.entity.EntityRenderDispatcher: hands out the entity renderers (here the player's), written from the mod's calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.item.ItemModelResolver;

public class EntityRenderDispatcher {
    private final ItemModelResolver itemModelResolver;
    private AvatarRenderer<AbstractClientPlayer> playerRenderer;

    public EntityRenderDispatcher(ItemModelResolver itemModelResolver) {
        this.itemModelResolver = itemModelResolver;
    }

    /** Made on first use, so it is built after the client's mixins are in place. */
    public AvatarRenderer<AbstractClientPlayer> getPlayerRenderer(AbstractClientPlayer player) {
        if (playerRenderer == null) playerRenderer = new AvatarRenderer<>(itemModelResolver);
        return playerRenderer;
    }
}

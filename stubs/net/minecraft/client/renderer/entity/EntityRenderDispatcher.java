// Stand-in for Minecraft's net.minecraft.client.renderer.entity.EntityRenderDispatcher: hands out the entity renderers, written from the mod's calls.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityRenderLayerRegistrationCallback;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class EntityRenderDispatcher {
    private final ItemModelResolver itemModelResolver;
    private final Map<EntityType<?>, EntityRenderer<?, ?>> renderers = new HashMap<>();
    private AvatarRenderer<AbstractClientPlayer> playerRenderer;

    public EntityRenderDispatcher(ItemModelResolver itemModelResolver) {
        this.itemModelResolver = itemModelResolver;
    }

    /** Made on first use, so it is built after the client's mixins are in place; its layers are registered then. */
    public AvatarRenderer<AbstractClientPlayer> getPlayerRenderer(AbstractClientPlayer player) {
        if (playerRenderer == null) {
            playerRenderer = new AvatarRenderer<>(itemModelResolver);
            LivingEntityRenderLayerRegistrationCallback.EVENT.invoker().registerRenderers(EntityType.PLAYER, playerRenderer,
                    new LivingEntityRenderLayerRegistrationCallback.RegistrationHelper() { }, new EntityRendererProvider.Context());
        }
        return playerRenderer;
    }

    public EntityRenderer<?, ?> getRenderer(Entity entity) {
        return renderers.computeIfAbsent(entity.getType(), EntityRenderers::create);
    }
}

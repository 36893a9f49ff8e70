// Stand-in for Minecraft's net.minecraft.client.renderer.entity.EntityRenderers: the renderer provider of each entity type. The game's own mobs and items are drawn as nothing here.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public final class EntityRenderers {
    private static final Map<EntityType<?>, EntityRendererProvider<?>> PROVIDERS = new HashMap<>();

    static {
        register(EntityType.ZOMBIE, NoopRenderer::new);
        register(EntityType.WARDEN, NoopRenderer::new);
        register(EntityType.ITEM, NoopRenderer::new);
    }

    private EntityRenderers() {
    }

    public static <T extends Entity> void register(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
        PROVIDERS.put(type, provider);
    }

    /** Fails for a type that has no renderer, as the game does. */
    static EntityRenderer<?, ?> create(EntityType<?> type) {
        EntityRendererProvider<?> provider = PROVIDERS.get(type);
        if (provider == null) throw new IllegalStateException("No entity renderer registered for " + BuiltInRegistries.ENTITY_TYPE.getKey(type));
        return provider.create(new EntityRendererProvider.Context());
    }
}

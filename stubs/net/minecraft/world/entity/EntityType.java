// Stand-in for Minecraft's net.minecraft.world.entity.EntityType: a kind of entity with its factory, size and flags, written from the mod's calls.
package net.minecraft.world.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public final class EntityType<T extends Entity> {
    /**
     * All four types here keep the builder's tracking range 5 and interval 3, unlike Minecraft,
     * which gives the player 32 chunks and 2 ticks, the item 6 chunks and 20 ticks, the zombie 8
     * chunks and the warden 16.
     */
    public static final EntityType<Player> PLAYER = vanilla("player", Builder.<Player>of((type, level) -> null, MobCategory.MISC).sized(0.6F, 1.8F).eyeHeight(1.62F).noSave().noSummon());
    public static final EntityType<ItemEntity> ITEM = vanilla("item", Builder.<ItemEntity>of(ItemEntity::new, MobCategory.MISC).sized(0.25F, 0.25F));
    public static final EntityType<Zombie> ZOMBIE = vanilla("zombie", Builder.of(Zombie::new, MobCategory.MONSTER).sized(0.6F, 1.95F).eyeHeight(1.74F));
    public static final EntityType<Warden> WARDEN = vanilla("warden", Builder.of(Warden::new, MobCategory.MONSTER).sized(0.9F, 2.9F).fireImmune());

    private final EntityFactory<T> factory;
    private final ResourceKey<EntityType<?>> key;
    private final float width, height, eyeHeight;
    private final boolean save, summon, fireImmune;
    private final int trackingRange, updateInterval;

    private EntityType(Builder<T> b, ResourceKey<EntityType<?>> key) {
        factory = b.factory; this.key = key;
        width = b.width; height = b.height; eyeHeight = b.eyeHeight < 0 ? b.height * 0.85F : b.eyeHeight;
        save = b.save; summon = b.summon; fireImmune = b.fireImmune;
        trackingRange = b.trackingRange; updateInterval = b.updateInterval;
    }

    private static <T extends Entity> EntityType<T> vanilla(String name, Builder<T> builder) {
        Identifier id = Identifier.withDefaultNamespace(name);
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, id, builder.build(ResourceKey.create(Registries.ENTITY_TYPE, id)));
    }

    /** A new entity of this type in the level (not yet added to it); null for a type that cannot be made this way. */
    public T create(Level level) { return factory.create(this, level); }

    public boolean is(TagKey<EntityType<?>> tag) { return BuiltInRegistries.ENTITY_TYPE.wrapAsHolder(this).is(tag); }

    public Component getDescription() { return Component.translatable("entity." + key.identifier().getNamespace() + "." + key.identifier().getPath()); }

    public float width() { return width; }

    public float height() { return height; }

    public float eyeHeight() { return eyeHeight; }

    public boolean canSummon() { return summon; }

    @Override public String toString() { return key.identifier().toString(); }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static final class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
            private float width = 0.6F, height = 1.8F, eyeHeight = -1;
        private boolean save = true, summon = true, fireImmune;
        private int trackingRange = 5, updateInterval = 3;

        private Builder(EntityFactory<T> factory) {
            this.factory = factory;
        }

        /** The category (spawn group) plays no part here. */
        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory); }

        public Builder<T> sized(float width, float height) { this.width = width; this.height = height; return this; }

        public Builder<T> eyeHeight(float eyeHeight) { this.eyeHeight = eyeHeight; return this; }

        public Builder<T> noSave() { save = false; return this; }

        public Builder<T> noSummon() { summon = false; return this; }

        public Builder<T> fireImmune() { fireImmune = true; return this; }

        /** In chunks. */
        public Builder<T> clientTrackingRange(int range) { trackingRange = range; return this; }

        /** In ticks between position updates sent to clients. */
        public Builder<T> updateInterval(int ticks) { updateInterval = ticks; return this; }

        public EntityType<T> build(ResourceKey<EntityType<?>> key) { return new EntityType<>(this, key); }
    }
}

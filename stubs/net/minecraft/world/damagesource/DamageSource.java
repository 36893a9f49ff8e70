// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSource: a hit's damage type and the entities behind it, written from the mod's calls.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final Holder<DamageType> type;
    private final Entity directEntity;
    private final Entity causingEntity;

    /** directEntity dealt the hit (e.g. a projectile); causingEntity is who is to blame (may be null). */
    public DamageSource(Holder<DamageType> type, Entity directEntity, Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public Holder<DamageType> typeHolder() { return type; }

    @Override public String toString() { return "DamageSource(" + type.value().msgId() + ", direct=" + directEntity + ", causing=" + causingEntity + ")"; }
}

/*
 * Registers the arc entity type as welnetia_microhid:hid_arc when the class loads; the empty init
 * exists only to trigger that loading.
 */
package com.welnetia.microhid.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

public final class ModEntities {
    private static final Identifier ID = Identifier.fromNamespaceAndPath("welnetia_microhid", "hid_arc");
    /**
     * A 0.1 box, never saved or summonable, tracked within 8 chunks and updated every tick.
     */
    public static final EntityType<HidArcEntity> HID_ARC = Registry.register(BuiltInRegistries.ENTITY_TYPE, ID, EntityType.Builder.of(HidArcEntity::new, MobCategory.MISC).sized(0.1F, 0.1F).noSave().noSummon().fireImmune().clientTrackingRange(8).updateInterval(1).build(ResourceKey.create(Registries.ENTITY_TYPE, ID)));

    private ModEntities() {}

    public static void init() {}
}

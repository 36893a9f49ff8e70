/*
 * Registers the mod's weapon storage content under the "welnetia_microhid" namespace: two metal
 * blocks, each with a matching block item, one block entity type shared by both blocks, and one
 * menu type. Registration happens when the class's static fields initialize. init only adds both
 * blocks to the functional blocks creative tab, and it does so once.
 */
package com.welnetia.microhid.storage;

import java.util.Set;
import java.util.function.Function;

import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class StorageBlocks {
    public static final Block HEAVY_WEAPON_LOCKER = register("heavy_weapon_locker", HeavyWeaponLockerBlock::new);
    public static final Block HID_PEDESTAL = register("hid_pedestal", HidPedestalBlock::new);
    /**
     * Static fields initialize in source order, so both block fields must be declared above this
     * line. Otherwise Set.of would be handed null and throw.
     */
    public static final BlockEntityType<WeaponStorageBlockEntity> WEAPON_STORAGE = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
        id("weapon_storage"), new BlockEntityType<>(WeaponStorageBlockEntity::new, Set.of(HEAVY_WEAPON_LOCKER, HID_PEDESTAL)));
    /**
     * The menu uses the same "weapon_storage" path as the block entity type, which does not clash
     * because they go into different registries.
     */
    public static final MenuType<WeaponStorageMenu> WEAPON_STORAGE_MENU = Registry.register(BuiltInRegistries.MENU,
        id("weapon_storage"), new MenuType<>(WeaponStorageMenu::new, FeatureFlags.VANILLA_SET));
    private static boolean initialized;

    private StorageBlocks() {
    }

    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("welnetia_microhid", path);
    }

    private static Block register(String path, Function<BlockBehaviour.Properties, Block> factory) {
        Identifier id = id(path);
        // Both blocks share strength 3.5, the metal sound and noOcclusion. The resource key is
        // attached to the properties before the factory runs, so the block is built with the id it
        // is registered under.
        Block block = Registry.register(BuiltInRegistries.BLOCK, id,
            factory.apply(BlockBehaviour.Properties.of().setId(ResourceKey.create(Registries.BLOCK, id)).strength(3.5F).sound(SoundType.METAL).noOcclusion()));
        // The item is registered under the block's id, and useBlockDescriptionPrefix makes it take
        // its name from the block's translation key.
        Registry.register(BuiltInRegistries.ITEM, id, new BlockItem(block,
            new Item.Properties().setId(ResourceKey.create(Registries.ITEM, id)).useBlockDescriptionPrefix()));
        return block;
    }

    public static void init() {
        // Repeat calls return here, so the tab listener is registered once and neither block is
        // added to the tab twice.
        if (initialized) {
            return;
        }
        initialized = true;
        CreativeModeTabEvents.modifyOutputEvent(CreativeModeTabs.FUNCTIONAL_BLOCKS).register(output -> {
            output.accept(HEAVY_WEAPON_LOCKER);
            output.accept(HID_PEDESTAL);
        });
    }
}

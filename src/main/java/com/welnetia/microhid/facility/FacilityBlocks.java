/*
 * Registers seven metal blocks, each with a block item under the same welnetia_microhid id, in the
 * static field initializers. Calling init initializes the class and so runs those registrations
 * before it adds the blocks to the Building Blocks tab listener.
 */
package com.welnetia.microhid.facility;

import java.util.function.Function;

import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTabOutput;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockSetType;

/**
 * Registers the SCP:SL facility blocks and their block items.
 */
public final class FacilityBlocks {
    /**
     * Each call to properties returns a fresh object, so chained changes like lightLevel or
     * noOcclusion only affect their own block.
     */
    public static final Block FACILITY_WALL = register("facility_wall", properties());
    public static final Block FACILITY_FLOOR = register("facility_floor", properties());
    public static final Block FACILITY_CEILING = register("facility_ceiling", properties());
    /**
     * Emits light level 14 in every block state.
     */
    public static final Block FACILITY_LIGHT =
            register("facility_light", properties().lightLevel(state -> 14));
    public static final Block FACILITY_GRATE = register("facility_grate", properties());
    /**
     * noOcclusion stops neighbouring faces being culled against this block's model.
     */
    public static final Block FACILITY_WORKSTATION = register("facility_workstation",
            properties().noOcclusion());
    /**
     * Built through the factory overload to get a door using the iron block set type instead of a
     * plain Block.
     */
    public static final Block FACILITY_SECURITY_DOOR = register("facility_security_door",
            properties().noOcclusion(), properties -> new DoorBlock(BlockSetType.IRON, properties));

    private static boolean initialized;

    private FacilityBlocks() {}

    private static BlockBehaviour.Properties properties() {
        return BlockBehaviour.Properties.of().strength(3.5F).sound(SoundType.METAL);
    }

    private static Block register(String path, BlockBehaviour.Properties properties) {
        return register(path, properties, Block::new);
    }

    private static Block register(String path,
            BlockBehaviour.Properties properties, Function<BlockBehaviour.Properties, Block> factory) {
        Identifier id = Identifier.fromNamespaceAndPath("welnetia_microhid", path);
        // The properties get their registry key before the factory runs, using the same id the
        // block is registered under.
        Block block = Registry.register(BuiltInRegistries.BLOCK, id,
                factory.apply(properties.setId(ResourceKey.create(Registries.BLOCK, id))));
        // The block item shares the block's id, and useBlockDescriptionPrefix makes its name key
        // derive from the block's description id.
        Registry.register(BuiltInRegistries.ITEM, id, new BlockItem(block,
                new Item.Properties()
                        .setId(ResourceKey.create(Registries.ITEM, id))
                        .useBlockDescriptionPrefix()));
        return block;
    }

    /** Adds the blocks to vanilla's Building Blocks tab. Safe to call more than once. */
    public static void init() {
        if (initialized) {
            return;
        }

        // Set before the listener is registered, so a repeat call returns early and adds no
        // duplicate tab entries.
        initialized = true;
        CreativeModeTabEvents.modifyOutputEvent(CreativeModeTabs.BUILDING_BLOCKS)
                .register((FabricCreativeModeTabOutput output) -> {
                    // Blocks are added to the tab in the order of these calls.
                    output.accept(FACILITY_WALL);
                    output.accept(FACILITY_FLOOR);
                    output.accept(FACILITY_CEILING);
                    output.accept(FACILITY_LIGHT);
                    output.accept(FACILITY_GRATE);
                    output.accept(FACILITY_WORKSTATION);
                    output.accept(FACILITY_SECURITY_DOOR);
                });
    }
}

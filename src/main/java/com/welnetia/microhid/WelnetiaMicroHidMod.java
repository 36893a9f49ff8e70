/*
 * Common initializer for the Micro HID: it registers the item, sounds, entities, the other block
 * sets and the four payload types, and then drives the weapon from the server tick. At the start
 * of every server tick each online player's main hand is checked. Holding the Micro HID ticks that
 * stack. Otherwise any active state is reset and the cooldown keeps running, so it runs down while
 * the weapon is put away. Three interaction callbacks fail main-hand attacks and block or entity
 * use while it is held. Disconnecting clears the per-player tracking.
 */
package com.welnetia.microhid;

import com.welnetia.microhid.entity.ModEntities;
import com.welnetia.microhid.experimental.ExperimentalWeapons;
import com.welnetia.microhid.facility.FacilityBlocks;
import com.welnetia.microhid.item.MicroHidItem;
import com.welnetia.microhid.network.HidChargePayload;
import com.welnetia.microhid.network.HidEnergyPayload;
import com.welnetia.microhid.network.HidInputPayload;
import com.welnetia.microhid.network.HidInspectPayload;
import com.welnetia.microhid.sound.ModSounds;
import com.welnetia.microhid.storage.StorageBlocks;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WelnetiaMicroHidMod implements ModInitializer {
    public static final String MOD_ID = "welnetia_microhid";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Every item registered through this helper is built as a MicroHidItem, whatever its name. The
     * properties receive the item's registry key before the item is constructed.
     */
    private static Item register(String name, Item.Properties properties) {
        Identifier id = Identifier.fromNamespaceAndPath(MOD_ID, name);
        return Registry.register(
                BuiltInRegistries.ITEM,
                id,
                new MicroHidItem(properties.setId(ResourceKey.create(Registries.ITEM, id)))
        );
    }

    /**
     * Initialized when the class loads, so the item is already in the registry before onInitialize
     * runs. stacksTo(1) allows one per slot.
     */
    public static final Item MICRO_HID = register("micro_hid", new Item.Properties().stacksTo(1));

    @Override
    public void onInitialize() {
        ModSounds.init();
        ModEntities.init();
        ExperimentalWeapons.init();
        StorageBlocks.init();
        FacilityBlocks.init();

        // Registered in the common initializer, so client and server both know every payload type
        // before any packet is sent.
        HidInputPayload.register();
        HidChargePayload.register();
        HidEnergyPayload.register();
        HidInspectPayload.register();

        // Server tick loop — ticks a held Micro HID, otherwise resets it and runs the cooldown
        ServerTickEvents.START_SERVER_TICK.register(server -> {
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                ItemStack main = player.getMainHandItem();
                // The cast holds because register builds MICRO_HID as a MicroHidItem.
                if (main.is(MICRO_HID)) {
                    ((MicroHidItem) main.getItem()).tick(player, main);
                } else {
                    // Reset comes first, so a weapon dropped mid-charge ends that state before the
                    // cooldown ticks for the player.
                    MicroHidItem.resetIfActive(player);
                    MicroHidItem.tickCooldown(player);
                }
            }
        });

        // Block attack/block-use/entity-use interactions while holding the Micro HID
        AttackEntityCallback.EVENT.register((player, level, hand, entity, hitResult) -> {
            // Only the main hand is checked, so off-hand interactions still pass. FAIL cancels the
            // action, while PASS lets other handlers and vanilla behaviour continue.
            if (hand == InteractionHand.MAIN_HAND
                    && player.getMainHandItem().is(MICRO_HID)) {
                return InteractionResult.FAIL;
            }
            return InteractionResult.PASS;
        });

        UseBlockCallback.EVENT.register((player, level, hand, hitResult) -> {
            if (hand == InteractionHand.MAIN_HAND
                    && player.getMainHandItem().is(MICRO_HID)) {
                return InteractionResult.FAIL;
            }
            return InteractionResult.PASS;
        });

        UseEntityCallback.EVENT.register((player, level, hand, entity, hitResult) -> {
            if (hand == InteractionHand.MAIN_HAND
                    && player.getMainHandItem().is(MICRO_HID)) {
                return InteractionResult.FAIL;
            }
            return InteractionResult.PASS;
        });

        // Clean up per-player state when a player disconnects
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                MicroHidItem.clearTracker(handler.player));
    }
}

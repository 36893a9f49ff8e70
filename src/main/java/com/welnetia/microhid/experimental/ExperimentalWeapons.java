/*
 * Registers two single-stack items: the particle disruptor, which starts with 5 shots and mode 0,
 * and the jailbird, which starts with wear 0 and dash uses 0. On its first call, init sets up
 * sounds, three network payloads and the server hooks. Server ticks, player disconnects and server
 * stop are all passed to ExperimentalController. While either weapon is in the main hand, vanilla
 * attacks and uses on entities and blocks are cancelled.
 */
package com.welnetia.microhid.experimental;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class ExperimentalWeapons {
    /**
     * Static initialisers call register when the class loads, so both items enter the item
     * registry as soon as this class is first touched, before init runs.
     */
    public static final Item PARTICLE_DISRUPTOR = register(
            "particle_disruptor",
            new Item.Properties().component(ExperimentalComponents.SHOTS, 5).component(ExperimentalComponents.MODE, 0)
    );
    public static final Item JAILBIRD = register(
            "jailbird",
            new Item.Properties()
                    .component(ExperimentalComponents.WEAR, 0)
                    .component(ExperimentalComponents.DASH_USES, 0)
    );

    /**
     * Guards init so that a second call does not register the payloads and event listeners twice.
     */
    private static boolean initialized;

    private ExperimentalWeapons() {
    }

    /**
     * Every item is made unstackable and gets its resource key under the welnetia_microhid namespace
     * before it is built.
     */
    private static Item register(String path, Item.Properties properties) {
        Identifier id = Identifier.fromNamespaceAndPath("welnetia_microhid", path);
        return Registry.register(
                BuiltInRegistries.ITEM,
                id,
                new Item(properties.stacksTo(1).setId(ResourceKey.create(Registries.ITEM, id)))
        );
    }

    /**
     * Used by every interaction callback below and by the client to tell whether a weapon is held;
     * an empty stack matches neither item.
     */
    public static boolean isWeapon(ItemStack stack) {
        return stack.is(PARTICLE_DISRUPTOR) || stack.is(JAILBIRD);
    }

    public static void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        ExperimentalSounds.init();
        ExperimentalInputPayload.register();
        ExperimentalStatePayload.register();
        ExperimentalBeamPayload.register();
        // The controller runs at the start of each server tick, before the level and its entities
        // are ticked.
        ServerTickEvents.START_SERVER_TICK.register(ExperimentalController::tickServer);
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> ExperimentalController.disconnect(handler.player));
        // Clearing on stop keeps per-player controller state from carrying over into a later
        // server started in the same process.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> ExperimentalController.clear());
        // Each callback checks only the main hand, so a weapon in the off hand blocks nothing;
        // FAIL cancels the action, while PASS lets other handlers and vanilla handle it.
        AttackEntityCallback.EVENT.register((player, level, hand, entity, result) ->
                isWeapon(player.getMainHandItem()) ? InteractionResult.FAIL : InteractionResult.PASS);
        AttackBlockCallback.EVENT.register((player, level, hand, pos, direction) ->
                isWeapon(player.getMainHandItem()) ? InteractionResult.FAIL : InteractionResult.PASS);
        UseBlockCallback.EVENT.register((player, level, hand, result) ->
                isWeapon(player.getMainHandItem()) ? InteractionResult.FAIL : InteractionResult.PASS);
        UseEntityCallback.EVENT.register((player, level, hand, entity, result) ->
                isWeapon(player.getMainHandItem()) ? InteractionResult.FAIL : InteractionResult.PASS);
    }
}

/*
 * Client side of the weapons. It adds both items to the combat creative tab, stores the latest
 * state payload for each player together with the local tick it arrived on, and passes beam
 * payloads to the renderer. Mouse presses are latched in PRESSED by mousePressed between ticks and
 * cleared after each tick's send, so a click shorter than a tick still reaches the server.
 * Renderers and the HUD read state and remaining, which count a snapshot's ticks down against the
 * local clock. Disconnecting resets all of this.
 */
package com.welnetia.microhid.experimental.client;

import com.welnetia.microhid.experimental.ExperimentalBeamPayload;
import com.welnetia.microhid.experimental.ExperimentalComponents;
import com.welnetia.microhid.experimental.ExperimentalInputPayload;
import com.welnetia.microhid.experimental.ExperimentalStatePayload;
import com.welnetia.microhid.experimental.ExperimentalWeapons;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;

public final class ExperimentalClient {
    /**
     * Keyed by player UUID; an arriving state payload replaces that player's entry.
     */
    private static final Map<UUID, Snapshot> STATES = new HashMap<>();
    /**
     * Counts unpaused client ticks in a world; snapshot ages are measured against it, not against
     * wall time.
     */
    private static long clock;
    private static boolean inspectRequested;
    /**
     * Records whether the last tick was active, so that one final all-false packet goes out once
     * the weapon is put away or the cursor is released.
     */
    private static boolean sentInput;
    private static final boolean[] PRESSED = new boolean[3];
    /**
     * Public so renderers can read it; it is true only while the disruptor is held with the cursor
     * grabbed and the right button down.
     */
    public static boolean aiming;

    private ExperimentalClient() {
    }

    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("welnetia_microhid", path);
    }

    public static void init() {
        WeaponMeshModel.init();
        CreativeModeTabEvents.modifyOutputEvent(CreativeModeTabs.COMBAT).register(output -> {
            output.accept(ExperimentalWeapons.PARTICLE_DISRUPTOR);
            output.accept(ExperimentalWeapons.JAILBIRD);
        });
        ClientPlayNetworking.registerGlobalReceiver(ExperimentalStatePayload.ID, (payload, context) ->
                STATES.put(payload.playerId(), new Snapshot(payload, clock)));
        ClientPlayNetworking.registerGlobalReceiver(ExperimentalBeamPayload.ID, (payload, context) ->
                ExperimentalBeamRenderer.add(payload));
        ClientTickEvents.END_CLIENT_TICK.register(ExperimentalClient::tick);
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            STATES.clear();
            clock = 0;
            aiming = false;
            sentInput = false;
            Arrays.fill(PRESSED, false);
            inspectRequested = false;
            ExperimentalSoundDriver.clear(client);
            ExperimentalBeamRenderer.clear();
        });
        HudElementRegistry.addLast(id("experimental_weapons"), new ExperimentalHud());
        ExperimentalBeamRenderer.init();
    }

    private static void tick(Minecraft client) {
        if (client.level == null || client.player == null || client.getConnection() == null) {
            return;
        }
        // Because the clock stops while paused, remaining does not count down during a pause.
        if (client.isPaused()) {
            return;
        }
        clock++;
        boolean held = ExperimentalWeapons.isWeapon(client.player.getMainHandItem());
        boolean active = held && client.mouseHandler.isMouseGrabbed();
        boolean inspection = active && inspectRequested;
        // The request is used up every tick, even when inactive, so an inspect asked for without a
        // weapon does not fire later.
        inspectRequested = false;
        aiming = active && client.player.getMainHandItem().is(ExperimentalWeapons.PARTICLE_DISRUPTOR) && client.mouseHandler.isRightPressed();
        // Example: on the tick the player switches items, active is false and sentInput is true,
        // so an all-false packet is sent; on the next tick sentInput is false and nothing is sent.
        if ((active || sentInput) && ClientPlayNetworking.canSend(ExperimentalInputPayload.ID)) {
            ClientPlayNetworking.send(new ExperimentalInputPayload(
                    active && (PRESSED[0] || client.mouseHandler.isLeftPressed()),
                    active && (PRESSED[1] || client.mouseHandler.isRightPressed()),
                    active && (PRESSED[2] || client.mouseHandler.isMiddlePressed()),
                    inspection
            ));
        }
        Arrays.fill(PRESSED, false);
        sentInput = active;
        // A snapshot is dropped only when it is older than 200 ticks and its player is absent from
        // the level, so players still present keep their last state.
        STATES.entrySet().removeIf(entry -> clock - entry.getValue().received > 200
                && client.level.getPlayerByUUID(entry.getKey()) == null);
        ExperimentalSoundDriver.tick(client);
        ExperimentalBeamRenderer.tick();
    }

    public static ExperimentalStatePayload state(Player player) {
        Snapshot snapshot = STATES.get(player.getUUID());
        // The cached snapshot is used only if its kind matches the held item (1 for the jailbird,
        // 0 otherwise, including an empty hand). If not, an idle state with 0 ticks is built from
        // the stack's own components.
        if (snapshot != null && snapshot.state.kind() == (player.getMainHandItem().is(ExperimentalWeapons.JAILBIRD) ? 1 : 0)) {
            return snapshot.state;
        }
        ItemStack stack = player.getMainHandItem();
        return new ExperimentalStatePayload(
                player.getUUID(),
                stack.is(ExperimentalWeapons.JAILBIRD) ? 1 : 0,
                ExperimentalStatePayload.IDLE,
                0,
                ExperimentalComponents.shots(stack),
                ExperimentalComponents.mode(stack),
                ExperimentalComponents.wear(stack),
                ExperimentalComponents.dashUses(stack)
        );
    }

    public static void requestInspect() {
        inspectRequested = true;
    }

    public static void mousePressed(int button) {
        Minecraft client = Minecraft.getInstance();
        // Ignores buttons outside 0 to 2, and clicks made while the cursor is free or no weapon is
        // held.
        if (button >= 0 && button < PRESSED.length && client.player != null && client.mouseHandler.isMouseGrabbed()
                && ExperimentalWeapons.isWeapon(client.player.getMainHandItem())) {
            PRESSED[button] = true;
        }
    }

    public static float remaining(Player player, float partialTick) {
        Snapshot snapshot = STATES.get(player.getUUID());
        // Example: 40 ticks received at clock 100, read at clock 110 with partial 0.5, gives 29.5.
        // The result never drops below 0 and is 0 when there is no snapshot.
        return snapshot == null ? 0 : Math.max(0, snapshot.state.ticks() - (clock - snapshot.received) - partialTick);
    }

    private record Snapshot(ExperimentalStatePayload state, long received) {
    }
}

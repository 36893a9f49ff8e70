package com.welnetia.microhid.client;

import com.welnetia.microhid.component.HidEnergyComponent;
import com.welnetia.microhid.item.MicroHidState;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Client-side state for the Micro HID — charge states and energy level.
 * Populated by network payloads.
 */
public final class ClientHidState {
    public record ClientChargeState(MicroHidState state, int ticksRemaining) {}

    /**
     * Keyed by player UUID. A missing entry is treated as idle.
     */
    public static final Map<UUID, ClientChargeState> CHARGE_STATES = new ConcurrentHashMap<>();
    /**
     * Starts at 100 and returns to 100 on clear().
     */
    public static int hudEnergy = HidEnergyComponent.MAX_ENERGY;

    private ClientHidState() {}

    public static ClientChargeState getChargeState(UUID id) { return CHARGE_STATES.get(id); }
    public static int getHudEnergy() { return hudEnergy; }

    public static void clear() {
        CHARGE_STATES.clear();
        HidAnimationController.clear();
        hudEnergy = HidEnergyComponent.MAX_ENERGY;
    }

    /** Called every client tick — decrements local countdowns between server syncs. */
    public static void tick() {
        // Counts down once per tick between server updates, never below 0.
        CHARGE_STATES.replaceAll((id, entry) ->
                new ClientChargeState(entry.state(), Math.max(0, entry.ticksRemaining() - 1)));
    }
}

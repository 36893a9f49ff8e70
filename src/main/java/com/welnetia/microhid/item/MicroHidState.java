/*
 * Phases of the per-player charge, fire, cooldown and inspect state machine.
 */
package com.welnetia.microhid.item;

public enum MicroHidState {
    IDLE,
    LIGHT_CHARGING,
    LIGHT_FIRING,
    HEAVY_CHARGING,
    /**
     * Waits with no timer until a light click starts the heavy beam.
     */
    HEAVY_CHARGED,
    HEAVY_FIRING,
    COOLDOWN,
    LIGHT_RECOVERY,
    HEAVY_RECOVERY,
    INSPECTING
}

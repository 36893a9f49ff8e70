/*
 * Plays Micro-HID sounds on the client from the local player's charge state, which it checks once
 * per client tick after init registers the hook. It keeps one loop per player UUID along with the
 * state seen on the previous tick. Comparing the two decides when a loop is swapped or stopped,
 * and when a one-shot cooldown sound follows.
 */
package com.welnetia.microhid.client;

import com.welnetia.microhid.item.MicroHidState;
import com.welnetia.microhid.sound.ModSounds;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.resources.sounds.AbstractSoundInstance;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/**
 * Client-side sound driver for the Micro-HID.
 *
 * <p>Each tick it reads the charge state for the local player, detects
 * state transitions, and starts / stops looping sounds. It also plays the
 * one-shot cooldown sound when firing ends.
 */
public class MicroHidSoundDriver {

    /**
     * Both maps are used only from the tick callback and are emptied whenever there is no player.
     */
    private static final Map<UUID, SoundInstance> ACTIVE_SOUNDS = new HashMap<>();
    private static final Map<UUID, MicroHidState> LAST_STATES = new HashMap<>();

    public static void init() {
        net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
                .END_CLIENT_TICK.register(MicroHidSoundDriver::tick);
    }

    private static void tick(net.minecraft.client.Minecraft client) {
        var player = client.player;
        if (player == null) {
            // Stop all sounds when there is no player.
            ACTIVE_SOUNDS.values().forEach(s -> client.getSoundManager().stop(s));
            // Clearing LAST_STATES leaves the next player with no previous state, which forces a
            // fresh loop on that player's first charging tick.
            ACTIVE_SOUNDS.clear();
            LAST_STATES.clear();
            return;
        }

        UUID uuid = player.getUUID();
        var state = ClientHidState.CHARGE_STATES.get(uuid);
        // A player with no entry counts as IDLE, which stops any loop.
        MicroHidState current = state == null ? MicroHidState.IDLE : state.state();
        MicroHidState previous = LAST_STATES.get(uuid);

        SoundManager sm = client.getSoundManager();

        // Charging and firing states each have a looping sound.
        boolean charging = current == MicroHidState.LIGHT_CHARGING
                || current == MicroHidState.HEAVY_CHARGING
                || current == MicroHidState.LIGHT_FIRING
                || current == MicroHidState.HEAVY_FIRING;

        if (charging) {
            // soundFor throws on other states, but it is reached only for the four looping states
            // listed above.
            SoundEvent want = soundFor(current);
            SoundInstance existing = ACTIVE_SOUNDS.get(uuid);
            // Recreate only when there's no loop yet, or the state changed.
            if (existing == null || previous == null || previous != current) {
                // A change such as LIGHT_CHARGING to LIGHT_FIRING stops the charge loop before the
                // fire loop starts, so one player never has two loops at once.
                if (existing != null) {
                    sm.stop(existing);
                }
                existing = new LoopingSoundInstance(want, SoundSource.PLAYERS, 1.0f, 1.0f);
                sm.play(existing);
                ACTIVE_SOUNDS.put(uuid, existing);
            }
        } else {
            SoundInstance existing = ACTIVE_SOUNDS.remove(uuid);
            if (existing != null) {
                sm.stop(existing);
            }

            // The cooldown sound plays only on a step from a firing state straight into cooldown
            // or a recovery state. Firing followed by IDLE plays nothing, and the sound does not
            // repeat because previous is no longer a firing state on the next tick.
            if (isFiring(previous)
                    && (current == MicroHidState.COOLDOWN
                        || current == MicroHidState.LIGHT_RECOVERY
                        || current == MicroHidState.HEAVY_RECOVERY)) {
                SoundEvent cd = previous == MicroHidState.HEAVY_FIRING
                        ? ModSounds.HID_HEAVY_COOLDOWN
                        : ModSounds.HID_LIGHT_COOLDOWN;
                sm.play(SimpleSoundInstance.forUI(cd, 1.0f, 1.0f));
            }
        }

        // Stored every tick, so each transition is seen exactly once, on the first tick of the new
        // state.
        LAST_STATES.put(uuid, current);
    }

    private static SoundEvent soundFor(MicroHidState state) {
        return switch (state) {
            case LIGHT_CHARGING -> ModSounds.HID_LIGHT_CHARGE;
            case HEAVY_CHARGING -> ModSounds.HID_HEAVY_CHARGE;
            case LIGHT_FIRING -> ModSounds.HID_LIGHT_FIRE;
            case HEAVY_FIRING -> ModSounds.HID_HEAVY_FIRE;
            default -> throw new IllegalStateException("Unexpected: " + state);
        };
    }

    private static boolean isFiring(MicroHidState state) {
        return state == MicroHidState.LIGHT_FIRING
                || state == MicroHidState.HEAVY_FIRING;
    }

    /**
     * Loops with no start delay, no distance falloff and a listener-relative position, so it keeps
     * a constant volume wherever the player stands.
     */
    private static class LoopingSoundInstance extends AbstractSoundInstance {
        LoopingSoundInstance(SoundEvent sound, SoundSource source, float volume, float pitch) {
            super(sound, source, RandomSource.create());
            this.volume = volume;
            this.pitch = pitch;
            this.looping = true;
            this.delay = 0;
            this.attenuation = Attenuation.NONE;
            this.relative = true;
        }
    }
}

// Stand-in for Minecraft's net.minecraft.client.sounds.SoundManager: records every sound played and stopped, and ticks the ones still playing, written from the mod's calls.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    /** Every play and stop call, in order; the host reads and clears them. */
    public final List<SoundInstance> played = new ArrayList<>(), stopped = new ArrayList<>();
    private final List<SoundInstance> playing = new ArrayList<>();

    public void play(SoundInstance sound) {
        played.add(sound);
        if (!(sound instanceof AbstractTickableSoundInstance tickable && tickable.isStopped())) playing.add(sound);
    }

    public void stop(SoundInstance sound) {
        stopped.add(sound);
        playing.remove(sound);
    }

    /** Ticks tickable sounds and drops those that stopped; one-shots (no audio here) end after their first tick. */
    public void tick() {
        for (SoundInstance sound : List.copyOf(playing)) {
            if (sound instanceof AbstractTickableSoundInstance tickable) tickable.tick();
            if (sound instanceof AbstractTickableSoundInstance tickable ? tickable.isStopped() : !sound.isLooping()) playing.remove(sound);
        }
    }
}

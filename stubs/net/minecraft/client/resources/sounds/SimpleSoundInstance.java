// Stand-in for Minecraft's net.minecraft.client.resources.sounds.SimpleSoundInstance: a plain one-shot sound, written from the mod's calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public class SimpleSoundInstance extends AbstractSoundInstance {
    private SimpleSoundInstance(SoundEvent sound, SoundSource source, float volume, float pitch) {
        super(sound, source, RandomSource.create());
        this.volume = volume;
        this.pitch = pitch;
    }

    /** A sound heard as-is (listener-relative, no attenuation), as interface sounds are. */
    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch, float volume) {
        SimpleSoundInstance instance = new SimpleSoundInstance(sound, SoundSource.MASTER, volume, pitch);
        instance.relative = true;
        instance.attenuation = SoundInstance.Attenuation.NONE;
        return instance;
    }
}

// Stand-in for Minecraft's net.minecraft.client.resources.sounds.AbstractSoundInstance: a sound event with its playing settings, written from the mod's calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractSoundInstance implements SoundInstance {
    protected final SoundEvent sound;
    protected final SoundSource source;
    protected final RandomSource random;
    protected float volume = 1.0F, pitch = 1.0F;
    protected double x, y, z;
    protected boolean looping, relative;
    protected int delay;
    protected SoundInstance.Attenuation attenuation = SoundInstance.Attenuation.LINEAR;

    protected AbstractSoundInstance(SoundEvent sound, SoundSource source, RandomSource random) {
        this.sound = sound;
        this.source = source;
        this.random = random;
    }

    @Override public Identifier getLocation() { return sound.location(); }

    @Override public boolean isLooping() { return looping; }

    /**
     * This stub lists location, source, volume, pitch, looping and position; the game's form names
     * only the sound's location.
     */
    @Override public String toString() {
        return getLocation() + " " + source + " volume " + volume + " pitch " + pitch + (looping ? " looping" : "")
                + (relative ? " relative" : String.format(" at %.2f %.2f %.2f", x, y, z)) + " " + attenuation;
    }
}

// Stand-in for Minecraft's net.minecraft.client.resources.sounds.SoundInstance: a sound as the client plays it, written from the mod's calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;

public interface SoundInstance {
    Identifier getLocation();

    boolean isLooping();

    enum Attenuation { NONE, LINEAR }
}

/*
 * Registers every sound event the HID uses under the mod's namespace and offers one helper that
 * plays them from a player. Registration happens in the static initializers, so calling init or
 * touching any field during startup registers them all in declaration order, before the sound
 * registry is frozen.
 */
package com.welnetia.microhid.sound;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;

/**
 * Every HID sound, registered once by name.
 */
public final class ModSounds
{
    public static final SoundEvent HID_DRAW = register("hid_draw");

    public static final SoundEvent HID_LIGHT_CHARGE = register("hid_light_charge");
    public static final SoundEvent HID_LIGHT_FIRE = register("hid_light_fire");
    public static final SoundEvent HID_LIGHT_COOLDOWN = register("hid_light_cooldown");
    public static final SoundEvent HID_HEAVY_CHARGE = register("hid_heavy_charge");
    public static final SoundEvent HID_HEAVY_FIRE = register("hid_heavy_fire");
    public static final SoundEvent HID_HEAVY_COOLDOWN = register("hid_heavy_cooldown");
    public static final SoundEvent HID_INSPECT = register("hid_inspect");

    public static final SoundEvent HID_BROKEN_CHARGE = register("hid_broken_charge");
    public static final SoundEvent HID_BROKEN_FIRE = register("hid_broken_fire");
    public static final SoundEvent HID_BROKEN_COOLDOWN = register("hid_broken_cooldown");

    private ModSounds() {}

    /**
     * The same identifier serves as the registry key and as the event's sound location, so each
     * name needs a matching sound definition.
     */
    private static SoundEvent register(String name)
    {
        Identifier id = Identifier.fromNamespaceAndPath("welnetia_microhid", name);
        // Variable-range events scale their hearing distance with the volume given at play time.
        return Registry.register(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
    }

    /** Plays the sound at the source player's position in the players category. */
    public static void playAt(Player source, SoundEvent sound, float volume, float pitch)
    {
        // Passing the source as the first argument leaves that player out of the server's
        // broadcast; others nearby hear it, and the source hears it only if their own client plays
        // it too.
        source.level().playSound(source, source.getX(), source.getY(), source.getZ(), sound, SoundSource.PLAYERS, volume, pitch);
    }

    /** Forces class loading so the sounds above are registered. */
    public static void init() {}
}

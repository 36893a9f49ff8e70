/*
 * Declares the mod's sound events, each registered under the same id it uses as its sound
 * location. Registration runs in the static initialisers through sound, so each constant registers
 * once, when the class first initialises.
 */
package com.welnetia.microhid.experimental;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

/**
 * Sound events in the welnetia_microhid namespace, registered as soon as this class loads.
 */
public final class ExperimentalSounds {
  public static final SoundEvent DISRUPTOR_CHARGE_BURST = sound("disruptor_charge_burst");
  public static final SoundEvent DISRUPTOR_CHARGE_DISINTEGRATION = sound("disruptor_charge_disintegration");
  public static final SoundEvent DISRUPTOR_BURST = sound("disruptor_burst");
  public static final SoundEvent DISRUPTOR_FIRE = sound("disruptor_fire");
  public static final SoundEvent DISRUPTOR_RELOAD = sound("disruptor_reload");
  public static final SoundEvent DISRUPTOR_BROKEN = sound("disruptor_broken");
  public static final SoundEvent DISRUPTOR_MODE = sound("disruptor_mode");

  public static final SoundEvent JAILBIRD_EQUIP = sound("jailbird_equip");
  public static final SoundEvent JAILBIRD_SWING = sound("jailbird_swing");
  public static final SoundEvent JAILBIRD_CHARGE_START = sound("jailbird_charge_start");
  public static final SoundEvent JAILBIRD_CHARGE_HOLD = sound("jailbird_charge_hold");
  public static final SoundEvent JAILBIRD_CHARGE_RUN = sound("jailbird_charge_run");
  public static final SoundEvent JAILBIRD_HIT = sound("jailbird_hit");
  public static final SoundEvent JAILBIRD_CHARGE_HIT = sound("jailbird_charge_hit");
  public static final SoundEvent JAILBIRD_BREAK = sound("jailbird_break");
  public static final SoundEvent JAILBIRD_INSPECT = sound("jailbird_inspect");

  private ExperimentalSounds() {
  }

  /**
   * A variable range event takes its hearing distance from the played volume instead of a fixed
   * range.
   */
  private static SoundEvent sound(String name) {
    Identifier id = Identifier.fromNamespaceAndPath("welnetia_microhid", name);
    return Registry.register(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
  }

  /**
   * The empty body is enough: calling it triggers class initialisation, which runs every
   * registration above.
   */
  public static void init() {
  }
}

/*
 * Keeps at most one sound loop per player in the level in step with that player's weapon state,
 * and plays a UI equip sound when the local player switches to the jailbird. tick must run with
 * client.player and client.level set. Each call picks a desired sound per player from phase, kind
 * and mode, replaces or starts the Loop held in LOOPS, records the phase in PHASES, then drops
 * entries for players who left the level. clear stops every loop and resets all shared state. Each
 * Loop also stops itself once its player is removed, dies or stops holding a weapon.
 */
package com.welnetia.microhid.experimental.client;

import com.welnetia.microhid.experimental.ExperimentalSounds;
import com.welnetia.microhid.experimental.ExperimentalStatePayload;
import com.welnetia.microhid.experimental.ExperimentalWeapons;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;

final class ExperimentalSoundDriver {
  /**
   * Keyed by player UUID; the stored Loop is the one currently playing for that player.
   */
  private static final Map<UUID, Loop> LOOPS = new HashMap<>();
  private static final Map<UUID, Integer> PHASES = new HashMap<>();
  /**
   * The previous tick's main-hand result, so the equip sound fires only on the change from not
   * holding to holding.
   */
  private static boolean hadJailbird;

  static void tick(Minecraft client) {
    boolean jailbird = client.player.getMainHandItem().is(ExperimentalWeapons.JAILBIRD);
    if (jailbird && !hadJailbird) {
      client.getSoundManager().play(SimpleSoundInstance.forUI(
          ExperimentalSounds.JAILBIRD_EQUIP, 1F, 0.6F));
    }
    hadJailbird = jailbird;

    for (AbstractClientPlayer player : client.level.players()) {
      boolean held = ExperimentalWeapons.isWeapon(player.getMainHandItem());
      ExperimentalStatePayload state = ExperimentalClient.state(player);
      SoundEvent desired = null;
      // Gun charge sounds depend on mode alone; the jailbird uses a start sound while charging and
      // a hold sound once charged.
      if (held && (state.phase() == ExperimentalStatePayload.CHARGING || state.phase() == ExperimentalStatePayload.CHARGED)) {
        desired = state.kind() == 0
            ? state.mode() == 0
                ? ExperimentalSounds.DISRUPTOR_CHARGE_BURST
                : ExperimentalSounds.DISRUPTOR_CHARGE_DISINTEGRATION
            : state.phase() == ExperimentalStatePayload.CHARGED
                ? ExperimentalSounds.JAILBIRD_CHARGE_HOLD
                : ExperimentalSounds.JAILBIRD_CHARGE_START;
      } else if (held && state.phase() == ExperimentalStatePayload.DASHING) {
        desired = ExperimentalSounds.JAILBIRD_CHARGE_RUN;
      } else if (held && state.kind() == 1 && state.phase() == ExperimentalStatePayload.INSPECTING) {
        desired = ExperimentalSounds.JAILBIRD_INSPECT;
      }

      Loop active = LOOPS.get(player.getUUID());
      // A loop is stopped when the wanted sound changes or becomes null, or when the UUID now maps
      // to a different player object.
      if (active != null && (active.event != desired || active.player != player)) {
        client.getSoundManager().stop(active);
        LOOPS.remove(player.getUUID());
        active = null;
      }
      if (desired != null && active == null) {
        // The local player's loop plays relative with no attenuation; only the hold and run sounds
        // repeat, and the other sounds play through once.
        active = new Loop(player, desired, player == client.player,
            desired == ExperimentalSounds.JAILBIRD_CHARGE_HOLD
                || desired == ExperimentalSounds.JAILBIRD_CHARGE_RUN);
        LOOPS.put(player.getUUID(), active);
        client.getSoundManager().play(active);
      }

      // A player not holding a weapon is recorded as IDLE whatever the synced phase says.
      PHASES.put(player.getUUID(), held ? state.phase() : ExperimentalStatePayload.IDLE);
    }
    // Loops whose player object is no longer in the level's player list are stopped as well as
    // removed, so no sound outlives its player.
    LOOPS.entrySet().removeIf(entry -> {
      if (!client.level.players().contains(entry.getValue().player)) {
        client.getSoundManager().stop(entry.getValue());
        return true;
      }
      return false;
    });
    PHASES.keySet().removeIf(id -> client.level.getPlayerByUUID(id) == null);
  }

  /**
   * Stops and forgets every loop and resets the equip tracking, so the next tick starts from
   * nothing.
   */
  static void clear(Minecraft client) {
    LOOPS.values().forEach(loop -> client.getSoundManager().stop(loop));
    LOOPS.clear();
    PHASES.clear();
    hadJailbird = false;
  }

  /**
   * A sound that follows one player, or plays at the listener when relative.
   */
  private static final class Loop extends AbstractTickableSoundInstance {
    final Player player;
    final SoundEvent event;

    Loop(Player player, SoundEvent event, boolean local) {
      this(player, event, local, true);
    }

    Loop(Player player, SoundEvent event, boolean local, boolean loop) {
      super(event, SoundSource.PLAYERS, RandomSource.create());
      this.player = player;
      this.event = event;
      looping = loop;
      volume = 0.65F;
      pitch = 1F;
      // A relative sound sits at offset zero, which places it on the listener; others start at the
      // player's eye position.
      relative = local;
      attenuation = local ? SoundInstance.Attenuation.NONE : SoundInstance.Attenuation.LINEAR;
      updatePosition();
    }

    private void updatePosition() {
      if (relative) {
        x = y = z = 0;
      } else {
        x = player.getX();
        y = player.getEyeY();
        z = player.getZ();
      }
    }

    @Override
    public void tick() {
      // Stopping here covers the ticks between driver updates, e.g. a player dying while still
      // mid-charge.
      if (player.isRemoved() || !player.isAlive()
          || !ExperimentalWeapons.isWeapon(player.getMainHandItem())) stop();
      else updatePosition();
    }
  }
}

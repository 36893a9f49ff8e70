/*
 * Runs the server-side state machine for experimental weapons once per server tick. Key states
 * arrive through input, which turns them into per-player edge flags in INPUTS. tickServer then
 * scans every item entity and player inventory, quarantines any weapon id found in more than one
 * place, advances the ExperimentalAction objects in ACTIONS keyed by stack id, and starts new
 * actions from input via handle. It then pushes a changed snapshot of each player's held weapon to
 * that player and to those tracking them. The three maps are shared static state, trimmed by
 * disconnect and emptied by clear.
 */
package com.welnetia.microhid.experimental;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

public final class ExperimentalController {
  /**
   * Input older than 10 ticks of overworld game time counts as stale, and the held keys are then
   * treated as released.
   */
  private static final int INPUT_TIMEOUT = 10;

  /**
   * INPUTS is keyed by player UUID; LAST_SENT holds the last payload sent per player so unchanged
   * state is not resent.
   */
  private static final Map<UUID, Controls> INPUTS = new HashMap<>();
  /**
   * Keyed by stack id rather than player, so an action follows the item it was started on.
   */
  private static final Map<UUID, ExperimentalAction> ACTIONS = new HashMap<>();
  private static final Map<UUID, ExperimentalStatePayload> LAST_SENT = new HashMap<>();

  private ExperimentalController() {
  }

  record Located(ItemStack stack, Entity holder) {
  }

  /**
   * Holds the last reported key state plus latched edge flags. The flags stay set across several
   * packets until consume runs at the end of the tick, so a quick tap between two ticks is not
   * lost.
   */
  static final class Controls {
    UUID stackId;
    long updated;
    boolean attack;
    boolean use;
    boolean alternate;
    boolean inspect;
    boolean attackPressed;
    boolean usePressed;
    boolean useReleased;
    boolean alternatePressed;
    boolean inspectPressed;

    /**
     * Example: updated at tick 100, still fresh at 110, stale at 111.
     */
    boolean fresh(long now) {
      return now - updated <= INPUT_TIMEOUT;
    }

    void accept(long now, UUID id, boolean attackDown, boolean useDown, boolean alternateDown, boolean inspectDown) {
      // Switching to another stack drops all held and pending keys, so an edge from the previous
      // weapon cannot trigger the new one.
      if (!id.equals(stackId)) {
        reset();
        stackId = id;
      }
      // Edges compare against the previous packet; useReleased latches only when use goes from
      // held to not held.
      attackPressed |= attackDown && !attack;
      usePressed |= useDown && !use;
      useReleased |= !useDown && use;
      alternatePressed |= alternateDown && !alternate;
      inspectPressed |= inspectDown && !inspect;
      attack = attackDown;
      use = useDown;
      alternate = alternateDown;
      inspect = inspectDown;
      updated = now;
    }

    void consume() {
      attackPressed = usePressed = useReleased = alternatePressed = inspectPressed = false;
    }

    /**
     * Clears the held state as well, so the next held key after a reset is seen as a new press.
     */
    void reset() {
      attack = use = alternate = inspect = false;
      consume();
    }
  }

  /**
   * Input is ignored unless the sender is alive, not spectating and holding a weapon in the main
   * hand; calling identify here may assign the held stack its id.
   */
  public static void input(ServerPlayer player, boolean attack, boolean use, boolean alternate, boolean inspect) {
    ItemStack stack = player.getMainHandItem();
    if (!player.isAlive() || player.isSpectator() || !ExperimentalWeapons.isWeapon(stack)) {
      return;
    }
    INPUTS.computeIfAbsent(player.getUUID(), ignored -> new Controls())
            .accept(now(player), ExperimentalComponents.identify(stack), attack, use, alternate, inspect);
  }

  /**
   * Uses overworld game time so every dimension shares the clock that tickServer uses.
   */
  private static long now(ServerPlayer player) {
    return player.level().getServer().overworld().getGameTime();
  }

  public static void tickServer(MinecraftServer server) {
    long now = server.overworld().getGameTime();
    // Starts from the player list and adds players met as level entities; the set removes
    // duplicates.
    Set<ServerPlayer> players = new HashSet<>(server.getPlayerList().getPlayers());
    Map<UUID, List<Located>> found = new HashMap<>();
    // Identity set: one ItemStack object reached through both an inventory slot and
    // getMainHandItem counts once, while two distinct stacks carrying one id are both recorded.
    Set<ItemStack> seen = Collections.newSetFromMap(new IdentityHashMap<>());
    for (ServerLevel level : server.getAllLevels()) {
      for (Entity entity : level.getAllEntities()) {
        if (entity instanceof ServerPlayer player) {
          players.add(player);
        } else if (entity instanceof ItemEntity item && item.isAlive()) {
          collect(found, seen, item.getItem(), item);
        }
      }
    }
    for (ServerPlayer player : players) {
      for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
        collect(found, seen, player.getInventory().getItem(slot), player);
      }
      collect(found, seen, player.getMainHandItem(), player);
      collect(found, seen, player.getOffhandItem(), player);
    }
    // Stacks sharing one id in several places are duplicates and get quarantined.
    for (List<Located> locations : found.values()) {
      if (locations.size() != 1) {
        for (Located location : locations) {
          ExperimentalComponents.quarantine(location.stack());
        }
      }
    }

    // An action ends when its stack is missing, duplicated or quarantined, or when tick returns
    // true.
    Iterator<Map.Entry<UUID, ExperimentalAction>> iterator = ACTIONS.entrySet().iterator();
    while (iterator.hasNext()) {
      Map.Entry<UUID, ExperimentalAction> entry = iterator.next();
      List<Located> locations = found.get(entry.getKey());
      if (locations == null || locations.size() != 1 || locations.getFirst().stack().getOrDefault(ExperimentalComponents.QUARANTINED, false)) {
        iterator.remove();
        continue;
      }
      ExperimentalAction action = entry.getValue();
      Controls controls = INPUTS.get(action.owner.getUUID());
      // Input is passed only when the owner's controls belong to this action's stack; otherwise
      // tick receives null.
      if (controls != null && !action.id.equals(controls.stackId)) controls = null;
      if (action.tick(locations.getFirst(), controls, now)) {
        iterator.remove();
      }
    }

    for (ServerPlayer player : players) {
      Controls controls = INPUTS.get(player.getUUID());
      ItemStack stack = player.getMainHandItem();
      if (controls != null) {
        // Stale controls are reset before handling, so keys from a client that stopped sending are
        // not held forever.
        if (!controls.fresh(now)) {
          controls.reset();
        }
        if (player.isAlive() && !player.isSpectator()
                && ExperimentalWeapons.isWeapon(stack)
                && ExperimentalComponents.identify(stack).equals(controls.stackId)) {
          handle(player, stack, controls, now);
        }
        // Edge flags are cleared every tick whether or not they were used, so one press acts for
        // at most one tick.
        controls.consume();
      }
      ExperimentalStatePayload payload = snapshot(player);
      // put returns the previous payload, which is null on the first tick and never equal, so a
      // payload goes out on the first tick and whenever any record field changes.
      if (!payload.equals(LAST_SENT.put(player.getUUID(), payload))) {
        ExperimentalStatePayload.broadcast(player, payload);
      }
    }

    Set<UUID> online = new HashSet<>();
    for (ServerPlayer player : players) {
      online.add(player.getUUID());
    }
    // Drops entries for players no longer found, alongside disconnect.
    INPUTS.keySet().retainAll(online);
    LAST_SENT.keySet().retainAll(online);
  }

  private static void collect(Map<UUID, List<Located>> found, Set<ItemStack> seen, ItemStack stack, Entity holder) {
    // The seen check runs last, so non-weapon and empty stacks never enter the identity set.
    if (!ExperimentalWeapons.isWeapon(stack) || stack.isEmpty() || !seen.add(stack)) {
      return;
    }
    UUID id = ExperimentalComponents.identify(stack);
    // Refreshes the model flag of every scanned weapon each tick, dropped ones included.
    ExperimentalComponents.updateModel(stack);
    found.computeIfAbsent(id, ignored -> new ArrayList<>()).add(new Located(stack, holder));
  }

  private static void handle(ServerPlayer player, ItemStack stack, Controls controls, long now) {
    UUID id = ExperimentalComponents.identify(stack);
    ExperimentalAction active = ACTIONS.get(id);
    // Pressing attack during an inspection cancels it, and the same press can then start an attack
    // below.
    if (active != null && active.phase == ExperimentalStatePayload.INSPECTING && controls.attackPressed) {
      ACTIONS.remove(id);
      active = null;
    }
    // Nothing starts while an action runs, while the stack is broken, or before its ready tick.
    if (active != null || ExperimentalComponents.broken(stack) || ExperimentalComponents.readyAt(stack) > now) {
      return;
    }

    boolean disruptor = stack.is(ExperimentalWeapons.PARTICLE_DISRUPTOR);
    if (disruptor && controls.alternatePressed) {
      // Toggles between 0 and 1. This runs before the attack check, so a tick with both presses
      // fires in the new mode.
      stack.set(ExperimentalComponents.MODE, 1 - ExperimentalComponents.mode(stack));
      ExperimentalCombat.sound(player.level(), player.position(), ExperimentalSounds.DISRUPTOR_MODE);
    }

    if (controls.attackPressed) {
      if (disruptor) {
        int mode = ExperimentalComponents.mode(stack);
        int windup = mode == 0 ? ExperimentalAction.BURST_WINDUP : ExperimentalAction.DISINTEGRATION_WINDUP;
        // broken() already rejected an empty disruptor, so shots is at least 1 here and the result
        // stays at 0 or above.
        stack.set(ExperimentalComponents.SHOTS, ExperimentalComponents.shots(stack) - 1);
        // The cooldown covers the wind-up plus RESET_TICKS, with 20 extra ticks in burst mode
        // (mode 0).
        stack.set(ExperimentalComponents.READY_AT, now + windup + (mode == 0 ? 20 : 0) + ExperimentalAction.RESET_TICKS);
        ACTIONS.put(id, new ExperimentalAction(player, stack, ExperimentalStatePayload.CHARGING, windup));
      } else {
        ExperimentalCombat.sound(player.level(), player.position(), ExperimentalSounds.JAILBIRD_SWING);
        LivingEntity target = ExperimentalCombat.swing(player.level(), player);
        if (target != null && ExperimentalCombat.jailbirdHit(player.level(), player, target, false)) {
          // Wear grows by the hit damage truncated to int and is capped at 1000; e.g. wear 990
          // plus 15.7 damage gives 1000, and the stack is consumed.
          stack.set(ExperimentalComponents.WEAR, Math.min(1000,
                  ExperimentalComponents.wear(stack) + (int) ExperimentalCombat.jailbirdDamage(target, false)));
          ExperimentalCombat.sound(player.level(), target.position(), ExperimentalSounds.JAILBIRD_HIT);
          ExperimentalComponents.updateModel(stack);
          // A broken jailbird returns without a cooldown or action because the stack has just been
          // shrunk.
          if (ExperimentalComponents.wear(stack) >= 1000) {
            stack.shrink(1);
            ExperimentalCombat.sound(player.level(), player.position(), ExperimentalSounds.JAILBIRD_BREAK);
            return;
          }
        }
        stack.set(ExperimentalComponents.READY_AT, now + ExperimentalAction.SWING_RECOVERY);
        ACTIONS.put(id, new ExperimentalAction(player, stack, ExperimentalStatePayload.SWINGING, ExperimentalAction.SWING_RECOVERY));
      }
    } else if (!disruptor && controls.usePressed && controls.use) {
      stack.set(ExperimentalComponents.READY_AT, now + ExperimentalAction.SWING_RECOVERY);
      ACTIONS.put(id, new ExperimentalAction(player, stack, ExperimentalStatePayload.CHARGING, ExperimentalAction.JAILBIRD_CHARGE));
    } else if (controls.inspectPressed) {
      // Inspection lasts 60 ticks for the disruptor and 40 for the jailbird, and it sets no
      // cooldown.
      ACTIONS.put(id, new ExperimentalAction(player, stack, ExperimentalStatePayload.INSPECTING, disruptor ? 60 : 40));
    }
  }

  public static ExperimentalStatePayload snapshot(ServerPlayer player) {
    ItemStack stack = player.getMainHandItem();
    if (!ExperimentalWeapons.isWeapon(stack)) {
      return new ExperimentalStatePayload(player.getUUID(), 0, ExperimentalStatePayload.IDLE, 0, 0, 0, 0, 0);
    }
    ExperimentalAction active = ACTIONS.get(ExperimentalComponents.identify(stack));
    // Phase priority: a running action, then broken, then cooldown, then idle.
    int phase = active != null ? active.phase
            : ExperimentalComponents.broken(stack) ? ExperimentalStatePayload.BROKEN
            : ExperimentalComponents.readyAt(stack) > now(player) ? ExperimentalStatePayload.RECOVERING
            : ExperimentalStatePayload.IDLE;
    // Remaining cooldown clamped into int range and to 0 once passed; e.g. readyAt 105 at tick 100
    // gives 5.
    int ticks = active != null ? active.ticks : Math.clamp(ExperimentalComponents.readyAt(stack) - now(player), 0, Integer.MAX_VALUE);
    return new ExperimentalStatePayload(player.getUUID(),
            stack.is(ExperimentalWeapons.JAILBIRD) ? 1 : 0,
            phase,
            ticks,
            ExperimentalComponents.shots(stack),
            active != null ? active.mode : ExperimentalComponents.mode(stack),
            ExperimentalComponents.wear(stack),
            ExperimentalComponents.dashUses(stack));
  }

  /**
   * ACTIONS is not touched here; tickServer removes an action once its stack is no longer found
   * exactly once among scanned players and item entities.
   */
  static void disconnect(ServerPlayer player) {
    INPUTS.remove(player.getUUID());
    LAST_SENT.remove(player.getUUID());
  }

  static void clear() {
    INPUTS.clear();
    ACTIONS.clear();
    LAST_SENT.clear();
  }
}

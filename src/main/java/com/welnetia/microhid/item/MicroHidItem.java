package com.welnetia.microhid.item;

import com.welnetia.microhid.WelnetiaMicroHidMod;
import com.welnetia.microhid.component.HidEnergyComponent;
import com.welnetia.microhid.entity.HidArcEntity;
import com.welnetia.microhid.network.HidChargePayload;
import com.welnetia.microhid.network.HidEnergyPayload;
import com.welnetia.microhid.sound.ModSounds;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Per-player state lives in static trackers keyed by UUID, not on the stack. Only energy is stored
 * in the item. All durations are in ticks at 20 per second.
 */
public class MicroHidItem extends Item {

    // Tick durations
    public static final int LIGHT_CHARGE_TICKS    = 40;   // 2 s
    public static final int LIGHT_FIRE_TICKS      = 60;   // 3 s
    public static final int HEAVY_CHARGE_TICKS    = 140;  // 7 s
    public static final int POST_FIRE_COOLDOWN_TICKS  = 10;   // 0.5 s — forced cooldown after any beam fire
    public static final int DEPLETED_COOLDOWN_TICKS   = 600;  // 30 s  — forced cooldown when energy hits 0
    public static final int LIGHT_RECOVERY_TICKS  = 20;   // 1 s
    public static final int HEAVY_RECOVERY_TICKS  = 40;   // 2 s
    public static final int INSPECT_TICKS         = 60;   // 3 s

    // Ticks without a received payload before server treats button as released
    private static final int INPUT_TIMEOUT_TICKS = 20;   // 1 s

    // Per-player state machines, keyed by player UUID
    private static final Map<UUID, StateTracker> TRACKERS = new ConcurrentHashMap<>();

    public MicroHidItem(Properties properties) {
        // Every new stack starts with 100 energy, the same value a recharge restores.
        super(properties.component(HidEnergyComponent.HID_ENERGY, HidEnergyComponent.MAX_ENERGY));
    }

    public static StateTracker getTracker(Player player) {
        // Creates a tracker on first access, so this never returns null. The other static entry
        // points use get() and do nothing for a player without one.
        return TRACKERS.computeIfAbsent(player.getUUID(), k -> new StateTracker());
    }

    public static void clearTracker(Player player) {
        StateTracker t = TRACKERS.remove(player.getUUID());
        // Discards any live arc so no beam entity outlives its tracker.
        if (t != null) stopArc(t);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Right-click does nothing. Trigger state arrives only through StateTracker.setInput.
        return InteractionResult.PASS;
    }

    @Override
    public boolean canDestroyBlock(ItemStack stack, BlockState state, Level level, BlockPos pos, LivingEntity miner) {
        // Swinging the item never breaks blocks.
        return false;
    }

    public void tick(Player player, ItemStack stack) {
        // Input expiry runs before the switch so a lost release is seen this tick. The click flag
        // is read every tick, even in states that ignore it, so a click made while charging cannot
        // fire a later HEAVY_CHARGED.
        StateTracker t = getTracker(player);

        // Expire stale input
        t.tickInputTimeout();

        // Consume the one-shot light-click flag for this tick
        boolean lightClicked = t.isLightClick();

        // Apply a recharge granted by tickCooldown
        if (t.pendingRecharge && stack.getItem() == this && HidEnergyComponent.isDepleted(stack)) {
            // If the held stack is not a depleted HID, pendingRecharge stays set and is applied on
            // a later tick that has one.
            HidEnergyComponent.setEnergy(stack, HidEnergyComponent.MAX_ENERGY);
            t.pendingRecharge = false;
            HidEnergyPayload.broadcast(player, HidEnergyComponent.getEnergy(stack));
        }

        switch (t.state) {

            case IDLE -> {
                // After any recovery, player must release ALL triggers before re-charge is allowed.
                if (t.requireTriggerRelease) {
                    // Waiting here keeps a still-held trigger from chaining straight from recovery
                    // into a new charge.
                    if (t.lightHeld || t.heavyHeld) return;
                    t.requireTriggerRelease = false;
                }

                // A depleted pack cannot start charging; only a cooldown expiry refills it.
                if (HidEnergyComponent.isDepleted(stack)) return;

                // Light held -> normal charge
                if (t.lightHeld) {
                    // Light wins when both triggers are held.
                    t.state = MicroHidState.LIGHT_CHARGING;
                    t.timer = LIGHT_CHARGE_TICKS;
                    broadcast(player, t);
                // Heavy hold -> heavy attack path
                } else if (t.heavyHeld) {
                    t.state = MicroHidState.HEAVY_CHARGING;
                    t.timer = HEAVY_CHARGE_TICKS;
                    broadcast(player, t);
                }
            }

            case LIGHT_CHARGING -> {
                if (!t.lightHeld) { enterRecovery(player, t); return; }
                // Pre-decrement: 40 held ticks reach firing, and a release at any point goes to
                // light recovery.
                if (--t.timer <= 0) {
                    t.state = MicroHidState.LIGHT_FIRING;
                    t.timer = LIGHT_FIRE_TICKS;
                    // A fresh drain remainder and burst id per burst, so leftover fractions do not
                    // carry over and kills by arcs from older bursts are ignored.
                    t.drainRemainder = 0;
                    t.burstId++;
                    broadcast(player, t);
                }
            }

            case HEAVY_CHARGING -> {
                if (!t.heavyHeld) { enterRecovery(player, t); return; }
                if (--t.timer <= 0) {
                    t.state = MicroHidState.HEAVY_CHARGED;
                    // Stays charged with no time limit while heavy is held; a left click fires.
                    t.timer = 0;
                    broadcast(player, t);
                }
            }

            case HEAVY_CHARGED -> {
                if (!t.heavyHeld) { enterRecovery(player, t); return; }
                if (lightClicked) startHeavyFire(player, t);
            }

            case LIGHT_FIRING -> {
                if (!HidEnergyComponent.isDepleted(stack)) {
                    // 10 damage per arc and 2 energy per second, which is one energy every 10
                    // ticks or 6 over a full 60-tick burst. The timer pauses once the pack is
                    // empty.
                    applyBeamTick(player, stack, t, 10f, 2);
                    t.timer--;
                }
                if (HidEnergyComponent.isDepleted(stack) || t.timer <= 0)
                    enterCooldown(player, stack, t);
            }

            // The heavy beam has no timer and ignores releasing heavy; it runs until a left click
            // or an empty pack. At 5 energy per second a full 100 lasts 400 ticks.
            case HEAVY_FIRING -> {
                // A second left click mid-fire instant-stops the beam.
                if (lightClicked) { enterCooldown(player, stack, t); return; }
                if (!HidEnergyComponent.isDepleted(stack))
                    applyBeamTick(player, stack, t, 20f, 5);
                if (HidEnergyComponent.isDepleted(stack))
                    enterCooldown(player, stack, t);
            }

            case LIGHT_RECOVERY, HEAVY_RECOVERY -> {
                if (--t.timer <= 0) {
                    t.state = MicroHidState.IDLE;
                    t.timer = 0;
                    broadcast(player, t);
                }
            }

            case INSPECTING -> {
                if (!t.lightHeld && !t.heavyHeld) {
                    // Any held trigger ends inspection at once without counting down.
                    if (--t.timer > 0) return;
                }
                t.state = MicroHidState.IDLE;
                t.timer = 0;
                broadcast(player, t);
            }

            case COOLDOWN -> {
                // This branch refills the stack directly if it is a depleted HID; otherwise, as in
                // tickCooldown, the refill is deferred through pendingRecharge.
                t.timer--;
                if (t.timer <= 0) {
                    if (t.rechargingCooldown && stack.getItem() == this && HidEnergyComponent.isDepleted(stack)) {
                        HidEnergyComponent.setEnergy(stack, HidEnergyComponent.MAX_ENERGY);
                        HidEnergyPayload.broadcast(player, HidEnergyComponent.getEnergy(stack));
                    } else if (t.rechargingCooldown) {
                        t.pendingRecharge = true;
                    }
                    t.rechargingCooldown = false;
                    t.state = MicroHidState.IDLE;
                    t.timer = 0;
                    broadcast(player, t);
                }
            }
        }
    }

    /** Start heavy firing and clear the kill tracker for this new burst. */
    private void startHeavyFire(Player player, StateTracker t) {
        t.state = MicroHidState.HEAVY_FIRING;
        t.timer = 0;
        t.drainRemainder = 0;
        t.burstId++;
        // The Warden set is cleared only here, so it spans one heavy beam, including kills that
        // land after the beam ends.
        t.wardensKilledThisHeavyBeam.clear();
        broadcast(player, t);
    }

    /** Enter mandatory post-fire cooldown. Grants advancement credit if conditions are met. */
    private void enterCooldown(Player player, ItemStack stack, StateTracker t) {
        // Saved before the state change so the cooldown sound and the advancement check still know
        // which beam ended.
        t.lastFiringState = t.state;
        t.state = MicroHidState.COOLDOWN;
        t.rechargingCooldown = HidEnergyComponent.isDepleted(stack);
        // An empty pack gets 600 ticks and a refill at the end; otherwise the 10-tick post-fire
        // lockout applies.
        t.timer = t.rechargingCooldown ? DEPLETED_COOLDOWN_TICKS : POST_FIRE_COOLDOWN_TICKS;

        // Checked at beam end as well as on each kill.
        tryGrantWardenAdvancement(player, t);

        broadcast(player, t);
    }

    private static void tryGrantWardenAdvancement(Player player, StateTracker t) {
        // Counts during a heavy beam or after one has ended, since kills from its arcs may arrive
        // later.
        if (t.lastFiringState != MicroHidState.HEAVY_FIRING && t.state != MicroHidState.HEAVY_FIRING) return;
        // Needs three distinct Wardens; the UUID set ignores repeat kills of the same one.
        if (t.wardensKilledThisHeavyBeam.size() < 3) return;
        if (!(player instanceof ServerPlayer sp)) return;

        Identifier id = Identifier.fromNamespaceAndPath("welnetia_microhid", "control_contain_protect");
        AdvancementHolder holder = sp.level().getServer().getAdvancements().get(id);
        // Does nothing if the advancement is not loaded. Otherwise awards its "impossible"
        // criterion.
        if (holder != null) sp.getAdvancements().award(holder, "impossible");
    }

    /** Enter the correct recovery state. Called on button release or on reset while active. */
    private static void enterRecovery(Player player, StateTracker t) {
        // Only resetIfActive reaches here from a firing state; releases in tick come from charging
        // states.
        t.recoveryFromFiring = (t.state == MicroHidState.LIGHT_FIRING || t.state == MicroHidState.HEAVY_FIRING);
        if (t.recoveryFromFiring) {
            t.lastFiringState = t.state;
        }
        boolean heavy = t.state == MicroHidState.HEAVY_CHARGING
                     || t.state == MicroHidState.HEAVY_CHARGED
                     || t.state == MicroHidState.HEAVY_FIRING;
        t.state = heavy ? MicroHidState.HEAVY_RECOVERY : MicroHidState.LIGHT_RECOVERY;
        t.timer = heavy ? HEAVY_RECOVERY_TICKS : LIGHT_RECOVERY_TICKS;
        t.requireTriggerRelease = true;
        t.rechargingCooldown = false;
        broadcast(player, t);
    }

    /** Starts inspecting, only while holding the item, idle and with no trigger held. */
    public static void requestInspect(Player player) {
        if (!player.getMainHandItem().is(WelnetiaMicroHidMod.MICRO_HID)) return;

        StateTracker t = getTracker(player);
        if (t.state != MicroHidState.IDLE || t.lightHeld || t.heavyHeld) return;

        t.state = MicroHidState.INSPECTING;
        t.timer = INSPECT_TICKS;
        broadcast(player, t);
    }

    /** Records a kill by the given burst; only Wardens count. */
    public static void recordProjectileKill(Player owner, LivingEntity victim, int burstId) {
        StateTracker t = TRACKERS.get(owner.getUUID());
        // Kills from arcs of an earlier burst, or for a player without a tracker, are ignored.
        if (t == null || t.burstId != burstId) return;
        if (!(victim instanceof Warden)) return;

        t.wardensKilledThisHeavyBeam.add(victim.getUUID());
        tryGrantWardenAdvancement(owner, t);
    }

    /** Ends inspecting at once, or sends a charging/firing state into recovery; clears input. */
    public static void resetIfActive(Player player) {
        StateTracker t = TRACKERS.get(player.getUUID());
        // Cooldown and recovery are left to run so a reset cannot shorten them.
        if (t == null || t.state == MicroHidState.IDLE
                      || t.state == MicroHidState.COOLDOWN
                      || t.state == MicroHidState.LIGHT_RECOVERY
                      || t.state == MicroHidState.HEAVY_RECOVERY) return;

        if (t.state == MicroHidState.INSPECTING) {
            t.state = MicroHidState.IDLE;
            t.timer = 0;
            t.rechargingCooldown = false;
            // Clearing input also restarts the input timeout but leaves any pending light-click
            // flag set.
            t.setInput(false, false);
            broadcast(player, t);
            return;
        }

        enterRecovery(player, t);
        t.setInput(false, false);
    }

    /** Advance the cooldown / recovery timer by one tick (independent of item presence). */
    public static void tickCooldown(Player player) {
        StateTracker t = TRACKERS.get(player.getUUID());
        if (t == null) return;
        if (t.state != MicroHidState.COOLDOWN
                && t.state != MicroHidState.LIGHT_RECOVERY
                && t.state != MicroHidState.HEAVY_RECOVERY) return;
        t.timer--;
        if (t.timer <= 0) {
            // If a depleted cooldown is counting down, grant recharge on the next tick().
            if (t.rechargingCooldown) {
                t.pendingRecharge = true;
            }
            t.rechargingCooldown = false;
            t.state = MicroHidState.IDLE;
            t.timer = 0;
            broadcast(player, t);
        }
    }

    private static void broadcast(Player player, StateTracker t) {
        // Any move out of a firing state removes the arc, so no beam outlives its burst.
        if (t.state != MicroHidState.LIGHT_FIRING && t.state != MicroHidState.HEAVY_FIRING) {
            stopArc(t);
        }
        SoundEvent sound = transitionSound(t);
        if (sound != null) ModSounds.playAt(player, sound, 1f, 1f);
        HidChargePayload.broadcast(player, t.state, t.timer);
    }

    private static SoundEvent transitionSound(StateTracker t) {
        return switch (t.state) {
            case LIGHT_CHARGING  -> ModSounds.HID_LIGHT_CHARGE;
            case HEAVY_CHARGING  -> ModSounds.HID_HEAVY_CHARGE;
            case LIGHT_FIRING    -> ModSounds.HID_LIGHT_FIRE;
            case HEAVY_FIRING    -> ModSounds.HID_HEAVY_FIRE;
            // Recovery from charging is silent. Only recovery after firing plays the stop sound of
            // the beam that ran.
            case LIGHT_RECOVERY, HEAVY_RECOVERY ->
                    !t.recoveryFromFiring ? null
                    : t.lastFiringState == MicroHidState.HEAVY_FIRING
                            ? ModSounds.HID_HEAVY_COOLDOWN : ModSounds.HID_LIGHT_COOLDOWN;
            case COOLDOWN        ->
                    t.lastFiringState == MicroHidState.HEAVY_FIRING
                            ? ModSounds.HID_HEAVY_COOLDOWN : ModSounds.HID_LIGHT_COOLDOWN;
            default              -> null;   // IDLE, HEAVY_CHARGED, INSPECTING: silent
        };
    }

    private static void stopArc(StateTracker tracker) {
        if (tracker.activeArc != null) {
            tracker.activeArc.discard();
            tracker.activeArc = null;
        }
    }

    // -------------------------------------------------------------------------

    public static class StateTracker {
        public MicroHidState state          = MicroHidState.IDLE;
        public int           timer          = 0;
        public boolean       lightHeld      = false;
        public boolean       heavyHeld      = false;
        public boolean       lightHeldLast  = false;   // lightHeld before the latest input
        public boolean       heavyHeldLast  = false;   // heavyHeld before the latest input
        public MicroHidState lastFiringState = MicroHidState.IDLE;  // used to pick cooldown sound
        public int           drainRemainder = 0;
        public int           burstId        = 0;
        public HidArcEntity  activeArc      = null;
        /** After a recovery, player must release all triggers before re-charging. */
        public boolean       requireTriggerRelease = false;

        /** True when recovery was entered from a firing state (so the stop sound should play). */
        public boolean recoveryFromFiring = false;

        /** Set by setInput() when lightHeld goes false → true; cleared by isLightClick(). */
        private boolean lightClickPending = false;

        public boolean isLightClick() {
            boolean v = lightClickPending;
            lightClickPending = false;
            return v;
        }

        public boolean isHeavyClick() {
            // Not consumed, unlike the light click: stays true until the next setInput.
            return heavyHeld && !heavyHeldLast;
        }

        /** Warden UUIDs killed since the current heavy beam started. Server-side only. */
        public final Set<UUID> wardensKilledThisHeavyBeam = new HashSet<>();

        /**
         * Set by tickCooldown when a depleted cooldown expires.
         * Processed at the top of the next tick().
         */
        public boolean pendingRecharge = false;

        /**
         * True while a depleted-pack 30 s cooldown is counting down.
         * When the timer hits 0 the server recharges the item to 100.
         */
        public boolean rechargingCooldown = false;

        /**
         * Ticks since the last setInput() call on the server.
         * Starts at INPUT_TIMEOUT_TICKS so the timeout fires on the very first server tick
         * if no payload has arrived yet. Reset to 0 by setInput().
         */
        private int inputAge = INPUT_TIMEOUT_TICKS;

        public void setInput(boolean light, boolean heavy) {
            // Rising edge only, so light held across many payloads sets the flag once.
            if (light && !lightHeld) lightClickPending = true;
            lightHeldLast = lightHeld;
            heavyHeldLast = heavyHeld;
            lightHeld = light;
            heavyHeld = heavy;
            inputAge = 0;
        }

        /** Called once per server tick. Clears stale button state when input payloads stop arriving. */
        private void tickInputTimeout() {
            // Capped at the limit so the count never overflows. A client must resend input within
            // 20 ticks to keep triggers held.
            if (inputAge < INPUT_TIMEOUT_TICKS) inputAge++;
            if (inputAge >= INPUT_TIMEOUT_TICKS) {
                lightHeld = false;
                heavyHeld = false;
            }
        }
    }

    private void applyBeamTick(Player player, ItemStack stack, StateTracker tracker,
                                float damagePerTick, int energyCostPerSecond) {
        Level level = player.level();
        // Beam spawning and energy drain run only on the server level.
        if (level instanceof ServerLevel) {
            HidArcEntity.spawn(player, damagePerTick, tracker.state == MicroHidState.HEAVY_FIRING, tracker.burstId);
            // Adds the per-second cost each tick and pays one energy per full 20, giving the
            // per-second rate at 20 ticks per second. For example, cost 5 reaches 20 after 4 ticks
            // and pays 1.
            tracker.drainRemainder += energyCostPerSecond;
            if (tracker.drainRemainder >= 20) {
                int whole = tracker.drainRemainder / 20;
                HidEnergyComponent.consume(stack, whole);
                tracker.drainRemainder -= whole * 20;
                HidEnergyPayload.broadcast(player, HidEnergyComponent.getEnergy(stack));
            }
        }
    }
}

/*
 * Runs one use of a disruptor or jailbird stack, advanced once per tick by a caller that passes
 * the located stack, the latest controls and the game time. The constructor records the stack's
 * identity, weapon kind, mode and shot count. After that, tick changes phase, ticks, fired and
 * direction as the action moves through charging, firing, dashing, inspecting and recovering. tick
 * returns true when the action should be dropped. When the action stays alive but idles, it goes
 * through recover, which also writes the stack's READY_AT time.
 */
package com.welnetia.microhid.experimental;

import java.util.Comparator;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

final class ExperimentalAction {
    /**
     * Durations in ticks. RESET_TICKS is the disruptor's recovery after it finishes firing,
     * SWING_RECOVERY is the jailbird's recovery, and DASH_TICKS is the most ticks a dash can last.
     */
    static final int BURST_WINDUP = 20,
            DISINTEGRATION_WINDUP = 50,
            RESET_TICKS = 112,
            SWING_RECOVERY = 12,
            JAILBIRD_CHARGE = 40,
            DASH_TICKS = 20;
    /**
     * Blocks moved per dash tick, so a full 20-tick dash covers at most 0.85 * 20 = 17 blocks.
     */
    static final double DASH_SPEED = 0.85;

    final UUID id;
    final ServerPlayer owner;
    /**
     * kind is 1 for a jailbird and 0 for any other stack, and tick handles kind 0 as the
     * disruptor.
     */
    final int kind, mode, shotsRemaining;
    /**
     * phase holds ExperimentalStatePayload constants, ticks counts down within the current phase,
     * and fired counts shots made during this action.
     */
    int phase, ticks, fired;
    /**
     * For the disruptor this is re-aimed each tick while a player holds the stack. For the
     * jailbird it is fixed to a horizontal vector when the dash starts.
     */
    Vec3 direction;

    ExperimentalAction(ServerPlayer owner, ItemStack stack, int phase, int ticks) {
        this.id = ExperimentalComponents.identify(stack);
        this.owner = owner;
        this.kind = stack.is(ExperimentalWeapons.JAILBIRD) ? 1 : 0;
        this.mode = ExperimentalComponents.mode(stack);
        this.shotsRemaining = ExperimentalComponents.shots(stack);
        this.phase = phase;
        this.ticks = ticks;
        // Starts from the owner's aim, so a disruptor later held by a non-player still has a
        // direction to fire along.
        this.direction = ExperimentalCombat.aim(owner);
    }

    boolean tick(ExperimentalController.Located located, ExperimentalController.Controls controls, long now) {
        ItemStack stack = located.stack();
        Entity holder = located.holder();
        ServerLevel level = (ServerLevel) holder.level();
        // Recovering and swinging only count down, whoever holds the stack, and the action ends
        // when the count runs out.
        if (phase == ExperimentalStatePayload.RECOVERING || phase == ExperimentalStatePayload.SWINGING) return --ticks <= 0;
        // held uses reference equality, so a copy of the stack or a different stack in the owner's
        // hand does not count.
        boolean held = holder == owner && owner.getMainHandItem() == stack && owner.isAlive()
                && !owner.isSpectator() && !owner.isRemoved();
        // Inspecting ends early as soon as the owner stops holding this exact stack in the main
        // hand.
        if (phase == ExperimentalStatePayload.INSPECTING) return !held || --ticks <= 0;
        // The disruptor ignores held and controls. A pending shot still fires if the stack has
        // been dropped or is held by another entity, and it fires from that holder.
        if (kind == 0) {
            if (holder instanceof Player player && player.getMainHandItem() == stack) {
                direction = ExperimentalCombat.aim(player);
            }
            // When ticks reaches zero, the shot for the current phase is due.
            if (--ticks > 0) return false;
            if (phase == ExperimentalStatePayload.CHARGING || phase == ExperimentalStatePayload.FIRING) {
                // Non-player holders fire from 0.1 above their position.
                Vec3 start = holder instanceof Player player ? player.getEyePosition() : holder.position().add(0, 0.1, 0);
                ExperimentalCombat.fire(level, owner, holder, start, direction, mode);
                fired++;
                // Burst mode fires three shots, ten ticks apart
                if (mode == 0 && fired < 3) {
                    phase = ExperimentalStatePayload.FIRING; ticks = 10;
                } else if (ExperimentalComponents.shots(stack) == 0) {
                    ExperimentalCombat.sound(level, start, ExperimentalSounds.DISRUPTOR_BROKEN);
                    return true;
                } else {
                    recover(stack, now, RESET_TICKS);
                    ExperimentalCombat.sound(level, start, ExperimentalSounds.DISRUPTOR_RELOAD);
                }
            }
            return false;
        }
        // If the jailbird leaves the owner's hand mid-dash after five or more dash uses, it is
        // consumed and explodes on the owner, but only if the owner is still alive in the same
        // level. In every other case the action drops into recovery.
        if (!held) {
            if (phase == ExperimentalStatePayload.DASHING && ExperimentalComponents.dashUses(stack) >= 5) {
                stack.shrink(1);
                if (owner.isAlive() && !owner.isRemoved() && owner.level() == level) {
                    ExperimentalCombat.selfDestruct(level, owner);
                }
                return true;
            }
            recover(stack, now, SWING_RECOVERY);
            return false;
        }
        if (phase == ExperimentalStatePayload.CHARGING || phase == ExperimentalStatePayload.CHARGED) {
            // Missing or stale controls cancel the charge.
            if (controls == null || !controls.fresh(now)) { recover(stack, now, SWING_RECOVERY); return false; }
            if (controls.use) {
                // Holding use counts the construction ticks down; at zero the charge is complete.
                if (phase == ExperimentalStatePayload.CHARGING && --ticks <= 0) { phase = ExperimentalStatePayload.CHARGED; ticks = 0; }
            } else if (phase == ExperimentalStatePayload.CHARGED && controls.useReleased) {
                // Releasing use after a full charge starts the dash.
                phase = ExperimentalStatePayload.DASHING; ticks = DASH_TICKS;
                // The aim is flattened to the horizontal plane. If the player looks nearly
                // straight up or down, the flattened vector is too short to normalize, so the next
                // line falls back to the yaw alone.
                direction = ExperimentalCombat.aim(owner).multiply(1, 0, 1).normalize();
                if (direction.lengthSqr() < 0.01) direction = Vec3.directionFromRotation(0, owner.getYRot());
                // Each dash adds one to the stack's dash count. READY_AT covers the 20-tick dash
                // plus the 12-tick recovery.
                stack.set(ExperimentalComponents.DASH_USES, ExperimentalComponents.dashUses(stack) + 1);
                stack.set(ExperimentalComponents.READY_AT, now + DASH_TICKS + SWING_RECOVERY);
                ExperimentalComponents.updateModel(stack);
            } else recover(stack, now, SWING_RECOVERY);
            // While the jailbird is charging or charged, READY_AT is pushed 12 ticks ahead of the
            // current time on every tick.
            if (phase == ExperimentalStatePayload.CHARGING || phase == ExperimentalStatePayload.CHARGED) stack.set(ExperimentalComponents.READY_AT, now + SWING_RECOVERY);
            return false;
        }
        if (phase == ExperimentalStatePayload.DASHING) return dash(level, stack, now);
        // Any other jailbird phase ends the action.
        return true;
    }

    void recover(ItemStack stack, long now, int duration) {
        phase = ExperimentalStatePayload.RECOVERING; ticks = duration;
        stack.set(ExperimentalComponents.READY_AT, now + duration);
    }

    /**
     * Moves the owner one dash step, then looks for a living target along the swept path. The dash
     * ends on a hit, a shortened move, or when the tick count runs out.
     */
    private boolean dash(ServerLevel level, ItemStack stack, long now) {
        Vec3 start = owner.position(), center = owner.getBoundingBox().getCenter();
        Vec3 wanted = direction.scale(DASH_SPEED), loadedEnd = ExperimentalCombat.loadedEnd(level, start, start.add(wanted));
        // Stop before running into unloaded chunks
        if (loadedEnd.distanceToSqr(start.add(wanted)) > 1e-5) return finishDash(level, stack, now);
        // Velocity is cleared and the step goes through move, so block collisions can shorten it.
        owner.setDeltaMovement(Vec3.ZERO);
        owner.move(MoverType.SELF, wanted);
        // actual is the displacement the collisions allowed, and actualEnd is where the owner's
        // box center ended up.
        Vec3 actual = owner.position().subtract(start), actualEnd = center.add(actual);
        ExperimentalCombat.Hit hit = level.getEntitiesOfClass(LivingEntity.class,
                        new AABB(center, actualEnd).inflate(0.4, 1, 0.4),
                        target -> ExperimentalCombat.canDamage(owner, target, false)).stream()
                .map(target -> {
                    // Inflating the target by half the owner's size lets a point test at the
                    // owner's center stand in for box-against-box overlap.
                    AABB box = target.getBoundingBox().inflate(owner.getBbWidth() / 2, owner.getBbHeight() / 2, owner.getBbWidth() / 2);
                    Vec3 point = box.contains(center) ? center : box.clip(center, actualEnd).orElse(null);
                    return point == null ? null : new ExperimentalCombat.Hit(target, point, point.distanceTo(center));
                }).filter(value -> value != null && ExperimentalCombat.clip(level, owner, start.add(0, owner.getEyeHeight(), 0),
                        value.entity().getBoundingBox().getCenter(), false).distanceToSqr(value.entity().getBoundingBox().getCenter()) < 1e-3)
                .min(Comparator.comparingDouble(ExperimentalCombat.Hit::distance)).orElse(null);
        if (hit != null) {
            // The hit distance is measured along the same direction the position moved, so the
            // owner is placed 0.01 short of the contact point.
            owner.setPos(start.add(direction.scale(Math.max(0, hit.distance() - 0.01))));
            if (ExperimentalCombat.jailbirdHit(level, owner, hit.entity(), true)) {
                ExperimentalCombat.sound(level, hit.point(), ExperimentalSounds.JAILBIRD_CHARGE_HIT);
                if (hit.entity().isAlive()) {
                    hit.entity().addEffect(new MobEffectInstance(MobEffects.NAUSEA, 80, 0), owner);
                    hit.entity().addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 20, 0), owner);
                }
            }
        }
        // Sends the server-side position to the owner's client.
        owner.connection.teleport(owner.getX(), owner.getY(), owner.getZ(), owner.getYRot(), owner.getXRot());
        ExperimentalCombat.dashParticles(level, owner);
        // A blocked move shows up as actual differing from wanted.
        boolean finished = hit != null || actual.distanceToSqr(wanted) > 1e-5 || --ticks <= 0;
        return finished && finishDash(level, stack, now);
    }

    /**
     * Ends the dash. On the fifth or later dash use the jailbird is consumed and explodes on the
     * owner; otherwise the action enters the 12-tick recovery.
     */
    private boolean finishDash(ServerLevel level, ItemStack stack, long now) {
        owner.setDeltaMovement(Vec3.ZERO);
        if (ExperimentalComponents.dashUses(stack) >= 5) {
            stack.shrink(1);
            ExperimentalCombat.selfDestruct(level, owner);
            return true;
        }
        recover(stack, now, SWING_RECOVERY);
        return false;
    }
}

/*
 * Keeps one animation track per player id and turns the synced firing state into a blended pose
 * each frame. stateChanged records the state and backdates its start time, so the clip lines up
 * with the time the server has already spent in it. pose picks a clip from the state, or from
 * equip, sprint, walk and idle when the player is idle. It restarts clip timing when the clip
 * changes, samples HidAnimationManager, and smoothsteps from the last shown pose over 3 ticks.
 * tick drops tracks for players who are gone or no longer holding the weapon, so the next hold
 * starts with equip. Time is world game time in ticks.
 */
package com.welnetia.microhid.client;

import com.welnetia.microhid.WelnetiaMicroHidMod;
import com.welnetia.microhid.item.MicroHidItem;
import com.welnetia.microhid.item.MicroHidState;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

/**
 * Plays equip once on equip, then blends between clips when the firing state
 * or the idle movement clip changes.
 */
public final class HidAnimationController {
	private static final Map<UUID, Track> tracks = new HashMap<>();

	private static final class Track {
		/**
		 * equippedAt is when the track was made, stateAt when the current state began, clipAt the
		 * zero point of the current clip and blendAt when the crossfade started. previous is the
		 * pose the crossfade starts from, and last is the pose most recently returned.
		 */
		final double equippedAt;
		double stateAt;
		double clipAt;
		double blendAt;
		MicroHidState state = MicroHidState.IDLE;
		String clip = "";
		HidAnimationPose previous = HidAnimationPose.IDENTITY;
		HidAnimationPose last = HidAnimationPose.IDENTITY;

		Track(double time) {
			equippedAt = time;
			stateAt = time;
			clipAt = time;
			// Set 3 ticks in the past so the blend weight is already 1, and the first frame shows
			// equip at time 0 instead of fading in from the identity pose.
			blendAt = time - 3.0;
			clip = "equip";
			previous = HidAnimationManager.sample(clip, 0.0);
			last = previous;
		}
	}

	private static double now() {
		Minecraft client = Minecraft.getInstance();
		return client.level == null ? 0.0 : client.level.getGameTime();
	}

	/**
	 * Returns the full length of a state in ticks. For COOLDOWN, remaining ticks above the
	 * post-fire length mean it is the depleted cooldown. IDLE, HEAVY_CHARGED and HEAVY_FIRING fall
	 * to default, which returns remaining, so no elapsed time is counted for them.
	 */
	private static int duration(MicroHidState state, int remaining) {
		return switch (state) {
			case LIGHT_CHARGING -> MicroHidItem.LIGHT_CHARGE_TICKS;
			case HEAVY_CHARGING -> MicroHidItem.HEAVY_CHARGE_TICKS;
			case LIGHT_FIRING -> MicroHidItem.LIGHT_FIRE_TICKS;
			case LIGHT_RECOVERY -> MicroHidItem.LIGHT_RECOVERY_TICKS;
			case HEAVY_RECOVERY -> MicroHidItem.HEAVY_RECOVERY_TICKS;
			case COOLDOWN -> remaining > MicroHidItem.POST_FIRE_COOLDOWN_TICKS ? MicroHidItem.DEPLETED_COOLDOWN_TICKS : MicroHidItem.POST_FIRE_COOLDOWN_TICKS;
			case INSPECTING -> MicroHidItem.INSPECT_TICKS;
			default -> remaining;
		};
	}

	public static void stateChanged(UUID id, MicroHidState state, int remaining) {
		Track t = tracks.computeIfAbsent(id, ignored -> new Track(now()));
		t.state = state;
		// Example: with a duration of 20 and 15 ticks remaining, stateAt is now minus 5, so the
		// clip starts 5 ticks in. Math.max keeps stateAt from landing in the future when remaining
		// exceeds the duration.
		t.stateAt = now() - Math.max(0, duration(state, remaining) - remaining);
	}

	public static HidAnimationPose pose(Player player, float partial) {
		double time = now() + partial;
		// A player seen for the first time is seeded from the synced charge map with the same
		// backdating. The time used includes the partial tick.
		Track t = tracks.computeIfAbsent(player.getUUID(), key -> {
			Track result = new Track(time);
			ClientHidState.ClientChargeState synced = ClientHidState.getChargeState(key);
			if (synced != null) {
				result.state = synced.state();
				int total = duration(synced.state(), synced.ticksRemaining());
				result.stateAt = time - Math.max(0, total - synced.ticksRemaining());
			}
			return result;
		});
		String clip = switch (t.state) {
			case LIGHT_CHARGING -> "light_charge";
			case HEAVY_CHARGING -> "heavy_charge";
			case LIGHT_FIRING -> "light_fire";
			case LIGHT_RECOVERY -> "light_recovery";
			case HEAVY_RECOVERY -> "heavy_recovery";
			case INSPECTING -> "inspect";
			case COOLDOWN -> "fire_recovery";
			case HEAVY_CHARGED -> "charged";
			case HEAVY_FIRING -> "heavy_fire";
			// Equip plays for the first 15 ticks after the track is created. After that sprinting
			// wins over walking, and walking over idle.
			case IDLE -> time - t.equippedAt < 15.0 ? "equip"
					: player.isSprinting() ? "sprint"
					: player.walkAnimation.speed(partial) > 0.01 ? "walk" : "idle";
		};
		// On a clip change the crossfade starts from the pose actually shown, even part-way
		// through a blend. Idle clips start now, equip keeps its original start, and firing states
		// start at stateAt. A repeated state that maps to the same clip does not restart it.
		if (!clip.equals(t.clip)) {
			t.previous = t.last;
			t.blendAt = time;
			t.clipAt = t.state == MicroHidState.IDLE
					? clip.equals("equip") ? t.equippedAt : time
					: t.stateAt;
			t.clip = clip;
		}
		// Clip time is passed in seconds: ticks divided by 20.
		HidAnimationPose target = HidAnimationManager.sample(clip, (time - t.clipAt) / 20.0);
		float weight = Math.clamp((float) (time - t.blendAt) / 3.0F, 0.0F, 1.0F);
		// Smoothstep 3w²−2w³ on a weight that rises over 3 ticks. Example: 0.75 ticks in gives w =
		// 0.25 and a blend of 0.15625.
		t.last = t.previous.blend(target, weight * weight * (3.0F - 2.0F * weight));
		return t.last;
	}

	public static void tick() {
		ClientLevel level = Minecraft.getInstance().level;
		if (level == null) {
			// With no world loaded, every track is dropped.
			clear();
			return;
		}
		// Removes tracks for players missing from the level or not holding the weapon, so equip
		// plays again the next time they hold it.
		tracks.keySet().removeIf(id -> {
			Player p = level.getPlayerByUUID(id);
			return p == null || !p.getMainHandItem().is(WelnetiaMicroHidMod.MICRO_HID);
		});
	}

	public static void clear() {
		tracks.clear();
	}
}

/*
 * Loads named animation clips from a JSON resource and samples them by time into HidAnimationPose
 * values. reload parses and validates the file on the prepare executor and waits at the reload
 * barrier. It then swaps in the new map on the apply executor, and sample reads whichever map is
 * current. Any parse or validation failure keeps the previous map whole.
 */
package com.welnetia.microhid.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welnetia.microhid.WelnetiaMicroHidMod;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.fabricmc.fabric.api.resource.IdentifiableResourceReloadListener;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.PreparableReloadListener;

import org.joml.Vector3f;

public final class HidAnimationManager implements IdentifiableResourceReloadListener {
  private static final Identifier FILE = Identifier.fromNamespaceAndPath("welnetia_microhid", "micro_hid_animations.json");
  /**
   * Swapped as a whole immutable map and never changed in place, so the volatile write lets
   * readers on other threads see either the old set or the new one.
   */
  private static volatile Map<String, Clip> clips = Map.of();

  private record Frame(float time, HidAnimationPose pose) {}

  private record Clip(float duration, boolean loop, List<Frame> frames) {}

  @Override
  public Identifier getFabricId() { return FILE; }

  @Override
  public CompletableFuture<Void> reload(PreparableReloadListener.SharedState state, Executor prepare, PreparableReloadListener.PreparationBarrier barrier, Executor apply) {
    return CompletableFuture.supplyAsync(() -> {
      try (var reader = new InputStreamReader(state.resourceManager().getResourceOrThrow(FILE).open(), StandardCharsets.UTF_8)) {
        var result = new HashMap<String, Clip>();
        // A missing key or a wrong JSON type anywhere throws, as the explicit checks below do, and
        // lands in the catch.
        var clips = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("clips");
        for (var entry : clips.entrySet()) {
          var c = entry.getValue().getAsJsonObject();
          float duration = c.get("duration").getAsFloat();
          if (!Float.isFinite(duration) || duration <= 0.0F) throw new IllegalArgumentException("Invalid clip duration");
          var frames = new ArrayList<Frame>();
          for (var value : c.getAsJsonArray("frames")) {
            var f = value.getAsJsonObject();
            float time = f.get("time").getAsFloat();
            if (!Float.isFinite(time) || time < 0.0F || time > duration) throw new IllegalArgumentException("Invalid keyframe time");
            frames.add(new Frame(time, new HidAnimationPose(
                pose(f, "root"), pose(f, "rightArm"), pose(f, "leftArm"),
                pose(f, "thirdPersonRoot"), pose(f, "thirdRightArm"), pose(f, "thirdLeftArm"))));
          }
          // Frames may be listed in any order in the file; sample relies on ascending time to find
          // the pair of keyframes around a given time.
          frames.sort(Comparator.comparingDouble(Frame::time));
          if (frames.isEmpty()) throw new IllegalArgumentException("Empty animation clip");
          result.put(entry.getKey(), new Clip(duration, c.has("loop") && c.get("loop").getAsBoolean(), List.copyOf(frames)));
        }
        return Map.copyOf(result);
      } catch (Exception ex) {
        WelnetiaMicroHidMod.LOGGER.error("Could not reload HID animations; keeping previous clips", ex);
        // This is the static field, because the local of the same name is scoped to the try block,
        // so a failed reload completes with the clips already in use.
        return clips;
      }
    }, prepare).thenCompose(barrier::wait).thenAcceptAsync(value -> clips = value, apply);
  }

  private static HidDisplay.Pose pose(JsonObject frame, String name) {
    // A part absent from a frame becomes ZERO rather than carrying over from another frame; scale
    // is always 1 and is not read from the file.
    if (!frame.has(name)) return HidAnimationPose.ZERO;
    var p = frame.getAsJsonObject(name);
    return new HidDisplay.Pose(vector(p, "translation"), vector(p, "rotation"), 1.0F, vector(p, "pivot"));
  }

  private static Vector3f vector(JsonObject obj, String key) {
    if (!obj.has(key)) return new Vector3f();
    var a = obj.getAsJsonArray(key);
    if (a.size() != 3) throw new IllegalArgumentException("Animation vector needs three values");
    var result = new Vector3f(a.get(0).getAsFloat(), a.get(1).getAsFloat(), a.get(2).getAsFloat());
    if (!result.isFinite()) throw new IllegalArgumentException("Non-finite animation vector");
    return result;
  }

  /**
   * Unknown names give IDENTITY. Looping clips wrap time by the duration and others stop at it;
   * times before the first keyframe take its pose, and times past the last keyframe keep that
   * pose.
   */
  public static HidAnimationPose sample(String name, double seconds) {
    var clip = clips.get(name);
    if (clip == null) return HidAnimationPose.IDENTITY;
    float t = (float) Math.max(0.0, seconds);
    t = clip.loop ? t % clip.duration : Math.min(t, clip.duration);
    var previous = clip.frames.getFirst();
    if (t <= previous.time) return previous.pose;
    for (int i = 1; i < clip.frames.size(); i++) {
      var next = clip.frames.get(i);
      if (t <= next.time) {
        // The linear fraction is eased by smoothstep: keys at 0 and 1 s with t = 0.25 give p =
        // 0.25 and weight 0.0625 × 2.5 = 0.15625. The 0.0001 floor keeps the divisor above zero.
        float p = Math.clamp((t - previous.time) / Math.max(0.0001F, next.time - previous.time), 0.0F, 1.0F);
        return previous.pose.blend(next.pose, p * p * (3.0F - 2.0F * p));
      }
      previous = next;
    }
    return previous.pose;
  }
}

/*
 * Loads the Micro HID's first- and third-person display poses from a JSON resource whenever
 * resources reload, and publishes them through a static getter. reload reads and parses the file
 * on the preparation executor, waits at the barrier, then swaps the shared current value on the
 * apply executor. Each pose is built from the matching DEFAULT pose, field by field, so any key
 * the file leaves out keeps its default value.
 */
package com.welnetia.microhid.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welnetia.microhid.WelnetiaMicroHidMod;

import java.io.InputStreamReader;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.fabricmc.fabric.api.resource.IdentifiableResourceReloadListener;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;

import org.joml.Vector3f;

public class HidDisplayManager implements IdentifiableResourceReloadListener {
    private static final Identifier ID = Identifier.fromNamespaceAndPath("welnetia_microhid", "micro_hid_display");
    private static final Identifier JSON_ID = Identifier.fromNamespaceAndPath(
            "welnetia_microhid", "micro_hid_display.json");

    /**
     * Starts as DEFAULT, so get() returns usable poses before the first reload finishes. Each
     * reload replaces it with a whole new display rather than editing it in place.
     */
    private static HidDisplay current = HidDisplay.DEFAULT;

    public static HidDisplay get() { return current; }

    @Override public Identifier getFabricId() { return ID; }

    @Override
    public CompletableFuture<Void> reload(PreparableReloadListener.SharedState state,
            Executor prepareExecutor, PreparableReloadListener.PreparationBarrier barrier,
            Executor applyExecutor) {
        // Parsing runs before the barrier and the assignment runs after it. This way the file is
        // read during the preparation phase, and current only changes in the apply phase.
        return CompletableFuture.supplyAsync(() -> load(state.resourceManager()), prepareExecutor)
                .thenCompose(barrier::wait)
                .thenAcceptAsync(display -> current = display, applyExecutor);
    }

    private static HidDisplay load(ResourceManager manager) {
        // A missing file throws in the try's header, which closes the reader afterwards. Any
        // exception, such as malformed JSON or a wrong value type, makes the whole display fall
        // back to DEFAULT, discarding every field that was valid.
        try (InputStreamReader reader = new InputStreamReader(manager.getResourceOrThrow(JSON_ID).open())) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            return new HidDisplay(
                    parsePose(root, "firstPerson", "root", HidDisplay.DEFAULT.firstPersonRoot()),
                    parsePose(root, "firstPerson", "rightArm", HidDisplay.DEFAULT.firstPersonRightArm()),
                    parsePose(root, "firstPerson", "leftArm", HidDisplay.DEFAULT.firstPersonLeftArm()),
                    parsePose(root, "firstPerson", "item", HidDisplay.DEFAULT.firstPersonItem()),
                    parsePose(root, "thirdPerson", "root", HidDisplay.DEFAULT.thirdPersonRoot()),
                    parseArmPose(root, "thirdPerson", "rightArm", HidDisplay.DEFAULT.thirdPersonRightArm()),
                    parseArmPose(root, "thirdPerson", "leftArm", HidDisplay.DEFAULT.thirdPersonLeftArm()),
                    parsePose(root, "thirdPerson", "item", HidDisplay.DEFAULT.thirdPersonItem())
            );
        } catch (Exception e) {
            WelnetiaMicroHidMod.LOGGER.error("Failed to load micro_hid_display.json, using defaults", e);
            return HidDisplay.DEFAULT;
        }
    }

    private static HidDisplay.Pose parsePose(JsonObject root, String section, String key,
                                              HidDisplay.Pose fallback) {
        // A missing section or key keeps the default pose. A section that exists but is not an
        // object makes getAsJsonObject throw, and the whole display falls back to DEFAULT.
        if (!root.has(section)) return fallback;
        JsonObject sec = root.getAsJsonObject(section);
        if (!sec.has(key)) return fallback;
        JsonObject obj = sec.getAsJsonObject(key);
        return new HidDisplay.Pose(
                vec3(obj, "translation", fallback.translation()),
                vec3(obj, "rotation", fallback.rotation()),
                scale(obj, fallback.scale())
        );
    }

    private static HidDisplay.ArmPose parseArmPose(JsonObject root, String section, String key,
                                                    HidDisplay.ArmPose fallback) {
        if (!root.has(section)) return fallback;
        JsonObject sec = root.getAsJsonObject(section);
        if (!sec.has(key)) return fallback;
        JsonObject obj = sec.getAsJsonObject(key);
        return new HidDisplay.ArmPose(vec3(obj, "rotation", fallback.rotation()));
    }

    private static Vector3f vec3(JsonObject obj, String key, Vector3f fallback) {
        // Copies the fallback vector so the returned pose never shares a Vector3f with DEFAULT.
        // Mutating the returned pose therefore cannot alter the defaults.
        if (!obj.has(key)) return new Vector3f(fallback);
        JsonArray arr = obj.getAsJsonArray(key);
        // Short arrays fall back, and entries past the third are ignored. For example, [1, 2]
        // gives the fallback, while [1, 2, 3, 4] gives (1, 2, 3).
        if (arr == null || arr.size() < 3) return new Vector3f(fallback);
        return new Vector3f(arr.get(0).getAsFloat(), arr.get(1).getAsFloat(), arr.get(2).getAsFloat());
    }

    private static float scale(JsonObject obj, float fallback) {
        if (!obj.has("scale")) return fallback;
        JsonElement el = obj.get("scale");
        // An array counts only its first element, so [0.5, 2, 2] gives a uniform scale of 0.5. An
        // empty array throws, which resets the whole display to DEFAULT.
        if (el.isJsonArray()) return el.getAsJsonArray().get(0).getAsFloat();
        return el.getAsFloat();
    }
}

/*
 * Checks that a client resource reload fills the display, animation and mesh managers, and that
 * the server side gets the mod's damage types and advancement. reload() writes the served file
 * bodies to temporary files and puts them in front of the classpath resources, matched by path
 * alone. The managers are global, so anything a test serves stays loaded until the next reload.
 * The second test therefore always reloads the plain classpath in its finally block, so later
 * tests see the shipped files again.
 */
package com.welnetia.microhid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.welnetia.microhid.client.HidAnimationManager;
import com.welnetia.microhid.client.HidAnimationPose;
import com.welnetia.microhid.client.HidDisplay;
import com.welnetia.microhid.client.HidDisplayManager;
import com.welnetia.microhid.experimental.client.WeaponMeshModel;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import standin.Host;
import standin.Loader;

@ExtendWith(InGame.class)
class ResourcesTest {
    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("welnetia_microhid", path);
    }

    /**
     * For example, "micro_hid" becomes welnetia_microhid:models/item/micro_hid_mesh.json.
     */
    private static Identifier mesh(String name) {
        return id("models/item/" + name + "_mesh.json");
    }

    /**
     * Each map key is a resource path and each value is the JSON text served at that path; an
     * empty map reloads only the classpath files.
     */
    private static void reload(Map<String, String> served) throws Exception {
        ResourceManager files = ResourceManager.classPath(PackType.CLIENT_RESOURCES);
        Map<String, Resource> over = new HashMap<>();
        for (var e : served.entrySet()) {
            var file = Files.writeString(Files.createTempFile("res", ".json"), e.getValue());
            file.toFile().deleteOnExit();
            over.put(e.getKey(), new Resource(file.toUri().toURL()));
        }
        // The lookup compares only getPath(), so a served key replaces that path in every
        // namespace; any other id falls back to the full classpath resource stack.
        Loader.reload(PackType.CLIENT_RESOURCES, id -> over.containsKey(id.getPath()) ? List.of(over.get(id.getPath())) : files.getResourceStack(id));
    }

    private static Vector3f walkRoot(double seconds) {
        return HidAnimationManager.sample("walk", seconds).root().translation();
    }

    @Test
    void theReloadLoadsEveryResource() throws Exception {
        // Standard error is captured during the reload so that the test can search it for logged
        // errors, and it is restored in finally even if the reload throws.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            reload(Map.of());
        } finally {
            System.setErr(err);
        }
        // The supplier prints the captured log only when the assertion fails.
        assertFalse(log.toString().contains("ERROR"), log::toString);

        HidDisplay display = HidDisplayManager.get();
        // The shipped display file must give a new object equal to DEFAULT, which shows it was
        // parsed rather than left at the fallback instance.
        assertNotSame(HidDisplay.DEFAULT, display);
        assertEquals(HidDisplay.DEFAULT, display);
        for (String clip : List.of("equip", "idle", "walk", "sprint", "light_charge", "heavy_charge", "charged",
                "light_fire", "heavy_fire", "light_recovery", "heavy_recovery", "fire_recovery", "inspect")) {
            // Sampling each clip at 0.1 seconds must give something other than the identity pose,
            // so every listed clip has loaded frames.
            assertNotSame(HidAnimationPose.IDENTITY, HidAnimationManager.sample(clip, 0.1), clip);
        }
        // This expected translation is the value from the shipped walk clip, and the
        // malformed-file test checks it again.
        assertEquals(new Vector3f(0.02F, -0.02F, 0), walkRoot(1.25));
        for (String name : List.of("particle_disruptor", "jailbird", "jailbird_critical", "micro_hid", "hid_pedestal",
                "micro_hid_mounted")) assertNotNull(WeaponMeshModel.renderer(mesh(name)), name);

        Host host = Host.create();
        var types = host.level.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE);
        for (String type : List.of("micro_hid", "jailbird", "jailbird_blast", "disruptor_burst", "disruptor_disintegration")) {
            assertNotNull(types.getOrThrow(ResourceKey.create(Registries.DAMAGE_TYPE, id(type))).value(), type);
        }
        assertNotNull(host.server.getAdvancements().get(id("control_contain_protect")));
    }

    @Test
    void malformedFilesKeepDefaultsPreviousClipsAndRefuseTheMesh() throws Exception {
        // The shipped mesh text is read so that a broken copy of it can be served below.
        String hid = new String(ResourceManager.classPath(PackType.CLIENT_RESOURCES).getResourceOrThrow(mesh("micro_hid"))
                .open().readAllBytes(), StandardCharsets.UTF_8);
        try {
            // The display file has an array for firstPerson, the animations give walk a single
            // frame and idle a zero duration, and the mesh has its item/original/ texture paths
            // rewritten to item/.
            reload(Map.of("micro_hid_display.json", "{\"thirdPerson\":{\"root\":{\"scale\":2}},\"firstPerson\":[]}",
                    "micro_hid_animations.json", "{\"clips\":{\"walk\":{\"duration\":1,\"frames\":[{\"time\":0}]},\"idle\":{\"duration\":0}}}",
                    "models/item/micro_hid_mesh.json", hid.replace("item/original/", "item/")));
            // After the bad display file, the manager holds the DEFAULT instance itself.
            assertSame(HidDisplay.DEFAULT, HidDisplayManager.get());
            // The walk clip still samples to the value from the last good load.
            assertEquals(new Vector3f(0.02F, -0.02F, 0), walkRoot(1.25));
            // Only the broken mesh is refused, and the jailbird mesh keeps its renderer.
            assertNull(WeaponMeshModel.renderer(mesh("micro_hid")));
            assertNotNull(WeaponMeshModel.renderer(mesh("jailbird")));

            Host host = Host.create();
            host.join("Alex");
            host.give("welnetia_microhid:micro_hid");
            host.tick();
            // Holding the item must draw exactly one node labelled as the missing model, because
            // its mesh renderer is gone.
            assertEquals(1, host.frame().nodes().stream().filter(n -> String.valueOf(n.label()).endsWith("missingno")).count());
        } finally {
            reload(Map.of());
        }
    }
}

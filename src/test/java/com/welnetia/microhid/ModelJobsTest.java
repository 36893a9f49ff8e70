/*
 * Checks how weapon models are loaded and posed. with overlays one JSON file on the class-path
 * client resources, reloads them, runs the body and always reloads the plain resources afterwards,
 * so each override is seen only inside its body. Rendered nodes are read for render types,
 * vertices, light and normals. The item node's translation is compared with expected offsets for
 * display files, animation clips, sprinting, walking, firing and the experimental weapons' phases.
 * Mesh files are also run through validation limits.
 */
package com.welnetia.microhid;

import static org.junit.jupiter.api.Assertions.*;

import com.welnetia.microhid.client.*;
import com.welnetia.microhid.experimental.ExperimentalInputPayload;
import com.welnetia.microhid.experimental.client.*;

import java.io.IOException;
import java.nio.file.*;
import java.util.*;
import java.util.function.DoubleUnaryOperator;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.renderer.SubmitNodeCollector.Node;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.*;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import standin.*;

@ExtendWith(InGame.class)
class ModelJobsTest {
    /**
     * CLIPS uses ' for " as with expects. Clip l loops over 1 second, from no root translation to
     * x = 1. Clip h lists its frames out of time order and has two at 0.5, with x = 1 and x = 2.
     */
    static final String NS = "welnetia_microhid:", DIS = "models/item/particle_disruptor_mesh.json", TEX = NS + "textures/item/original/",
            CLIPS = "{'clips':{'equip':{'duration':1,'frames':[{'time':0,'thirdRightArm':{'rotation':[10,0,0]}}]},"
            + "'l':{'duration':1,'loop':true,'frames':[{'time':0},{'time':1,'root':{'translation':[1,0,0]}}]},'h':{'duration':2,"
            + "'frames':[{'time':0.5,'root':{'translation':[1,0,0]}},{'time':0},{'time':0.5,'root':{'translation':[2,0,0]}}]}}}";

    static Host host(String item) {
        Host h = Host.create();
        h.join("Alex");
        if (item != null) h.give(NS + item);
        h.tick();
        return h;
    }

    static Node item(Host h, float partial) {
        // The last node that is not an arm part, taken as the held item.
        return h.frame(partial).nodes().stream().filter(n -> !n.kind().equals("model_part")).reduce((a, b) -> b).orElseThrow();
    }

    static Vector3f at(Host h) { return item(h, 1F).pose().getTranslation(new Vector3f()); }

    /**
     * Component-wise comparison with a tolerance of 0.001.
     */
    static void near(Vector3f want, Vector3f got) { assertTrue(want.equals(got, 1E-3F), want + " != " + got); }

    /** Reloads with the file (' for ") over the class path's for the body. */
    static void with(String file, String json, Runnable body) {
        // Read before the reload so the lookup below builds on the plain class-path stacks.
        ResourceManager base = ResourceManager.classPath(PackType.CLIENT_RESOURCES);
        try {
            // The override goes to a temp file, with every ' turned into ".
            Resource over = new Resource(Files.writeString(Files.createTempFile("i11", ""), json.replace('\'', '"')).toUri().toURL());
            Loader.reload(PackType.CLIENT_RESOURCES, id -> {
                List<Resource> stack = new ArrayList<>(base.getResourceStack(id));
                // Only the matching id gets the override, placed last in its stack; every other id
                // keeps its plain stack.
                if (id.equals(Identifier.parse(NS + file))) stack.add(over);
                return stack;
            });
            body.run();
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            // Runs even when the body throws, so later code sees the plain resources again.
            Loader.reload(PackType.CLIENT_RESOURCES);
        }
    }

    /**
     * One vertex is five zeros followed by the three-number normal; three vertices make a
     * triangle, and the trailing comma is dropped, so tri("0,0,1") gives 24 numbers.
     */
    static String tri(String normal) { return ("0,0,0,0,0," + normal + ",").repeat(3).replaceAll(",$", ""); }

    static String mesh(String materials, String parts) { return "{'materials':[" + materials + "],'parts':[" + parts + "]}"; }

    static String mat(String tex) { return "{'texture':'" + tex + "'}"; }

    static String part(int material, String vertices) { return "{'material':" + material + ",'vertices':[" + vertices + "]}"; }

    static final String GOOD = part(0, tri("0,0,1"));

    static boolean loads(String json) {
        boolean[] loaded = {false};
        // True when a renderer is built for the mesh id while the override is active.
        with(DIS, json, () -> loaded[0] = WeaponMeshModel.renderer(Identifier.parse(NS + DIS)) != null);
        return loaded[0];
    }

    @Test
    void firstPersonMeshes() {
        Host h = host(null);
        for (String w : List.of("particle_disruptor", "micro_hid", "jailbird")) {
            h.give(NS + w);
            h.tick();
            Node n = item(h, 1F);
            assertEquals("entity_cutout(" + TEX + w + ".png)", String.valueOf(n.renderType()), w);
            // Each weapon draws one cutout node with 48 vertices, using its own texture under
            // original/.
            assertEquals(12 * 4, n.vertices().size(), w);
        }
    }

    @Test
    void meshReloads() {
        Host h = host("particle_disruptor");
        String png = TEX + "x.png", tri = tri("0,3,4");
        // Two materials share one texture, the second emissive, and the parts list material 1
        // first; the nodes still come out cutout first, then translucent emissive.
        with(DIS, mesh(mat(png) + ",{'texture':'" + png + "','emissive':true}", part(1, tri) + "," + part(0, tri)), () -> {
            List<Node> nodes = h.frame().nodes().stream().filter(n -> n.kind().equals("geometry")).toList();
            assertEquals("[entity_cutout(" + png + "), entity_translucent_emissive(" + png + ")]", nodes.stream().map(Node::renderType).toList().toString());
            assertEquals(15728880, nodes.get(1).vertices().get(0).light);
            // The normal (0,3,4) is stored at unit length: 4 / 5 = 0.8.
            assertEquals(0.8F, nodes.get(0).vertices().get(0).normalZ, 1E-6);
        });
        // An empty mesh file falls back to the missingno item model; once with restores the
        // resources, the 48-vertex mesh returns.
        with(DIS, "{}", () -> assertEquals("minecraft:missingno", item(h, 1F).label()));
        assertEquals(48, item(h, 1F).vertices().size());
    }

    @Test
    void meshRefusals() {
        String ok = mat(TEX + "a.png");
        assertTrue(loads(mesh(ok, GOOD)));
        // 64 materials and 256 parts are accepted; the refusals below add one more of each.
        assertTrue(loads(mesh((ok + ",").repeat(63) + ok, (GOOD + ",").repeat(255) + GOOD)));
        // Refused: a zero normal, a normal of length 1,000,000, an out-of-range material index, a
        // fractional index, a first value of 65, a vertex list one number short, 65 materials, 257
        // parts, 262,145 triangles in one part, and textures outside this namespace's
        // textures/item/original/, not ending in .png, containing .. or starting with a slash.
        for (String bad : List.of(mesh(ok, part(0, tri("0,0,0"))), mesh(ok, part(0, tri("0,0,1000000"))),
                mesh(ok, part(1, tri("0,0,1"))), mesh(ok, GOOD.replace(":0,", ":0.5,")),
                mesh(ok, GOOD.replace("[0,", "[65,")), mesh(ok, GOOD.replace("[0,", "[")),
                mesh((ok + ",").repeat(64) + ok, GOOD), mesh(ok, (GOOD + ",").repeat(256) + GOOD),
                mesh(ok, part(0, (tri("0,0,1") + ",").repeat(262_144) + tri("0,0,1"))),
                mesh(mat("minecraft:textures/item/original/a.png"), GOOD), mesh(mat(NS + "textures/item/a.png"), GOOD),
                mesh(mat(TEX + "a.jpg"), GOOD), mesh(mat(TEX + "../a.png"), GOOD), mesh(mat(TEX + "/a.png"), GOOD))) {
            assertFalse(loads(bad), bad.substring(0, 99));
        }
    }

    @Test
    void firstPersonMicroHid() {
        Host h = host("micro_hid");
        // The default display is measured first so the last assertion can check that it moves the
        // item off x = 0.
        Vector3f plain = at(h);
        // Zero translation and rotation for root and item leave only the animations' own offsets.
        String zero = "{'translation':[0,0,0],'rotation':[0,0,0]}";
        with("micro_hid_display.json", "{'firstPerson':{'root':" + zero + ",'item':" + zero + "}}", () -> {
            // Right after equipping, the item sits 0.5 below; after 14 ticks the gap has shrunk to
            // 0.5 × (1 − 0.98726), and one more tick leaves it unchanged.
            assertEquals(-0.5F, at(h).y, 1E-5);
            h.tick(14);
            float end = at(h).y;
            assertEquals(-0.5 * (1 - 0.98726), end, 1E-5);
            h.tick();
            assertEquals(end, at(h).y, 1E-6);
            h.tick(2);
            // At partial tick 0.5, the y translation lies midway between end and -0.00016.
            assertEquals(0.5 * end - 0.5 * 0.00016, item(h, 0.5F).pose().m31(), 1E-5);
            h.player().setSprinting(true);
            h.tick();
            // These lone at calls render a frame and drop it, so one frame passes between the
            // change and the frame that is checked.
            at(h);
            h.tick(3);
            // Sprinting settles at an offset of (0.03, -0.08, 0).
            near(new Vector3f(0.03F, -0.08F, 0), at(h));
            h.player().setSprinting(false);
            for (int i = 0; i < 6; i++) {
                // Moving the player 0.1 blocks per tick walks without sprinting, and the walking
                // offset settles at (0.02, -0.02, 0).
                h.player().setPos(0, 64, i / 10.0 + .1);
                h.tick();
                if (i == 0) at(h);
            }
            near(new Vector3f(0.02F, -0.02F, 0), at(h));
            h.press(0);
            h.tick(42);
            at(h);
            h.tick(3);
            // 42 ticks of a held left button pass the 40-tick light charge, and firing moves the
            // item 0.02 along z.
            near(new Vector3f(0, 0, 0.02F), at(h));
        });
        assertNotEquals(0, plain.x, 0.01);
    }

    /**
     * Root x translation of a clip sampled at the given time in seconds.
     */
    static float x(String clip, double seconds) { return HidAnimationManager.sample(clip, seconds).root().translation().x; }

    @Test
    void clipSampling() {
        with("micro_hid_animations.json", CLIPS, () -> {
            // 2.25 s wraps to 0.25 in the 1-second loop, and 0.15625 matches 3t² − 2t³ at t =
            // 0.25.
            assertEquals(0.15625F, x("l", 2.25), 1E-6);
            // Before the start the value is 0, and 0.25 s lies halfway to the first 0.5 frame. At
            // exactly 0.5 the first of the two frames wins; from 0.75 on the value is 2, and it
            // stays 2 past the end at 5 s.
            assertArrayEquals(new float[] {0, 0.5F, 1, 2, 2}, new float[] {x("h", -1), x("h", 0.25), x("h", 0.5), x("h", 0.75), x("h", 5)});
        });
    }

    static HidDisplay display(String json) {
        HidDisplay[] d = {null};
        // Captured inside with, because the display reverts when with restores the resources.
        with("micro_hid_display.json", json, () -> d[0] = HidDisplayManager.get());
        return d[0];
    }

    @Test
    void displayFallbacks() {
        // Good fields are kept and bad ones fall back one by one: the two-number translation
        // becomes the default, scale [2,3] becomes a uniform 2, and the four-number rotation keeps
        // its first three values.
        HidDisplay d = display("{'firstPerson':{'root':{'translation':[1,2],'scale':[2,3]}},'thirdPerson':{'rightArm':{'rotation':[1,2,3,4]}}}"),
                D = HidDisplay.DEFAULT;
        assertEquals(new HidDisplay(new HidDisplay.Pose(D.firstPersonRoot().translation(), D.firstPersonRoot().rotation(), 2), D.firstPersonRightArm(),
                D.firstPersonLeftArm(), D.firstPersonItem(), D.thirdPersonRoot(), new HidDisplay.ArmPose(new Vector3f(1, 2, 3)),
                D.thirdPersonLeftArm(), D.thirdPersonItem()), d);
        // A file that does not parse, a non-object firstPerson, or an empty scale array makes the
        // whole display DEFAULT, even with a valid thirdPerson entry beside it.
        for (String bad : List.of("{", "{'firstPerson':5}", "{'firstPerson':{'root':{'scale':[]}},'thirdPerson':{'rightArm':{'rotation':[9,9,9]}}}")) {
            assertEquals(D, display(bad), bad);
        }
    }

    static Matrix4f pose(List<Node> nodes, String label) {
        return nodes.stream().filter(n -> label.equals(n.label())).findFirst().orElseThrow().pose();
    }

    static void arm(Host h, float x, float y, String side) {
        List<Node> ns = h.frame().nodes();
        // The arm part's rotation relative to the body, as Z-Y-X Euler angles converted from
        // radians to degrees; the z angle is expected to be 0.
        near(new Vector3f(x, y, 0), pose(ns, "body").invert().mul(pose(ns, side + "_arm")).getEulerAnglesZYX(new Vector3f()).mul(57.29578F));
    }

    @Test
    void thirdPerson() {
        Host h = host(null);
        ServerPlayer bob = h.join("Bob");
        // Bob stands 4 blocks ahead at yaw 180 and pitch 20.
        h.tp(bob, 0, 64, 4, 180, 20);
        h.give(bob, NS + "micro_hid");
        h.tick();
        Player copy = h.mc.level.getPlayerByUUID(bob.getUUID());
        with("micro_hid_animations.json", CLIPS, () -> {
            // With CLIPS loaded, the right arm sits 10 degrees above the left, the same amount as
            // the equip clip's thirdRightArm rotation.
            arm(h, -70, 0, "right");
            arm(h, -80, 0, "left");
        });
        for (float yaw : new float[] {180, 90}) {
            h.tp(bob, 0, 64, 4, yaw, 20);
            h.tick();
            Node item = h.frame().nodes().stream().filter(n -> n.kind().equals("geometry")).findFirst().orElseThrow();
            // The item's local +z axis maps to 1.5 times Bob's view vector at both yaws.
            near(copy.getViewVector(1F).toVector3f().mul(1.5F), item.pose().transformDirection(new Vector3f(0, 0, 1)));
        }
        h.give(bob, NS + "particle_disruptor");
        h.tick();
        arm(h, -60, -6.875F, "right");
        arm(h, -65, 25.783F, "left");
        h.give(bob, NS + "jailbird");
        // After this tick, the server's registered ExperimentalInputPayload receiver is called
        // directly with Bob as the sender and only the first flag set, as though his client had
        // sent it.
        h.tick();
        ((ServerPlayNetworking.PlayPayloadHandler<ExperimentalInputPayload>) Wire.SERVER_RECEIVERS.get(ExperimentalInputPayload.ID))
                .receive(new ExperimentalInputPayload(true, false, false, false), new ServerPlayNetworking.Context(bob));
        h.tick(4);
        float left = ExperimentalClient.remaining(copy, 1F);
        // The jailbird action has between 0 and 12 ticks left.
        assertTrue(left > 0 && left < 12);
        // The right arm swings by a sine of the elapsed part of those 12 ticks, while the left arm
        // rests at 0.
        arm(h, -60 - (float) Math.toDegrees(Math.sin(Math.PI * (1 - left / 12))), -6.875F, "right");
        arm(h, 0, 0, "left");
    }

    static void fp(Host h, int phase, float y, float z, Vector3f off, DoubleUnaryOperator k) {
        // f is the phase's easing curve applied to the ticks left; f > 0.3 keeps the offset large
        // enough to tell apart from rest.
        float f = (float) k.applyAsDouble(ExperimentalClient.remaining(h.mc.player, 1F));
        assertEquals(phase, ExperimentalClient.state(h.mc.player).phase());
        assertTrue(f > 0.3F);
        // The expected translation is off scaled by f, added to the resting point (0.42, y, z);
        // mul changes off in place.
        near(off.mul(f).add(0.42F, y, z), at(h));
    }

    @Test
    void firstPersonExperimental() {
        Host h = host("particle_disruptor");
        near(new Vector3f(0.42F, -0.34F, -0.72F), at(h));
        h.press(0);
        h.release(0);
        h.tick(5);
        // p is the elapsed fraction of a 20-tick phase, and the item moves by 0.025 × p on both y
        // and z.
        float p = 1 - ExperimentalClient.remaining(h.mc.player, 1F) / 20;
        assertTrue(p > 0.1F);
        near(new Vector3f(0.42F, -0.34F + 0.025F * p, -0.72F + 0.025F * p), at(h));
        h.tick(22);
        fp(h, 3, -0.34F, -0.72F, new Vector3f(0, 0, 0.025F), l -> Math.sin(Math.PI * l / 10));
        h.tick(48);
        fp(h, 4, -0.34F, -0.72F, new Vector3f(0.04F, -0.12F, 0.03F), l -> Math.sin(Math.PI * (1 - l / 112)));
        h.give(NS + "jailbird");
        h.press(0);
        h.release(0);
        h.tick(5);
        // The jailbird rests at (0.42, -0.44, -0.85), and its swing eases over 12 ticks.
        fp(h, 6, -0.44F, -0.85F, new Vector3f(-0.28F, -0.08F, -0.12F), l -> Math.sin(Math.PI * (1 - l / 12)));
        h.tick(10);
        h.key("inspect");
        h.tick(15);
        // Inspecting gives phase 8, with a squared sine over 40 ticks.
        fp(h, 8, -0.44F, -0.85F, new Vector3f(-0.13F, 0.12F, 0.1F), l -> Math.pow(Math.sin(Math.PI * (1 - l / 40)), 2));
        h.tick(26);
        h.press(1);
        h.tick(42);
        h.release(1);
        h.tick(3);
        // After a 42-tick hold and release, the phase 7 offset is constant (curve 1).
        fp(h, 7, -0.44F, -0.85F, new Vector3f(-0.12F, 0.12F, -0.25F), l -> 1);
        h.player().setMainArm(HumanoidArm.LEFT);
        h.tick();
        // With the left arm as main arm the pose is mirrored, so its determinant is negative and x
        // is -(0.42 - 0.12) = -0.3.
        assertTrue(item(h, 1F).pose().determinant() < 0);
        assertEquals(-0.3F, at(h).x, 1E-5);
    }
}

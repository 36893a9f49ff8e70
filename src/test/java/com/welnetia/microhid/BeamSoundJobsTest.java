/*
 * Checks client-side beam drawing and weapon sounds through a Host that runs a player session,
 * ticks it and exposes the rendered frame nodes and a sound log. Beams are checked by filtering
 * frame nodes by render type and reading vertex colours and z values. Sounds are read from the log
 * starting at a moving mark, so each assertion sees only the events since the previous one. Other
 * players' input is injected by calling the server's registered payload receiver directly, and
 * beam payloads are queued to the client and shown only after Wire.deliverToClient. Because heard
 * keeps its mark in an instance field, the calls within a test must run in order.
 */
package com.welnetia.microhid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welnetia.microhid.experimental.ExperimentalBeamPayload;
import com.welnetia.microhid.experimental.ExperimentalInputPayload;
import com.welnetia.microhid.network.HidInputPayload;

import java.util.DoubleSummaryStatistics;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.renderer.SubmitNodeCollector.Node;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import standin.Host;
import standin.Wire;

@ExtendWith(InGame.class)
class BeamSoundJobsTest {
    /**
     * Size of the sound log already read by heard; each call starts reading here and then moves it
     * to the end.
     */
    private int mark;

    /**
     * A Host with Alex joined, the given mod item handed over and one tick run before the test
     * acts.
     */
    private static Host host(String item) {
        Host host = Host.create();
        host.join("Alex");
        host.give("welnetia_microhid:" + item);
        host.tick();
        return host;
    }

    private static List<Node> nodes(Host host, RenderType type) {
        // Matches render types by identity, so only nodes built with that exact RenderType
        // instance count.
        return host.frame().nodes().stream().filter(n -> n.renderType() == type).toList();
    }

    private static Set<Integer> colours(List<Node> nodes, int mask) {
        // Masks each vertex colour: 0xFFFFFF keeps the RGB part, 0xFF000000 the alpha byte, and -1
        // the whole ARGB value.
        return nodes.stream().flatMap(n -> n.vertices().stream()).map(v -> v.color & mask).collect(Collectors.toSet());
    }

    private static DoubleSummaryStatistics z(Node node) {
        // The minimum and maximum vertex z give where along z a beam starts and ends.
        return node.vertices().stream().mapToDouble(v -> v.z).summaryStatistics();
    }

    /** Client plays and stops since the last call, as "play hid_light_fire relative NONE". */
    private List<String> heard(Host host) {
        // Keeps only client lines after mark and shortens each to action and path plus the rest:
        // "t5 client play welnetia_microhid:hid_light_fire master volume 1 pitch 1 looping
        // relative NONE" becomes "play hid_light_fire relative NONE".
        List<String> all = host.sounds(), out = all.subList(mark, all.size()).stream().filter(s -> s.contains(" client "))
                .map(s -> s.replaceAll("^t\\d+ client (\\w+) \\w+:(\\w+) \\w+ volume \\S+ pitch \\S+( looping)?", "$1 $2")).toList();
        mark = all.size();
        return out;
    }

    /**
     * Looks up the server receiver registered for the payload's type and calls it with a Context
     * for the given player, as if that player's client had sent it; the unchecked cast lets any
     * payload type go through one handler type.
     */
    @SuppressWarnings("unchecked")
    private static void send(ServerPlayer from, CustomPacketPayload payload) {
        ((ServerPlayNetworking.PlayPayloadHandler<CustomPacketPayload>) Wire.SERVER_RECEIVERS.get(payload.type()))
                .receive(payload, new ServerPlayNetworking.Context(from));
    }

    private static void beam(Host host, Vec3 start, Vec3 end) {
        // Queues a mode 0 beam owned by the local player; it reaches the client only when
        // Wire.deliverToClient runs.
        Wire.toClient(host.player(), new ExperimentalBeamPayload(host.player().getUUID(), start, end, 0));
    }

    @Test
    void hidBeamFromEachFiringPlayer() {
        Host host = host("micro_hid");
        ServerPlayer bob = host.join("Bob");
        host.give(bob, "welnetia_microhid:micro_hid");
        assertEquals(List.of(), nodes(host, RenderTypes.LINES_TRANSLUCENT));
        // Alex holds right for 100 ticks while Bob sends one HidInputPayload per tick for 45
        // ticks, with the first flag set, before Alex also presses left.
        host.press(1);
        host.tick(100);
        for (int i = 0; i < 45; i++) {
            send(bob, new HidInputPayload(true, false));
            host.tick();
        }
        host.press(0);
        host.tick(2);
        List<Node> beams = nodes(host, RenderTypes.LINES_TRANSLUCENT);
        // One LINES_TRANSLUCENT node is drawn per firing player, each with 256 vertices.
        assertEquals(2, beams.size());
        beams.forEach(n -> assertEquals(256, n.vertices().size()));
        // Across both beams exactly two RGB values and two alpha values appear.
        assertEquals(Set.of(0x93C5FD, 0xD8B4FE), colours(beams, 0xFFFFFF));
        assertEquals(Set.of(0x55000000, 0xFF000000), colours(beams, 0xFF000000));
        for (Node n : beams) {
            // Each beam runs 20 blocks along z, from z 0.45 to 20.45.
            assertEquals(0.45, z(n).getMin(), 1e-3);
            assertEquals(20.45, z(n).getMax(), 1e-3);
        }
    }

    @Test
    void disruptorShotDrawsItsBeamFromTheWeapon() {
        Host host = host("particle_disruptor");
        host.summon("zombie", 0, 64, 6);
        // A press and release within one tick is enough to fire; 22 ticks later exactly one
        // lightning node of 16 vertices is drawn.
        host.press(0);
        host.release(0);
        host.tick(22);
        List<Node> beams = nodes(host, RenderTypes.lightning());
        assertEquals(1, beams.size());
        assertEquals(16, beams.get(0).vertices().size());
        // The beam runs from z 0.55 to 5.675, ending short of the zombie placed at z 6.
        assertEquals(0.55, z(beams.get(0)).getMin(), 0.01);
        assertEquals(5.675, z(beams.get(0)).getMax(), 0.01);
    }

    @Test
    void beamLivesFourTicksFadingAndAtMost128AreKept() {
        Host host = host("particle_disruptor");
        Vec3 eye = host.player().getEyePosition().add(2, 0, 0);
        beam(host, eye, eye.add(0, 0, 5));
        Wire.deliverToClient();
        // Alpha falls by about a quarter of 105 each tick (105, 78, 52, 26), and the beam is gone
        // on the fifth frame; colours are checked with the full ARGB mask.
        for (int alpha : new int[] {105, 78, 52, 26}) {
            assertTrue(colours(nodes(host, RenderTypes.lightning()), -1).contains(alpha << 24 | 0x5CFF9D), "" + alpha);
            host.tick();
        }
        assertEquals(List.of(), nodes(host, RenderTypes.lightning()));
        // Beams 0.5 to 64.5 long are sent, 129 in all; 128 are kept and the shortest kept one ends
        // at z 1, so the first beam sent, 0.5 long, is the one dropped.
        for (int i = 1; i <= 129; i++) beam(host, eye, eye.add(0, 0, i / 2.0));
        Wire.deliverToClient();
        List<Node> beams = nodes(host, RenderTypes.lightning());
        assertEquals(128, beams.size());
        assertEquals(1, beams.stream().mapToDouble(n -> z(n).getMax()).min().orElseThrow(), 1e-5);
    }

    @Test
    void zeroLengthAndFarBeamsAreSkipped() {
        Host host = host("particle_disruptor");
        Vec3 eye = host.player().getEyePosition(), side = eye.add(3, 0, 0);
        // Four beams: one of zero length, one starting 192.5 ahead of the eye, one starting 191.5
        // ahead but three blocks to the side, and one 0.001 long.
        beam(host, side, side);
        beam(host, eye.add(0, 0, 192.5), eye.add(0, 0, 250));
        beam(host, side.add(0, 0, 191.5), side.add(0, 0, 250));
        beam(host, side, side.add(0, 0, 0.001));
        Wire.deliverToClient();
        List<Node> beams = nodes(host, RenderTypes.lightning());
        // Only the last two remain, with start z rounding to 0 and 192 (191.5 rounds up), so the
        // zero-length beam and the one from 192.5 are dropped.
        assertEquals(2, beams.size());
        assertEquals(Set.of(0L, 192L), beams.stream().map(n -> Math.round(z(n).getMin())).collect(Collectors.toSet()));
    }

    @Test
    void hidSoundsFollowTheLocalState() {
        Host host = host("micro_hid");
        // Holding left on the Micro-HID: the charge sound plays within 2 ticks, fire replaces it
        // 40 ticks later, cooldown replaces fire 60 ticks after that, and after release nothing
        // new plays for 20 ticks.
        host.press(0);
        host.tick(2);
        assertEquals(List.of("play hid_light_charge relative NONE"), heard(host));
        host.tick(40);
        assertEquals(List.of("play hid_light_fire relative NONE", "stop hid_light_charge relative NONE"), heard(host));
        host.tick(60);
        assertEquals(List.of("play hid_light_cooldown relative NONE", "stop hid_light_fire relative NONE"), heard(host));
        host.release(0);
        host.tick(20);
        assertEquals(List.of(), heard(host));
    }

    @Test
    void hidLoopStopsOffChargeAndCooldownFollowsOnlyFiring() {
        Host host = host("micro_hid");
        // Holding right for 145 ticks plays and then stops the heavy charge loop, with no fire
        // sound.
        host.press(1);
        host.tick(145);
        assertEquals(List.of("play hid_heavy_charge relative NONE", "stop hid_heavy_charge relative NONE"), heard(host));
        // A left click then starts heavy fire; a second left press switches to heavy cooldown and
        // stops the fire.
        host.press(0);
        host.tick(2);
        host.release(0);
        host.tick();
        assertEquals(List.of("play hid_heavy_fire relative NONE"), heard(host));
        host.press(0);
        host.tick(2);
        assertEquals(List.of("play hid_heavy_cooldown relative NONE", "stop hid_heavy_fire relative NONE"), heard(host));
        host.release(0);
        host.release(1);
        host.tick(20);
        // A left charge released after 10 ticks ends with the charge stopped and no fire or
        // cooldown sound.
        host.press(0);
        host.tick(10);
        host.release(0);
        host.tick(30);
        assertEquals(List.of("play hid_light_charge relative NONE", "stop hid_light_charge relative NONE"), heard(host));
        host.press(0);
        host.tick(10);
        // Leaving the game while charging also stops the charge loop.
        host.leave(host.player());
        assertEquals(List.of("play hid_light_charge relative NONE", "stop hid_light_charge relative NONE"), heard(host));
    }

    @Test
    void jailbirdSoundsFollowItsPhases() {
        Host host = host("particle_disruptor");
        host.select(1);
        host.give("welnetia_microhid:jailbird");
        host.tick(3);
        assertEquals(List.of("play jailbird_equip relative NONE"), heard(host));
        // Holding right plays charge_start, which charge_hold replaces 44 ticks later; release
        // starts charge_run, the inspect key stops the run and plays inspect, and switching to
        // slot 2 stops inspect.
        host.press(1);
        host.tick(2);
        assertEquals(List.of("play jailbird_charge_start relative NONE"), heard(host));
        host.tick(42);
        assertEquals(List.of("play jailbird_charge_hold relative NONE", "stop jailbird_charge_start relative NONE"), heard(host));
        host.release(1);
        host.tick(2);
        assertEquals(List.of("play jailbird_charge_run relative NONE", "stop jailbird_charge_hold relative NONE"), heard(host));
        host.tick(40);
        host.key("inspect");
        host.tick(3);
        assertEquals(List.of("stop jailbird_charge_run relative NONE", "play jailbird_inspect relative NONE"), heard(host));
        host.select(2);
        host.tick();
        assertEquals(List.of("stop jailbird_inspect relative NONE"), heard(host));
    }

    @Test
    void disruptorChargeSoundsByModeAndPlace() {
        Host host = host("particle_disruptor");
        ServerPlayer bob = host.join("Bob");
        // Bob stands at x 4, and his three inputs, one per tick, leave his disruptor in
        // disintegration mode, as his charge sound shows.
        host.tp(bob, 4, 64, 0, 0, 0);
        host.give(bob, "welnetia_microhid:particle_disruptor");
        for (boolean[] in : new boolean[][] {{false, true}, {false, false}, {true, false}}) {
            send(bob, new ExperimentalInputPayload(in[0], false, in[1], false));
            host.tick();
        }
        host.press(0);
        host.release(0);
        host.tick(2);
        // Bob's sound is placed at his eye, 64 + 1.62 = 65.62, with LINEAR attenuation, while
        // Alex's own sound plays relative to the listener.
        assertEquals(List.of("play disruptor_charge_disintegration at 4.00 65.62 0.00 LINEAR",
                "play disruptor_charge_burst relative NONE"), heard(host));
    }
}

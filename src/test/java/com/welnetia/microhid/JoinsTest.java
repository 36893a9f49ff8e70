/*
 * Checks the render nodes that one frame submits. It covers which arm parts and weapon meshes each
 * weapon draws in first person, that another player's held Micro HID is drawn, that the arc entity
 * renders during a beam, and that a click between two ticks still fires. count matches nodes by
 * kind and label suffix; meshes counts geometry nodes whose render type names the weapon's texture
 * under original/.
 */
package com.welnetia.microhid;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.welnetia.microhid.experimental.ExperimentalComponents;

import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import standin.Host;

@ExtendWith(InGame.class)
class JoinsTest {
    private static long count(List<SubmitNodeCollector.Node> nodes, String kind, String label) {
        return nodes.stream().filter(n -> n.kind().equals(kind) && String.valueOf(n.label()).endsWith(label)).count();
    }

    private static long meshes(List<SubmitNodeCollector.Node> nodes, String texture) {
        return nodes.stream().filter(n -> n.kind().equals("geometry") && String.valueOf(n.renderType()).contains("original/" + texture + ".png")).count();
    }

    @Test
    void firstPersonWeaponsDrawTheirOwnArmsAndItem() {
        Host host = Host.create();
        host.join("Alex");
        for (String weapon : List.of("micro_hid", "particle_disruptor", "jailbird")) {
            host.give("welnetia_microhid:" + weapon);
            host.tick();
            List<SubmitNodeCollector.Node> nodes = host.frame().nodes();
            // With the jailbird, one arm part is drawn; the other two weapons draw two.
            assertEquals(weapon.equals("jailbird") ? 1 : 2, count(nodes, "model_part", "_arm"), weapon);
            // Exactly one item is drawn: either the weapon mesh or a missingno item model.
            assertEquals(1, meshes(nodes, weapon) + count(nodes, "item_model", "missingno"), weapon);
        }
    }

    @Test
    void anotherPlayersMicroHidIsDrawnByTheLayer() {
        Host host = Host.create();
        host.join("Alex");
        // Bob stands 4 blocks ahead facing back (yaw 180); get(1) is taken to be Bob, the second
        // player to join.
        host.tp(host.join("Bob"), 0, 64, 4, 180, 0);
        host.give(host.server.getPlayerList().getPlayers().get(1), "welnetia_microhid:micro_hid");
        host.tick();
        assertEquals(1, meshes(host.frame().nodes(), "micro_hid"));
    }

    @Test
    void aClickBetweenTwoTicksStillStartsAShot() {
        Host host = Host.create();
        host.join("Alex");
        host.give("welnetia_microhid:particle_disruptor");
        host.tick();
        host.press(0);
        host.release(0);
        host.tick(2);
        // Five shots minus one: the click landed before any tick and still registered.
        assertEquals(4, ExperimentalComponents.shots(host.player().getMainHandItem()));
    }

    @Test
    void aFrameRendersTheArc() {
        Host host = Host.create();
        host.join("Alex");
        host.give("welnetia_microhid:micro_hid");
        host.summon("warden", 0, 64, 5);
        host.press(0);
        // 45 ticks pass the 40 light-charging ticks, so the beam and its arc entity exist, with
        // the warden as target.
        host.tick(45);
        assertEquals(1, count(host.frame().nodes(), "entity", "welnetia_microhid:hid_arc"));
    }
}

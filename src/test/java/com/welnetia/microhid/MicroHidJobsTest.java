/*
 * Drives the Micro HID through its server-side states and checks each transition to the tick. run
 * ticks the session and records the server tracker's state per tick in run-length form. It also
 * appends each change of the client's ClientHidState to the static seen list, which world clears.
 * Other helpers read energy from hotbar slot 0, recorded sounds, the live arc entity, wardens by
 * z, and sent HidChargePayloads. Tests use these to assert damage, drain, sounds, advancements and
 * what watchers receive alongside the state strings.
 */
package com.welnetia.microhid;

import static com.welnetia.microhid.item.MicroHidState.*;
import static org.junit.jupiter.api.Assertions.*;

import com.welnetia.microhid.client.ClientHidState;
import com.welnetia.microhid.component.HidEnergyComponent;
import com.welnetia.microhid.entity.HidArcEntity;
import com.welnetia.microhid.item.MicroHidItem;
import com.welnetia.microhid.item.MicroHidState;
import com.welnetia.microhid.network.HidChargePayload;
import com.welnetia.microhid.network.HidInspectPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import standin.Host;

@ExtendWith(InGame.class)
class MicroHidJobsTest {
    /**
     * Shared by every test in this class; only world() clears it, and run adds an entry only when
     * the client state differs from the last one.
     */
    private static final List<MicroHidState> seen = new ArrayList<>();

    private static Host world() {
        Host h = Host.create();
        h.join("Alex");
        h.give("welnetia_microhid:micro_hid");
        // A warden 5 blocks ahead on z is the beam target; warden(h, 5) finds it again.
        h.summon("warden", 0, 64, 5);
        seen.clear();
        return h;
    }

    /** Ticks n times: the server's state after each tick, run-length coded; the client's changes go to seen. */
    private static String run(Host h, int n) {
        // Example: states IDLE, LIGHT_CHARGING, LIGHT_CHARGING give "IDLE 1, LIGHT_CHARGING 2"; n
        // = 0 leaves last null and yields "null 0".
        StringBuilder out = new StringBuilder();
        MicroHidState last = null;
        int count = 0;
        for (int i = 0; i < n; i++) {
            h.tick();
            MicroHidState s = MicroHidItem.getTracker(h.player()).state;
            ClientHidState.ClientChargeState c = ClientHidState.getChargeState(h.player().getUUID());
            // A client with no charge state counts as IDLE, so seen starts with IDLE.
            if (seen.isEmpty() || seen.getLast() != (c == null ? IDLE : c.state())) seen.add(c == null ? IDLE : c.state());
            if (last != null && s != last) {
                out.append(last).append(' ').append(count).append(", ");
                count = 0;
            }
            last = s;
            count++;
        }
        return out.append(last).append(' ').append(count).toString();
    }

    /**
     * Always reads slot 0, whatever slot is selected; emptyPack relies on this while other slots
     * are selected.
     */
    private static int energy(Host h) { return HidEnergyComponent.getEnergy(h.player().getInventory().getItem(0)); }

    private static List<String> sounds(Host h) {
        // A sound whose excepted player is not the test player gets "!", so a plain name means the
        // sound excluded the test player.
        return h.level.sounds.stream().map(s -> s.sound().location().getPath() + (s.except() == h.player() ? "" : "!")).toList();
    }

    private static HidArcEntity arc(Host h) {
        // The first arc not yet removed, or null.
        for (Entity e : h.level.getAllEntities()) if (e instanceof HidArcEntity a && !a.isRemoved()) return a;
        return null;
    }

    private static LivingEntity warden(Host h, int z) {
        // Exact z match; wardens are only summoned at whole-number z in this class.
        for (Entity e : h.level.getAllEntities()) if (e instanceof Warden w && w.getZ() == z) return w;
        return null;
    }

    /** Charge states about `about` that the server sent to `to`. */
    private static List<String> charges(Host h, ServerPlayer to, ServerPlayer about) {
        // Each entry is "STATE ticksRemaining" from one payload sent to `to` about `about`, in
        // send order.
        return h.packets().stream().filter(s -> s.packet().player() == to && s.packet().payload() instanceof HidChargePayload p && p.playerId().equals(about.getUUID()))
                .map(s -> (HidChargePayload) s.packet().payload()).map(p -> p.state() + " " + p.ticksRemaining()).toList();
    }

    /** Holds right to HEAVY_CHARGED, then a left click starts the heavy beam (its first tick deals nothing yet). */
    private static void fireHeavy(Host h) {
        h.press(1);
        // 142 ticks: one idle tick, 140 of HEAVY_CHARGING, then one of HEAVY_CHARGED.
        run(h, 142);
        h.press(0);
        run(h, 2);
        // The right button is still held on return; callers release it themselves.
        h.release(0);
    }

    private static Set<String> awarded(Host h) {
        return h.player().getAdvancements().getAwarded(Identifier.fromNamespaceAndPath("welnetia_microhid", "control_contain_protect"));
    }

    @Test
    void lightBeam() {
        Host h = world();
        LivingEntity w = warden(h, 5);
        h.press(0);
        // 52 ticks: 1 idle, 40 charging and 11 firing; the warden has taken no damage yet, but one
        // energy unit is spent.
        assertEquals("IDLE 1, LIGHT_CHARGING 40, LIGHT_FIRING 11", run(h, 52));
        assertEquals(400, w.getHealth());
        assertEquals(99, energy(h));
        HidArcEntity arc = arc(h);
        assertNotNull(arc);
        run(h, 39);
        assertFalse(w.isDeadOrDying());
        // The warden dies on the 51st firing tick.
        run(h, 1);
        assertTrue(w.isDeadOrDying());
        h.release(0);
        // Releasing does not stop the beam at once: firing runs 9 more ticks, 60 in all, matching
        // the ticksRemaining of 60 in watchers, then 10 ticks of COOLDOWN. Energy falls from 100
        // to 94 over the burst, and the HUD copy agrees.
        assertEquals("LIGHT_FIRING 9, COOLDOWN 10, IDLE 1", run(h, 20));
        assertEquals(94, energy(h));
        assertEquals(94, ClientHidState.getHudEnergy());
        assertTrue(arc.isRemoved());
        assertEquals(List.of(IDLE, LIGHT_CHARGING, LIGHT_FIRING, COOLDOWN, IDLE), seen);
        assertEquals(List.of("hid_light_charge", "hid_light_fire", "hid_light_cooldown"), sounds(h));
    }

    @Test
    void heavyBeam() {
        Host h = world();
        h.press(1);
        // HEAVY_CHARGING lasts 140 ticks, then HEAVY_CHARGED holds while the right button stays
        // down.
        assertEquals("IDLE 1, HEAVY_CHARGING 140, HEAVY_CHARGED 9", run(h, 150));
        h.press(0);
        // The left click moves HEAVY_CHARGED to HEAVY_FIRING within the next tick.
        assertEquals("HEAVY_CHARGED 1, HEAVY_FIRING 1", run(h, 2));
        h.release(0);
        h.release(1);
        // Firing continues after both buttons are released.
        assertEquals("HEAVY_FIRING 4", run(h, 4));
        assertEquals(420, warden(h, 5).getHealth());
        assertEquals(99, energy(h));
        h.press(0);
        // A new left press during HEAVY_FIRING moves it to COOLDOWN on the next tick.
        assertEquals("HEAVY_FIRING 1, COOLDOWN 1", run(h, 2));
        assertEquals(List.of("hid_heavy_charge", "hid_heavy_fire", "hid_heavy_cooldown"), sounds(h));
    }

    @Test
    void recovery() {
        Host h = world();
        h.press(0);
        // With both buttons down, the light charge starts.
        h.press(1);
        run(h, 10);
        h.release(0);
        // Releasing left mid-charge gives 20 ticks of LIGHT_RECOVERY, and the still-held right
        // button does not start a heavy charge; that takes a fresh press.
        assertEquals("LIGHT_CHARGING 1, LIGHT_RECOVERY 20, IDLE 9", run(h, 30));
        h.release(1);
        run(h, 2);
        h.press(1);
        assertEquals("IDLE 1, HEAVY_CHARGING 4", run(h, 5));
        h.release(1);
        // Releasing right mid-charge gives 40 ticks of HEAVY_RECOVERY, and no fire sound is
        // recorded.
        assertEquals("HEAVY_CHARGING 1, HEAVY_RECOVERY 40, IDLE 4", run(h, 45));
        assertEquals(List.of("hid_light_charge", "hid_heavy_charge"), sounds(h));
    }

    @Test
    void emptyPack() {
        Host h = world();
        h.select(1);
        h.give("welnetia_microhid:micro_hid"); // a full second Micro HID, held through the second cooldown
        h.select(0);
        // Each round empties the held Micro HID from one unit, then holds slot `away` during the
        // cooldown: slot 0 itself, the second Micro HID in slot 1, then slot 2.
        for (int away = 0; away < 3; away++) {
            HidEnergyComponent.setEnergy(h.player().getMainHandItem(), 1);
            h.press(0);
            // One unit lasts 10 firing ticks, and the beam goes into COOLDOWN as the pack runs
            // out.
            assertEquals("IDLE 1, LIGHT_CHARGING 40, LIGHT_FIRING 10, COOLDOWN 1", run(h, 52));
            h.release(0);
            h.select(away);
            assertEquals(0, ClientHidState.getHudEnergy());
            // This COOLDOWN lasts 600 ticks, against 10 in lightBeam, and the HUD shows 0 as soon
            // as the slot changes.
            assertEquals("COOLDOWN 599, IDLE 1", run(h, 600));
            // Slot 0 refills to 100 during the cooldown only when it stays selected; otherwise it
            // refills one tick after it is selected again.
            assertEquals(away == 0 ? 100 : 0, energy(h));
            h.select(0);
            run(h, 1);
            assertEquals(100, energy(h));
            assertEquals(100, ClientHidState.getHudEnergy());
        }
    }

    @Test
    void inspect() {
        Host h = world();
        h.select(1);
        // With slot 1 selected, the inspect key changes nothing.
        h.key("inspect");
        assertEquals("IDLE 2", run(h, 2));
        h.select(0);
        h.key("inspect");
        assertEquals("INSPECTING 60, IDLE 1", run(h, 61));
        // Exactly one HidInspectPayload went out, from the press made with the Micro HID held.
        assertEquals(1, h.packets().stream().filter(s -> s.packet().payload() instanceof HidInspectPayload).count());
        h.key("inspect");
        run(h, 5);
        h.press(1);
        // Pressing right during a second inspection ends it: one more INSPECTING tick, then IDLE,
        // then charging.
        assertEquals("INSPECTING 1, IDLE 1, HEAVY_CHARGING 1", run(h, 3));
        h.key("inspect");
        // Inspect is ignored while charging.
        assertEquals("HEAVY_CHARGING 2", run(h, 2));
    }

    @Test
    void wardenAdvancement() {
        for (int wardens : new int[] {3, 2}) {
            Host h = world();
            // Adds wardens at z 7 and, in the three-warden round, z 9, in line behind the one at z
            // 5.
            for (int i = 1; i < wardens; i++) h.summon("warden", 0, 64, 5 + 2 * i);
            fireHeavy(h);
            run(h, 74);
            assertEquals(Set.of(), awarded(h));
            run(h, 1);
            // The criterion "impossible" is awarded on the 75th tick after fireHeavy, and only in
            // the round with three wardens.
            assertEquals(wardens == 3 ? Set.of("impossible") : Set.of(), awarded(h));
        }
        Host h = world();
        h.summon("warden", 0, 64, 7);
        h.summon("warden", 0, 64, 9);
        List<LivingEntity> wardens = List.of(warden(h, 5), warden(h, 7), warden(h, 9));
        fireHeavy(h);
        h.press(0);
        run(h, 2);
        h.release(0);
        h.release(1);
        // Here the heavy beam is cut short by a second left press, and the wardens are then
        // finished by a light beam after being set to 10 health; all three die, but nothing is
        // awarded.
        run(h, 12);
        wardens.forEach(w -> w.setHealth(10));
        h.press(0);
        run(h, 120);
        assertTrue(wardens.stream().allMatch(LivingEntity::isDeadOrDying));
        assertEquals(Set.of(), awarded(h));
    }

    @Test
    void blockedInteractions() {
        Host h = Host.create();
        h.join("Alex");
        h.give("welnetia_microhid:heavy_weapon_locker");
        h.place(2, 64, 0);
        LivingEntity zombie = (LivingEntity) h.summon("zombie", 0, 64, 2);
        h.give("welnetia_microhid:micro_hid");
        // While a Micro HID is held, attacking the zombie and using the placed locker both return
        // FAIL, with no damage and no menu.
        assertEquals(InteractionResult.FAIL, h.attack());
        assertEquals(InteractionResult.FAIL, h.use(2, 64, 0));
        assertEquals(20, zombie.getHealth());
        assertNull(h.player().containerMenu);
        // Once the main hand is empty, the same actions go through: 1 damage and an open menu.
        h.give(h.player(), ItemStack.EMPTY);
        h.attack();
        h.use(2, 64, 0);
        assertEquals(19, zombie.getHealth());
        assertNotNull(h.player().containerMenu);
    }

    @Test
    void switchingAwayAndLeaving() {
        Host h = world();
        h.press(0);
        run(h, 45);
        HidArcEntity arc = arc(h);
        h.select(1);
        // Switching slots during LIGHT_FIRING moves straight to LIGHT_RECOVERY, removes the arc
        // and plays the cooldown sound last.
        assertEquals("LIGHT_RECOVERY 1", run(h, 1));
        assertTrue(arc.isRemoved());
        assertEquals("hid_light_cooldown", sounds(h).getLast());

        h = world();
        ServerPlayer alex = h.player();
        h.press(0);
        run(h, 45);
        arc = arc(h);
        // Leaving the server mid-beam removes the arc and resets the tracker to IDLE.
        h.leave(alex);
        assertTrue(arc.isRemoved());
        assertEquals(IDLE, MicroHidItem.getTracker(alex).state);
    }

    @Test
    void watchers() {
        Host h = world();
        ServerPlayer alex = h.player(), bob = h.join("Bob");
        // Bob stands 3 blocks from Alex during the burst.
        h.tp(bob, 3, 64, 0, 0, 0);
        h.press(0);
        run(h, 45);
        ServerPlayer carol = h.join("Carol");
        h.leave(carol);
        // Bob receives each of Alex's state changes with its length in ticks. Carol, who joins
        // during the burst, is sent the current LIGHT_FIRING with 57 ticks left, and her list ends
        // with IDLE 0.
        assertEquals(List.of("IDLE 0", "LIGHT_CHARGING 40", "LIGHT_FIRING 60"), charges(h, bob, alex));
        assertEquals(List.of("LIGHT_FIRING 57", "IDLE 0"), charges(h, carol, alex));
    }

    @Test
    void inputTimesOutAfter20TicksWithoutPayloads() {
        Host h = world();
        h.press(0);
        run(h, 5);
        // With no connection, the charge runs 19 more ticks and then drops to LIGHT_RECOVERY,
        // though the left button is still held.
        h.mc.setConnection(null);
        assertEquals("LIGHT_CHARGING 19, LIGHT_RECOVERY 1", run(h, 20));
    }

    @Test
    void lightClickCountsOnItsRisingEdgeOnly() {
        Host h = world();
        h.press(1);
        run(h, 10);
        h.press(0);
        // A single-tick left press during a heavy charge neither fires nor interrupts the charge.
        run(h, 1);
        h.release(0);
        assertEquals("HEAVY_CHARGING 130, HEAVY_CHARGED 10", run(h, 140));
        h.press(0);
        // A new left press once HEAVY_CHARGED is reached starts HEAVY_FIRING.
        assertEquals("HEAVY_CHARGED 1, HEAVY_FIRING 9", run(h, 10));
    }

    @Test
    void drainRemainderStartsFreshEachBurst() {
        Host h = world();
        fireHeavy(h);
        run(h, 5);
        h.press(0);
        run(h, 2);
        h.release(0);
        h.release(1);
        // The short heavy burst costs one unit.
        assertEquals(99, energy(h));
        run(h, 12);
        h.press(0);
        run(h, 47);
        // 47 ticks of a held light press, 40 of them charging, still leave 99; the reading falls
        // to 98 only after 10 more held ticks.
        assertEquals(99, energy(h));
        run(h, 10);
        h.release(0);
        h.select(1);
        run(h, 25);
        h.select(0);
        assertEquals(98, energy(h));
        fireHeavy(h);
        run(h, 3);
        // Three ticks into a new heavy burst, energy is still 98.
        assertEquals(98, energy(h));
    }

    @Test
    void resetLeavesCooldownAndRecoveryAlone() {
        Host h = world();
        h.press(0);
        run(h, 102);
        h.release(0);
        h.select(1);
        // A 102-tick press runs the whole light burst, and its COOLDOWN keeps running after
        // switching away.
        assertEquals("COOLDOWN 9, IDLE 1", run(h, 10));
        for (int b = 0; b < 2; b++) {
            h.select(0);
            h.press(b);
            run(h, 5);
            h.release(b);
            run(h, 2);
            h.select(1);
            // A short press of left (b = 0) or right (b = 1) ends in recovery on release;
            // switching slots leaves LIGHT_RECOVERY or HEAVY_RECOVERY to run out instead of
            // resetting it.
            assertEquals(b == 0 ? "LIGHT_RECOVERY 19, IDLE 1" : "HEAVY_RECOVERY 39, IDLE 1", run(h, 20 + 20 * b));
        }
    }
}

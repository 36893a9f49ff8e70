/*
 * Drives the particle disruptor and the jailbird through full server and client ticks and asserts
 * timings, damage, item components, phases, sounds, sent payloads and drawn meshes. Helpers build
 * a Host with one player holding the weapon, click buttons within a tick, advance to absolute tick
 * numbers and read either the server snapshot or the client state. gate pins the tick at which a
 * weapon becomes ready again by clicking just before that tick and exactly at it. Tick numbers
 * passed to at or gate are absolute, as counted by h.ticks(), while all other waits are relative,
 * so adding ticks early in a test shifts every later absolute check.
 */
package com.welnetia.microhid;

import static com.welnetia.microhid.experimental.ExperimentalComponents.*;
import static com.welnetia.microhid.experimental.ExperimentalStatePayload.*;
import static net.minecraft.world.InteractionResult.FAIL;
import static org.junit.jupiter.api.Assertions.*;

import com.welnetia.microhid.experimental.*;
import com.welnetia.microhid.experimental.client.ExperimentalClient;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import standin.*;

@ExtendWith(InGame.class)
class ExperimentalJobsTest {
    /**
     * Each test builds its own Host, with Alex holding the named weapon after one tick.
     */
    static Host host(String item) {
        Host h = Host.create();
        h.join("Alex");
        h.give("welnetia_microhid:" + item);
        h.tick();
        return h;
    }

    static LivingEntity mob(Host h, String type, double x, double z) { return (LivingEntity) h.summon(type, x, 64, z); }

    /**
     * Press and release both happen before any tick, so the server sees a click shorter than a
     * tick; only then do ticks pass.
     */
    static void click(Host h, int button, int ticks) { h.press(button); h.release(button); h.tick(ticks); }

    /**
     * Advances to the absolute tick count given, as counted by h.ticks().
     */
    static void at(Host h, long tick) { h.tick((int) (tick - h.ticks())); }

    static ItemStack held(Host h) { return h.player().getMainHandItem(); }

    /**
     * Reads the phase from the server's snapshot; ExperimentalClient.state is the client's copy.
     */
    static int phase(Host h) { return ExperimentalController.snapshot(h.player()).phase(); }

    /**
     * Counts every log line containing the text.
     */
    static long heard(Host h, String sound) { return h.sounds().stream().filter(s -> s.contains(sound)).count(); }

    /**
     * Returns the payloads of all recorded packets of the given class, in the log's order.
     */
    static <T> List<T> sent(Host h, Class<T> type) { return h.packets().stream().map(s -> s.packet().payload()).filter(type::isInstance).map(type::cast).toList(); }

    /**
     * Registry key of the last damage type that hit the entity, such as
     * welnetia_microhid:jailbird.
     */
    static String hitBy(LivingEntity e) { return ((Holder.Reference<?>) e.getLastDamageSource().typeHolder()).key().identifier().toString(); }

    static int beams(Host h) { return sent(h, ExperimentalBeamPayload.class).size(); }

    /**
     * Counts drawn nodes whose render type text names the texture file;
     * "original/jailbird_critical.png" does not contain "original/jailbird.png", so the two counts
     * stay apart.
     */
    static long meshes(Host h, String texture) { return h.frame().nodes().stream().filter(n -> String.valueOf(n.renderType()).contains("original/" + texture + ".png")).count(); }

    /** Holds right until charged, then lets go and ticks on. */
    static void dash(Host h, int ticks) { h.press(1); h.tick(42); h.release(1); h.tick(ticks); }

    /** A left click 2 ticks before `tick` changes nothing and the weapon is still busy after `tick`; one at `tick` acts. */
    static void gate(Host h, long tick, Supplier<Object> done) {
        // For gate(h, 153, ...): ticks to 151, clicks there and ticks to 153 with no change, then
        // clicks at 153; one tick later the value differs.
        at(h, tick - 2);
        Object before = done.get();
        click(h, 0, 2);
        assertEquals(before, done.get());
        click(h, 0, 1);
        assertNotEquals(IDLE, phase(h));
        h.tick();
        assertNotEquals(before, done.get());
    }

    @Test
    void burst() {
        Host h = host("particle_disruptor");
        LivingEntity a = mob(h, "warden", 0, 5), b = mob(h, "warden", 0, 10);
        // One click fires a burst, and after 2 ticks the shots counter reads 4.
        click(h, 0, 2);
        assertEquals(4, shots(held(h)));
        h.tick(19);
        // The first shot lands 22 ticks after the click: 500 health before, 250 after.
        assertEquals(500, a.getHealth());
        h.tick(1);
        assertEquals(250, a.getHealth());
        h.tick(10);
        // This sum is zero only when a is at 0 and b still at 500, since b never exceeds 500: the
        // second shot kills a without touching b.
        assertEquals(0, a.getHealth() + 500 - b.getHealth());
        h.tick(10);
        assertEquals(250, b.getHealth());
        // The third shot hits b, for three beams, three shot sounds and one reload in all.
        assertEquals(3, beams(h));
        assertEquals(3, heard(h, "disruptor_burst"));
        assertEquals(1, heard(h, "disruptor_reload"));
        gate(h, 153, () -> shots(held(h)));
    }

    @Test
    void disintegration() {
        Host h = host("particle_disruptor");
        LivingEntity a = mob(h, "warden", 0, 70), b = mob(h, "warden", 0, 90), c = mob(h, "warden", 1, 69), d = mob(h, "warden", 2, 69);
        // A middle click switches the mode and plays one mode sound.
        click(h, 2, 2);
        assertEquals(1, heard(h, "disruptor_mode"));
        click(h, 0, 51);
        assertEquals(500, a.getHealth());
        h.tick();
        // a at z 70 loses 453 and b at z 90 loses 353 / 1.45 ≈ 243.4; c and d, one and two blocks
        // to the side, lose 175 × (1 − 0.55/2.5) = 136.5 and 175 × (1 − 1.55/2.5) = 66.5.
        assertEquals(500 - 453, a.getHealth(), .01);
        assertEquals(500 - 353 / 1.45, b.getHealth(), .01);
        assertEquals(500 - 175 * (1 - .55 / 2.5), c.getHealth(), .01);
        assertEquals(500 - 175 * (1 - 1.55 / 2.5), d.getHealth(), .01);
        click(h, 2, 2);
        // After a second middle click the stored mode reads 1.
        assertEquals(1, mode(held(h)));
        gate(h, 165, () -> shots(held(h)));
    }

    @Test
    void brokenDisruptor() {
        Host h = host("particle_disruptor");
        // Five bursts, each followed by 152 ticks, wear the disruptor out; the break sound plays
        // once and the client sees BROKEN.
        for (int i = 0; i < 5; i++) click(h, 0, 152);
        assertEquals(1, heard(h, "disruptor_broken"));
        assertEquals(BROKEN, ExperimentalClient.state(h.mc.player).phase());
        String text = Component.translatable("hud.welnetia_microhid.broken").getString();
        assertTrue(h.frame().gui().stream().anyMatch(op -> op.detail().contains(text)));
        // A click on the broken weapon adds no beam: 15 is 5 bursts of 3 shots each.
        click(h, 0, 30);
        assertEquals(15, beams(h));
    }

    @Test
    void swing() {
        Host h = host("jailbird");
        LivingEntity w = mob(h, "warden", 0, 2);
        w.setAbsorptionAmount(30);
        click(h, 0, 2);
        // Health 500 plus absorption 30, minus the 480 left, means one swing dealt 50, taking
        // absorption first.
        assertEquals(480, w.getHealth() + w.getAbsorptionAmount());
        assertEquals("welnetia_microhid:jailbird", hitBy(w));
        // Each swing adds 50 wear; the second swing at tick 13 brings it to 100 even with no
        // target.
        assertEquals(50, wear(held(h)));
        assertEquals(1, heard(h, "jailbird_hit"));
        gate(h, 13, () -> heard(h, "jailbird_swing"));
        assertEquals(100, wear(held(h)));
        // From 950, one more swing reaches 1000 and the jailbird breaks, leaving the hand empty.
        held(h).set(WEAR, 950);
        at(h, 30);
        click(h, 0, 2);
        assertTrue(held(h).isEmpty());
        assertEquals(1, heard(h, "jailbird_break"));
    }

    @Test
    void chargeAndDash() {
        Host h = host("jailbird");
        h.tp(0, 64, 0, 0, 30);
        LivingEntity w = mob(h, "warden", 0, 8);
        h.press(1);
        // After 41 ticks of holding right the phase is still CHARGING; the 42nd tick reaches
        // CHARGED.
        h.tick(41);
        assertEquals(CHARGING, phase(h));
        h.tick();
        assertEquals(CHARGED, phase(h));
        assertEquals(1, heard(h, "play welnetia_microhid:jailbird_charge_start"));
        assertEquals(1, heard(h, "play welnetia_microhid:jailbird_charge_hold"));
        h.release(1);
        h.tick(5);
        // Five ticks after release the dash has carried the player 2.55 blocks along z.
        assertEquals(new Vec3(0, 64, 2.55), h.player().position());
        h.tick(5);
        assertEquals(500, w.getHealth());
        h.tick();
        // The hit lands on the 11th tick after release: 200 damage plus nausea for 79 ticks and
        // blindness for 19.
        assertEquals(300, w.getHealth());
        assertEquals("[nausea x1, 79 ticks, blindness x1, 19 ticks]", w.getActiveEffects().toString());
        assertEquals(1, dashUses(held(h)));
        w.discard();
        h.level.setBlock(new BlockPos(0, 64, 10), Blocks.STONE.defaultBlockState(), 3);
        at(h, 70);
        // With stone at z 10 the dash stops at 9.7, where the player's half width of 0.3 meets the
        // block face.
        dash(h, 20);
        assertEquals(9.7, h.player().getZ(), 1e-6);
    }

    @Test
    void fifthDash() {
        Host h = host("jailbird");
        // Four recorded uses make this the fifth dash: it still reaches the warden at z 17 and
        // deals 200, then kills the player with the jailbird_blast damage type and removes the
        // item.
        held(h).set(DASH_USES, 4);
        LivingEntity w = mob(h, "warden", 1.5, 17);
        dash(h, 30);
        assertEquals(17, h.player().getZ(), 1e-6);
        assertEquals(300, w.getHealth());
        assertTrue(h.player().isDeadOrDying() && held(h).isEmpty());
        assertEquals("welnetia_microhid:jailbird_blast", hitBy(h.player()));
    }

    @Test
    void criticalModel() {
        Host h = host("jailbird");
        // Each row holds wear, dash uses and the expected critical mesh count: wear 800 or 4 dash
        // uses switch to jailbird_critical, while wear 799 with 3 uses keeps the normal mesh.
        for (int[] c : new int[][] {{799, 3, 0}, {800, 0, 1}, {0, 4, 1}, {0, 3, 0}}) {
            held(h).set(WEAR, c[0]);
            held(h).set(DASH_USES, c[1]);
            h.tick();
            assertEquals(c[2], meshes(h, "jailbird_critical"));
            assertEquals(1 - c[2], meshes(h, "jailbird"));
        }
    }

    @Test
    void duplicates() {
        Host h = host("particle_disruptor");
        click(h, 0, 5);
        // A copy made during the burst and put in slot 1 breaks both stacks and stops the burst,
        // so no beam is sent in 30 ticks.
        ItemStack copy = held(h).copy();
        h.player().getInventory().setItem(1, copy);
        h.tick(30);
        assertEquals(0, beams(h));
        assertTrue(broken(held(h)) && broken(copy));
        assertEquals(BROKEN, phase(h));
        ItemStack jailbird = h.give("welnetia_microhid:jailbird");
        h.tick();
        // Dropping a copy of the jailbird into the world breaks the one in the inventory too.
        h.level.addFreshEntity(new ItemEntity(h.level, 2, 64, 2, jailbird.copy()));
        h.tick();
        assertTrue(broken(jailbird));
    }

    @Test
    void inspect() {
        Host h = host("particle_disruptor");
        // The disruptor's inspect lasts 60 ticks and turns IDLE on the 63rd tick after the key
        // press; the jailbird's lasts 40, and a left click during it switches to SWINGING.
        h.key("inspect");
        h.tick(3);
        assertEquals(INSPECTING, phase(h));
        assertEquals(60, ExperimentalClient.state(h.mc.player).ticks());
        h.tick(59);
        assertEquals(INSPECTING, phase(h));
        h.tick();
        assertEquals(IDLE, phase(h));
        h.give("welnetia_microhid:jailbird");
        h.key("inspect");
        h.tick(3);
        assertEquals(40, ExperimentalClient.state(h.mc.player).ticks());
        assertEquals(1, heard(h, "play welnetia_microhid:jailbird_inspect"));
        click(h, 0, 2);
        assertEquals(SWINGING, phase(h));
    }

    @Test
    void stateSync() {
        Host h = host("particle_disruptor");
        click(h, 0, 4);
        // The client copy equals the server snapshot during the burst and again 180 ticks later;
        // once idle, 10 more ticks send no state payload.
        assertEquals(ExperimentalController.snapshot(h.player()), ExperimentalClient.state(h.mc.player));
        h.tick(180);
        assertEquals(ExperimentalController.snapshot(h.player()), ExperimentalClient.state(h.mc.player));
        int states = sent(h, ExperimentalStatePayload.class).size();
        h.tick(10);
        assertEquals(states, sent(h, ExperimentalStatePayload.class).size());
        ServerPlayer bob = h.join("Bob");
        // Bob's disruptor, with SHOTS set to 3, shows on Alex's client copy of Bob one tick later.
        h.give(bob, "welnetia_microhid:particle_disruptor").set(SHOTS, 3);
        h.tick();
        Player copy = h.mc.level.getPlayerByUUID(bob.getUUID());
        assertEquals(3, ExperimentalClient.state(copy).shots());
        // When tracking stops, the client copy resets to the IDLE payload with all values at 0;
        // the next tick sends Bob's state again.
        Tracking.stop(bob, h.player());
        Wire.deliverToClient();
        assertEquals(new ExperimentalStatePayload(bob.getUUID(), 0, IDLE, 0, 0, 0, 0, 0), ExperimentalClient.state(copy));
        h.tick();
        assertEquals(3, ExperimentalClient.state(copy).shots());
    }

    @Test
    void noVanillaActions() {
        for (String weapon : new String[] {"particle_disruptor", "jailbird"}) {
            Host h = host(weapon);
            LivingEntity z = mob(h, "zombie", 0, 1.5);
            h.tick();
            // Both weapons refuse vanilla attack and entity use, and the zombie keeps its 20
            // health.
            assertEquals(FAIL, h.attack());
            assertEquals(FAIL, UseEntityCallback.EVENT.invoker().interact(h.player(), h.level, InteractionHand.MAIN_HAND, z, null));
            assertEquals(20, z.getHealth());
            // Vanilla actions are recorded while clicking, turning and holding both buttons for 9
            // ticks; none may be recorded, and breaking or using the block below fails.
            var done = StartTest.recordActions(h);
            click(h, 1, 1);
            click(h, 0, 1);
            h.tp(0, 64, 0, 0, 90);
            h.press(0);
            h.press(1);
            h.tick(9);
            assertEquals("[]", done.toString());
            assertEquals(FAIL, h.breakBlock(0, 63, 0));
            assertEquals(FAIL, h.use(0, 63, 0));
        }
    }

    @Test
    void controls() {
        Host h = host("jailbird");
        h.press(0);
        // Holding left for 40 ticks swings once; a held button does not repeat the swing.
        h.tick(40);
        assertEquals(1, heard(h, "jailbird_swing"));
        h.release(0);
        h.press(1);
        h.tick(5);
        // A charge paused after 5 ticks stays CHARGING through 11 paused ticks and turns to
        // RECOVERING on the next one.
        h.mc.setPaused(true);
        h.tick(11);
        assertEquals(CHARGING, phase(h));
        h.tick();
        assertEquals(RECOVERING, phase(h));
    }

    @Test
    void canDamage() {
        Host h = host("particle_disruptor");
        ServerPlayer bob = h.join("Bob"), cid = h.join("Cid");
        h.tp(bob, 0, 64, 6, 0, 0);
        h.tp(cid, 0, 64, 4.5, 0, 0);
        cid.creative = true;
        LivingEntity ally = mob(h, "zombie", 0, 3), w = mob(h, "warden", 0, 12);
        ally.team = h.player().team = new PlayerTeam("t");
        // With PVP off the shot passes Bob at z 6 and the creative Cid at z 4.5, and the warden at
        // z 12 takes 250.
        h.server.setPvpAllowed(false);
        click(h, 0, 22);
        assertEquals(250, w.getHealth());
        h.server.setPvpAllowed(true);
        at(h, 160);
        click(h, 0, 22);
        assertTrue(bob.isDeadOrDying());
        // With PVP on Bob dies, while the teammate zombie, the creative Cid and Alex keep 20 each,
        // 60 in all.
        assertEquals(60, ally.getHealth() + cid.getHealth() + h.player().getHealth());
    }

    @Test
    void unloadedChunks() {
        Host h = host("particle_disruptor");
        LivingEntity w = mob(h, "warden", 0, 20);
        // With chunks at z 16 to 31 unloaded, the beam ends at 15.5 and the warden at z 20 is
        // untouched, and a dash from z 10 stops at 15.95.
        h.level.setChunksLoaded(new BlockPos(0, 0, 16), new BlockPos(0, 0, 31), false);
        click(h, 0, 22);
        assertEquals(500, w.getHealth());
        assertEquals(15.5, sent(h, ExperimentalBeamPayload.class).get(0).end().z);
        h.give("welnetia_microhid:jailbird");
        h.tp(0, 64, 10, 0, 0);
        dash(h, 30);
        assertEquals(15.95, h.player().getZ(), 1e-6);
    }

    @Test
    void scp0492() {
        Host h = host("jailbird");
        mob(h, "zombie", 0, 2);
        click(h, 0, 2);
        // Zombies take more: a jailbird swing adds 200 wear instead of 50, and a burst shot
        // removes 750 instead of 250.
        assertEquals(200, wear(held(h)));
        h.give("welnetia_microhid:particle_disruptor");
        LivingEntity a = mob(h, "zombie", 0, 10), b = mob(h, "zombie", 1, 10);
        for (LivingEntity z : List.of(a, b)) z.setAbsorptionAmount(5000);
        click(h, 0, 22);
        assertEquals(5000 - 750, a.getAbsorptionAmount());
        at(h, 156);
        click(h, 2, 2);
        click(h, 0, 52);
        // a loses 750 × 3 from the burst plus (800 − 9.55 × 5) × 2 = 1504.5 from disintegration;
        // b, offset 0.7 and 0.15, loses 350 × (1 − 0.716 / 2.5) ≈ 249.8.
        assertEquals(5000 - 750 * 3 - (800 - 9.55 * 5) * 2, a.getAbsorptionAmount(), .01);
        assertEquals(5000 - 350 * (1 - Math.hypot(.7, .15) / 2.5), b.getAbsorptionAmount(), .01);
    }

    @Test
    void beamChecks() {
        UUID u = UUID.randomUUID();
        Vec3 o = Vec3.ZERO;
        // A beam length of 100.01 passes and 100.02 throws; NaN or infinite coordinates throw, and
        // of the modes tried, 0 and 1 pass while -1 and 2 throw.
        assertEquals(1, new ExperimentalBeamPayload(u, o, new Vec3(0, 0, 100.01), 1).mode());
        for (Vec3[] seg : new Vec3[][] {{o, new Vec3(0, 0, 100.02)}, {new Vec3(Double.NaN, 0, 0), o}, {o, new Vec3(0, Double.POSITIVE_INFINITY, 0)}})
            assertThrows(IllegalArgumentException.class, () -> new ExperimentalBeamPayload(u, seg[0], seg[1], 0));
        for (int mode : new int[] {-1, 2}) assertThrows(IllegalArgumentException.class, () -> new ExperimentalBeamPayload(u, o, o, mode));
    }
}

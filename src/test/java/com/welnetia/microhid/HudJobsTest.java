/*
 * Checks the HUD the mod draws by driving a game session with button presses, key presses and
 * ticks, then reading the draw operations of one rendered GUI frame. Positions are asserted
 * relative to the scaled window size. Ops are picked by kind, by a substring of their detail text,
 * or by the top y of a fill row. Each test builds its own session through host or energy, so state
 * never carries between tests. The bar widths here follow the tick timings that MicroHidJobsTest
 * pins down.
 */
package com.welnetia.microhid;

import static com.welnetia.microhid.experimental.ExperimentalComponents.*;
import static org.junit.jupiter.api.Assertions.*;

import com.welnetia.microhid.component.HidEnergyComponent;
import com.welnetia.microhid.network.HidInspectPayload;

import java.util.List;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.GuiGraphicsExtractor.Op;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.scores.PlayerTeam;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.lwjgl.glfw.GLFW;

import standin.Host;

/**
 * Runs through InGame, so each test body executes in the booted game's class loader rather than in
 * JUnit's.
 */
@ExtendWith(InGame.class)
class HudJobsTest {
    /**
     * Full-alpha ARGB ints, compared exactly with Op.color.
     */
    static final int BLUE = 0xFF60A5FA, AMBER = 0xFFFBBF24, CYAN = 0xFF67E8F9, RED = 0xFFFF6767;

    /**
     * A null item leaves the hand empty; the one tick runs before any caller reads a frame.
     */
    static Host host(String item) {
        Host h = Host.create();
        h.join("Alex");
        if (item != null) h.give("welnetia_microhid:" + item);
        h.tick();
        return h;
    }

    static int w(Host h) { return h.mc.getWindow().getGuiScaledWidth(); }

    static int ht(Host h) { return h.mc.getWindow().getGuiScaledHeight(); }

    /**
     * Each call renders a fresh frame at partial tick 0, so every helper below re-renders rather
     * than reusing earlier ops.
     */
    static List<Op> gui(Host h) { return h.frame(0F).gui(); }

    static Op find(Host h, String kind, String detail) {
        // Matches on a substring, so find(h, "blit", "battery") hits either battery_frame or
        // battery_fill; null means there is no such op.
        return gui(h).stream().filter(o -> o.kind().equals(kind) && o.detail().contains(detail)).findFirst().orElse(null);
    }

    /** Width and colour of the coloured fill on the row at y, as {width, colour}; {0, 0} if none. */
    static int[] bar(Host h, int y, int back) {
        // Skipping fills in the background colour leaves the coloured part of the bar, and x2 - x1
        // is its drawn width.
        return gui(h).stream().filter(o -> o.kind().equals("fill") && o.y1() == y && o.color() != back)
                .map(o -> new int[] {o.x2() - o.x1(), o.color()}).findFirst().orElse(new int[] {0, 0});
    }

    /**
     * The charge row sits 50 scaled pixels above the bottom and the progress row 33 above it; each
     * row has its own track colour to skip.
     */
    static int[] charge(Host h) { return bar(h, ht(h) - 50, 0xFF333333); }

    static int progress(Host h) { return bar(h, ht(h) - 33, 0xFF354552)[0]; }

    /**
     * Press and release both happen before the ticks run, so the click falls between two ticks.
     */
    static void click(Host h, int button, int ticks) {
        h.press(button);
        h.release(button);
        h.tick(ticks);
    }

    /** A Micro HID with energy+1 fires a light beam until the HUD shows energy. */
    static Host energy(int energy) {
        // The item gets one more unit than asked because the held light beam spends one unit
        // within the 55 ticks (lightBeam in MicroHidJobsTest shows 99 after 52), which leaves the
        // HUD at the wanted value.
        Host h = host(null);
        h.give("welnetia_microhid:micro_hid").set(HidEnergyComponent.HID_ENERGY, energy + 1);
        h.press(0);
        h.tick(55);
        return h;
    }

    @Test
    void batteryHud() {
        Host h = energy(50);
        Op fill = find(h, "blit", "battery_fill");
        assertEquals(List.of(w(h) - 110, ht(h) - 40), List.of(find(h, "blit", "battery_frame").x1(), find(h, "blit", "battery_frame").y1()));
        // At 50 energy the fill is 22 wide; colourBandsAndBatteryFill pins more points of this
        // mapping.
        assertEquals(22, fill.x2() - fill.x1());
        assertEquals("50", find(h, "text", "50").detail());
        h.release(0);
        // 80 idle ticks let the cooldown after the burst run out before the next press.
        h.tick(80);
        h.press(0);
        h.tick(31);
        // 48 is 30 of the 40 light-charging ticks on a 64-wide bar; the first of the 31 ticks is
        // still idle, as run traces in MicroHidJobsTest show.
        assertArrayEquals(new int[] {48, BLUE}, charge(h));
        h.give("welnetia_microhid:jailbird");
        h.tick();
        // Because find matches a substring, null here means neither the frame nor the fill is
        // drawn once the jailbird is held.
        assertNull(find(h, "blit", "battery"));
    }

    @Test
    void experimentalHud() {
        Host h = host("particle_disruptor");
        Entity zombie = h.summon("zombie", 0, 64, 5);
        assertEquals(w(h) - 162, find(h, "text", "Particle Disruptor").x1());
        assertEquals(ht(h) - 62, find(h, "text", "Particle Disruptor").y1());
        assertNotNull(find(h, "text", "5 / 5  Burst"));
        h.press(1);
        h.tick();
        String name = zombie.getDisplayName().getString();
        // Scoping in with the right button draws four fills in this one colour.
        assertEquals(4, gui(h).stream().filter(o -> o.color() == 0xFF8BECA8 && o.kind().equals("fill")).count());
        // Without a team, the brackets hold the entity type's name; once a team is set, they hold
        // the team name.
        assertEquals(name + " [" + zombie.getType().getDescription().getString() + "]", scoped(h));
        zombie.team = new PlayerTeam("Red");
        h.tick();
        assertEquals(name + " [Red]", scoped(h));
        h.release(1);
        h.give("welnetia_microhid:jailbird");
        h.tick();
        assertNotNull(find(h, "text", "Dashes: 5  Integrity: 100%"));
    }

    static String scoped(Host h) {
        // Only text placed exactly at (width/2 - 70, height/2 + 37) counts as the scope's target
        // line; null means no target is shown, which scopeTargetWallCheck relies on.
        return gui(h).stream().filter(o -> o.kind().equals("text") && o.x1() == w(h) / 2 - 70 && o.y1() == ht(h) / 2 + 37)
                .map(Op::detail).findFirst().orElse(null);
    }

    @Test
    void scopeZoom() {
        Host h = host("particle_disruptor");
        var bob = h.join("Bob");
        // Both players sprint so the baseline modifier is not plain; only the local player's value
        // is scaled by 0.4 while scoping, and it returns unchanged after release.
        h.player().setSprinting(true);
        bob.setSprinting(true);
        h.tick();
        // The client-side copy of Bob, looked up by UUID.
        var other = (AbstractClientPlayer) h.mc.level.getPlayerByUUID(bob.getUUID());
        float mine = h.mc.player.getFieldOfViewModifier(true, 1F), theirs = other.getFieldOfViewModifier(true, 1F);
        h.press(1);
        h.tick();
        assertEquals(mine * 0.4F, h.mc.player.getFieldOfViewModifier(true, 1F), 1e-6);
        assertEquals(theirs, other.getFieldOfViewModifier(true, 1F));
        h.release(1);
        h.tick();
        assertEquals(mine, h.mc.player.getFieldOfViewModifier(true, 1F));
    }

    @Test
    void inspectKey() {
        // orElseThrow fails the test if the binding was never registered.
        KeyMapping key = KeyMappingHelper.registered().stream().filter(k -> k.getName().equals("key.welnetia_microhid.inspect")).findFirst().orElseThrow();
        assertEquals(GLFW.GLFW_KEY_R, key.getKey());
        assertEquals("welnetia_microhid:controls", key.getCategory().id().toString());
        Host h = host("micro_hid");
        h.select(1);
        h.give("welnetia_microhid:heavy_weapon_locker");
        h.place(0, 64, 2);
        h.use(0, 64, 2);
        // Back on slot 0 with the Micro HID while the locker screen is still open.
        h.select(0);
        assertNotNull(h.mc.screen);
        h.key("inspect");
        h.tick();
        h.close();
        h.tick();
        // Pressing inspect while a screen was open sent no HidInspectPayload, even after the
        // screen closed; only the press with no screen open sends one.
        assertEquals(0, inspects(h));
        h.key("inspect");
        h.tick();
        assertEquals(1, inspects(h));
    }

    static long inspects(Host h) {
        return h.packets().stream().filter(s -> s.packet().payload() instanceof HidInspectPayload).count();
    }

    @Test
    void colourBandsAndBatteryFill() {
        // Rows are {energy, text colour, fill width}. 60 and 59 fall in different colour bands, as
        // do 20 and 19. 20 and 19 still share width 8, and 2 draws no fill at all, which the null
        // check maps to 0.
        int[][] cases = {{60, 0xFF4ADE80, 26}, {59, 0xFFFACC15, 25}, {20, 0xFFFACC15, 8}, {19, 0xFFEF4444, 8}, {2, 0xFFEF4444, 0}};
        for (int[] c : cases) {
            Host h = energy(c[0]);
            Op fill = find(h, "blit", "battery_fill");
            assertEquals(c[1], find(h, "text", String.valueOf(c[0])).color(), "" + c[0]);
            assertEquals(c[2], fill == null ? 0 : fill.x2() - fill.x1(), "" + c[0]);
        }
        Host h = host(null);
        // Rows are {WEAR, DASH_USES, label colour}, and each give replaces the held stack in the
        // same session. Wear 799 with 3 dashes still shows CYAN, while wear 800, or 4 dashes with
        // no wear, turns the label RED.
        int[][] jailbirds = {{799, 3, CYAN}, {800, 0, RED}, {0, 4, RED}};
        for (int[] c : jailbirds) {
            var stack = h.give("welnetia_microhid:jailbird");
            stack.set(WEAR, c[0]);
            stack.set(DASH_USES, c[1]);
            h.tick();
            assertEquals(c[2], find(h, "text", "Jailbird").color(), c[0] + " " + c[1]);
        }
        // A particle disruptor with zero SHOTS is labelled Broken in RED.
        h.give("welnetia_microhid:particle_disruptor").set(SHOTS, 0);
        h.tick();
        assertEquals(RED, find(h, "text", "Broken").color());
    }

    @Test
    void chargeBarPerState() {
        Host h = host("micro_hid");
        h.press(1);
        h.tick(30);
        // 13 is 29 charging ticks of 140 on the 64-wide bar (29 × 64 / 140 = 13.25, rounded down);
        // after 142 ticks HEAVY_CHARGED fills all 64.
        assertArrayEquals(new int[] {13, 0xFFC084FC}, charge(h));
        h.tick(112);
        assertArrayEquals(new int[] {64, 0xFFFFFFFF}, charge(h));
        h.release(1);
        h.tick(2);
        // Releasing a full heavy charge starts recovery: the bar turns AMBER, the Recovering label
        // takes the same colour, and the bar narrows, 62 and then 60 a tick later.
        assertArrayEquals(new int[] {62, AMBER}, charge(h));
        assertEquals(AMBER, find(h, "text", "Recovering").color());
        h.tick();
        assertArrayEquals(new int[] {60, AMBER}, charge(h));
        h.tick(50);
        // After 50 more ticks, a short light press and release ends in a light recovery, which is
        // also drawn AMBER, here 60 wide.
        h.press(0);
        h.tick(5);
        h.release(0);
        h.tick(2);
        assertArrayEquals(new int[] {60, AMBER}, charge(h));
    }

    @Test
    void progressPerPhaseAndKind() {
        Host h = host("particle_disruptor");
        // Values are widths on the height - 33 row: a disruptor click grows it by 7 each tick, it
        // is gone 37 ticks later, and two ticks after that it reads 142 with Recovering shown.
        click(h, 0, 2);
        assertEquals(7, progress(h));
        h.tick();
        assertEquals(14, progress(h));
        h.tick(37);
        assertEquals(0, progress(h));
        h.tick(2);
        assertEquals(142, progress(h));
        assertNotNull(find(h, "text", "Recovering"));
        h.tick(120);
        // A middle click followed by another left click restarts the row at 5 after 3 ticks.
        click(h, 2, 2);
        click(h, 0, 3);
        assertEquals(5, progress(h));
        h.give("welnetia_microhid:jailbird");
        h.tick();
        // For the jailbird the right button fills this row; releasing after 2 ticks shows 132, and
        // a 45-tick hold later reaches 144.
        h.press(1);
        h.tick(2);
        assertEquals(3, progress(h));
        h.release(1);
        h.tick(2);
        assertEquals(132, progress(h));
        h.tick(20);
        h.press(1);
        h.tick(45);
        assertEquals(144, progress(h));
    }

    @Test
    void scopeTargetWallCheck() {
        Host h = host("particle_disruptor");
        // Pitch atan(1.12 / 9.7) tilts the view down 1.12 blocks over 9.7 blocks, toward the
        // zombie 10 blocks ahead.
        h.tp(0.5, 64, 0.5, 0, (float) Math.toDegrees(Math.atan(1.12 / 9.7)));
        Entity zombie = h.summon("zombie", 0.5, 64, 10.5);
        h.press(1);
        h.tick();
        assertNotNull(scoped(h));
        for (int y : new int[] {64, 65}) {
            // A stone block at z = 9, at y 64 or at y 65, blocks line of sight and clears the
            // target; it is set back to air before the next height is tried.
            h.level.setBlock(new BlockPos(0, y, 9), Blocks.STONE.defaultBlockState(), 3);
            h.tick();
            assertNull(scoped(h), "wall at " + y);
            h.level.setBlock(new BlockPos(0, y, 9), Blocks.AIR.defaultBlockState(), 3);
        }
        // With a level view, the zombie is still a target when its position is 100 blocks ahead,
        // but not at 100.5.
        h.tp(0.5, 64, 0.5, 0, 0);
        zombie.setPos(0.5, 64, 100.5);
        h.tick();
        assertNotNull(scoped(h));
        zombie.setPos(0.5, 64, 101);
        h.tick();
        assertNull(scoped(h));
    }
}

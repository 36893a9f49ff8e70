/*
 * Drives the heavy weapon locker, the HID pedestal and the facility blocks through a fresh host
 * with one joined player. The tests place the blocks, open their screens, store items with
 * store(), close, tick and break them. They then read back the block states, the door sounds, the
 * rendered frame nodes and the dropped items. The later tests call the Container methods directly
 * on the block entities to check which items the blocks refuse, how the client is kept in sync and
 * how saved data is cut down on load. LOW and UP are the two halves of one locker, and PED is the
 * pedestal.
 */
package com.welnetia.microhid;

import static com.welnetia.microhid.storage.HeavyWeaponLockerBlock.*;
import static org.junit.jupiter.api.Assertions.*;

import com.welnetia.microhid.facility.FacilityBlocks;
import com.welnetia.microhid.storage.HidPedestalBlock;
import com.welnetia.microhid.storage.StorageBlocks;
import com.welnetia.microhid.storage.client.WeaponStorageScreen;

import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector.Node;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import standin.Host;

@ExtendWith(InGame.class)
class StorageJobsTest {
    static final String NS = "welnetia_microhid:";
    /**
     * UP is one block above LOW, and the locker's two halves fill both positions.
     */
    static final BlockPos LOW = new BlockPos(0, 64, 2), UP = LOW.above(), PED = new BlockPos(-2, 64, 0);

    /**
     * Each test builds its own host, so no block or entity carries over from another test.
     */
    static Host host() {
        Host host = Host.create();
        host.join("Alex");
        return host;
    }

    static ItemStack stack(String id) { return new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(NS + id))); }

    /**
     * Only the path is returned, so the assertions compare bare names such as "jailbird" without
     * the namespace.
     */
    static String id(ItemStack stack) { return BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath(); }

    static java.util.stream.Stream<String> tab(Host host, String name) { return host.tab(name).stream().map(StorageJobsTest::id); }

    /**
     * The cast assumes that the block entity at pos is a Container, which holds for the locker's
     * lower half and for the pedestal.
     */
    static Container at(Host host, BlockPos pos) { return (Container) host.level.getBlockEntity(pos); }

    /**
     * The item is put in hotbar slot 1 and then screen slot 29 is clicked with the flag set; the
     * tests expect this to move the held item into the open block, or leave it in hand if the
     * block refuses it.
     */
    static void store(Host host, String item) {
        host.select(1);
        host.give(NS + item);
        host.click(29, true);
    }

    /**
     * A node matches if its render type names original/<texture>.png or its label ends in
     * ":<texture>", so "micro_hid" does not match nodes drawn for "micro_hid_mounted".
     */
    static List<Node> drawn(Host host, String texture) {
        return host.frame().nodes().stream().filter(n -> String.valueOf(n.renderType()).contains("original/" + texture + ".png")
                || String.valueOf(n.label()).endsWith(":" + texture)).toList();
    }

    static List<String> doorSounds(Host host) {
        // Only iron door entries are kept, and the leading "t<digits> server minecraft:" and any
        // trailing " at …" are stripped, so "t3 server minecraft:block.iron_door.open at …"
        // becomes "block.iron_door.open".
        return host.sounds().stream().filter(s -> s.contains("iron_door")).map(s -> s.replaceAll("^t\\d+ server minecraft:| at .*", "")).toList();
    }

    /**
     * Both halves must face north and have the same OPEN value.
     */
    static void assertLocker(Host host, boolean open) {
        for (BlockPos pos : List.of(LOW, UP)) {
            assertEquals(Direction.NORTH, host.level.getBlockState(pos).getValue(FACING));
            assertEquals(open, host.level.getBlockState(pos).getValue(OPEN));
        }
    }

    /**
     * Returns the first item entity found in the level, or EMPTY when nothing was dropped.
     */
    static ItemStack dropped(Host host) {
        for (Entity e : host.level.getAllEntities()) if (e instanceof ItemEntity item) return item.getItem();
        return ItemStack.EMPTY;
    }

    /**
     * The blocks are set directly with flag 3 rather than placed from an item, so the upper half
     * has to be written with HALF set to UPPER.
     */
    static void putBlocks(Host host) {
        BlockState locker = StorageBlocks.HEAVY_WEAPON_LOCKER.defaultBlockState();
        host.level.setBlock(LOW, locker, 3);
        host.level.setBlock(UP, locker.setValue(HALF, DoubleBlockHalf.UPPER), 3);
        host.level.setBlock(PED, StorageBlocks.HID_PEDESTAL.defaultBlockState(), 3);
    }

    @Test
    void lockerStoresAWeaponShowsItOpenAndDropsIt() {
        Host host = host();
        host.give(NS + "heavy_weapon_locker");
        // The locker is placed at LOW and its upper half is then used, which shows that using
        // either half opens both.
        host.place(0, 64, 2);
        assertLocker(host, false);
        host.use(0, 65, 2);
        host.tick();
        assertLocker(host, true);
        assertEquals(List.of("block.iron_door.open"), doorSounds(host));
        assertInstanceOf(WeaponStorageScreen.class, host.mc.screen);
        assertFalse(host.mc.mouseHandler.isMouseGrabbed());
        // Neither the micro HID nor a facility block is taken, and each stays in the player's
        // hand.
        for (String refused : List.of("micro_hid", "facility_wall")) {
            store(host, refused);
            assertTrue(at(host, LOW).isEmpty(), refused);
            assertEquals(refused, id(host.player().getMainHandItem()));
        }
        store(host, "particle_disruptor");
        assertEquals("particle_disruptor", id(at(host, LOW).getItem(0)));
        assertTrue(host.player().getMainHandItem().isEmpty());
        host.tick();

        List<Node> shown = drawn(host, "particle_disruptor");
        assertEquals(1, shown.size());
        // The bounds start at opposite extremes so the first vertex sets both min and max.
        Vector3f min = new Vector3f(Float.MAX_VALUE), max = new Vector3f(-Float.MAX_VALUE);
        Vec3 eye = host.mc.player.getEyePosition();
        for (var v : shown.getFirst().vertices()) {
            // Vertices are given relative to the camera eye, so adding the eye position and
            // subtracting the block origin (0, 64, 2) gives coordinates inside the locker's block.
            Vector3f p = new Vector3f(v.x, v.y, v.z).add((float) eye.x, (float) eye.y - 64, (float) eye.z - 2);
            min.min(p);
            max.max(p);
        }
        // size must be worked out first, because min.add(max) changes min in place when centre is
        // computed.
        Vector3f size = max.sub(min, new Vector3f()), centre = min.add(max).mul(0.5F);
        // The weapon must be drawn taller than it is wide or deep and must fit inside 0.621 by
        // 1.551 by 0.421 blocks.
        assertTrue(size.y > size.x && size.y > size.z && size.x <= 0.621 && size.y <= 1.551 && size.z <= 0.421, size::toString);
        assertEquals(0, centre.distance(0.5F, 0.98F, 0.53F), 1e-3, centre::toString);

        // Closing the screen closes both halves and plays one close sound after the open sound,
        // and the stored weapon is no longer drawn.
        host.close();
        host.tick();
        assertLocker(host, false);
        assertEquals(List.of("block.iron_door.open", "block.iron_door.close"), doorSounds(host));
        assertEquals(List.of(), drawn(host, "particle_disruptor"));

        // Breaking the upper half removes both halves and drops the stored weapon.
        host.breakBlock(0, 65, 2);
        assertTrue(host.level.getBlockState(LOW).isAir() && host.level.getBlockState(UP).isAir());
        assertEquals("particle_disruptor", id(dropped(host)));
    }

    @Test
    void lockerLoadedOpenClosesOnItsTick() {
        Host host = host();
        // The states are written already open with no player looking, and one tick must close both
        // halves with exactly one close sound.
        BlockState open = StorageBlocks.HEAVY_WEAPON_LOCKER.defaultBlockState().setValue(OPEN, true);
        host.level.setBlock(UP, open.setValue(HALF, DoubleBlockHalf.UPPER), 3);
        host.level.setBlock(LOW, open, 3);
        host.tick();
        assertLocker(host, false);
        assertEquals(List.of("block.iron_door.close"), doorSounds(host));
    }

    @Test
    void pedestalTakesOnlyTheMicroHidAndShowsItMounted() {
        Host host = host();
        // The player is turned before placing, and the pedestal is expected to end up facing east.
        host.tp(0, 64, 0, 90, 0);
        host.give(NS + "hid_pedestal");
        host.place(-2, 64, 0);
        BlockState placed = host.level.getBlockState(PED);
        assertEquals(Direction.EAST, placed.getValue(HidPedestalBlock.FACING));
        host.use(-2, 64, 0);
        host.tick();
        assertInstanceOf(WeaponStorageScreen.class, host.mc.screen);
        // Using the pedestal opens the screen but must not change its block state.
        assertSame(placed, host.level.getBlockState(PED));
        store(host, "particle_disruptor");
        assertTrue(at(host, PED).isEmpty());
        assertEquals("particle_disruptor", id(host.player().getMainHandItem()));
        assertEquals(List.of(), drawn(host, "micro_hid_mounted"));
        store(host, "micro_hid");
        host.close();
        host.tick();

        // After closing, the micro HID is drawn once as the mounted model and never as the plain
        // item model.
        assertEquals(1, drawn(host, "micro_hid_mounted").size());
        assertEquals(List.of(), drawn(host, "micro_hid"));
        // With the pedestal facing east, its pose turns the model's x axis onto +z.
        Vector3f x = drawn(host, "hid_pedestal").getFirst().pose().transformDirection(new Vector3f(1, 0, 0));
        assertEquals(0, x.distance(0, 0, 1), 1e-5, x::toString);

        host.breakBlock(-2, 64, 0);
        assertEquals("micro_hid", id(dropped(host)));
    }

    @Test
    void facilityBlocksGoDownFromTheirItems() {
        Host host = host();
        List<String> names = List.of("wall", "floor", "ceiling", "light", "grate", "workstation", "security_door");
        // The blocks go in a row from x = -3 to x = 3, so the security door at index 6 lands at x
        // = 3, which the later use targets.
        for (int i = 0; i < names.size(); i++) {
            host.give(NS + "facility_" + names.get(i));
            host.place(i - 3, 64, 3);
            BlockState state = host.level.getBlockState(new BlockPos(i - 3, 64, 3));
            assertEquals("facility_" + names.get(i), id(new ItemStack(state.getBlock().asItem())));
            // Only the light, at index 3, gives off light, at level 14.
            assertEquals(i == 3 ? 14 : 0, state.getLightEmission(), names.get(i));
            // The first five blocks, wall to grate, occlude, while the workstation and the
            // security door do not.
            assertEquals(i < 5, state.canOcclude(), names.get(i));
        }
        assertInstanceOf(DoorBlock.class, FacilityBlocks.FACILITY_SECURITY_DOOR);
        host.use(3, 64, 3);
        // Using the security door by hand leaves it closed.
        assertFalse(host.level.getBlockState(new BlockPos(3, 64, 3)).getValue(OPEN));
    }

    @Test
    void creativeTabsListEachItemOnce() {
        // init is called again before the host is built, so every item must still show up only
        // once in its tab.
        StorageBlocks.init();
        FacilityBlocks.init();
        Host host = host();
        // The combat tab is sorted before comparing, while the other two tabs must keep their
        // listed order.
        assertEquals(List.of("jailbird", "micro_hid", "particle_disruptor"), tab(host, "combat").sorted().toList());
        assertEquals(List.of("heavy_weapon_locker", "hid_pedestal"), tab(host, "functional").toList());
        assertEquals(List.of("facility_wall", "facility_floor", "facility_ceiling", "facility_light", "facility_grate",
                "facility_workstation", "facility_security_door"), tab(host, "building").toList());
    }

    @Test
    void setItemRefusesWhatTheBlockDoesNotTake() {
        Host host = host();
        putBlocks(host);
        Container locker = at(host, LOW), pedestal = at(host, PED);
        // The locker refuses the micro HID, the pedestal refuses the jailbird, and the locker
        // refuses anything in slot 1.
        locker.setItem(0, stack("micro_hid"));
        pedestal.setItem(0, stack("jailbird"));
        locker.setItem(1, stack("jailbird"));
        assertTrue(locker.isEmpty() && pedestal.isEmpty());
        // Putting EMPTY into slot 0 empties the locker again.
        locker.setItem(0, stack("jailbird"));
        assertEquals("jailbird", id(locker.getItem(0)));
        locker.setItem(0, ItemStack.EMPTY);
        assertTrue(locker.isEmpty());
    }

    @Test
    void removeItemNoUpdateSendsTheEmptiedSlot() {
        Host host = host();
        putBlocks(host);
        at(host, LOW).setItem(0, stack("jailbird"));
        // The tick sends the stored jailbird to the client's copy of the block entity, and after
        // the removal the next tick sends the emptied slot.
        host.tick();
        Container client = (Container) host.mc.level.getBlockEntity(LOW);
        assertEquals("jailbird", id(client.getItem(0)));
        assertEquals("jailbird", id(at(host, LOW).removeItemNoUpdate(0)));
        host.tick();
        assertTrue(client.isEmpty());
        // Removing from the already empty slot leaves the level's list of block updates empty.
        at(host, LOW).removeItemNoUpdate(0);
        assertEquals(List.of(), List.copyOf(host.level.blockUpdates));
    }

    @Test
    void loadingCutsAStackToOneAndDropsWhatTheBlockNoLongerTakes() {
        Host host = host();
        putBlocks(host);
        BlockEntity locker = host.level.getBlockEntity(LOW), pedestal = host.level.getBlockEntity(PED);
        ((Container) locker).setItem(0, stack("jailbird"));
        ((Container) locker).getItem(0).setCount(3);
        locker.loadWithComponents(new ValueInput(locker.saveWithoutMetadata(host.level.registryAccess())));
        assertEquals(1, ((Container) locker).getItem(0).getCount());
        ((Container) pedestal).setItem(0, stack("micro_hid"));
        // Loading the pedestal's saved micro HID into the locker drops it, because the locker does
        // not take that item.
        locker.loadWithComponents(new ValueInput(pedestal.saveWithoutMetadata(host.level.registryAccess())));
        assertTrue(((Container) locker).isEmpty());
    }
}

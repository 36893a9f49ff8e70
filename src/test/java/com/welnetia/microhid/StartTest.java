/*
 * Boots the game once through the InGame extension and checks that the mod's entrypoints have
 * registered their content. That content covers items, blocks, an entity, sounds, network payloads
 * with their receivers, client resource listeners, HUD elements and mixins. The last test wraps
 * the client's action handler with recordActions. It then checks that holding one of the mod's
 * weapons stops vanilla attack and use from reaching the server, while pick is stopped only for
 * the particle disruptor.
 */
package com.welnetia.microhid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welnetia.microhid.client.HidAnimationManager;
import com.welnetia.microhid.client.HidDisplayManager;
import com.welnetia.microhid.entity.ModEntities;
import com.welnetia.microhid.experimental.ExperimentalBeamPayload;
import com.welnetia.microhid.experimental.ExperimentalInputPayload;
import com.welnetia.microhid.experimental.ExperimentalStatePayload;
import com.welnetia.microhid.mixin.client.ItemInHandRendererInvoker;
import com.welnetia.microhid.mixin.client.LivingEntityRendererAccessor;
import com.welnetia.microhid.network.HidChargePayload;
import com.welnetia.microhid.network.HidEnergyPayload;
import com.welnetia.microhid.network.HidInputPayload;
import com.welnetia.microhid.network.HidInspectPayload;
import com.welnetia.microhid.sound.ModSounds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.minecraft.client.Minecraft;
import net.minecraft.client.MouseHandler;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import standin.Host;
import standin.Wire;

@ExtendWith(InGame.class)
class StartTest {
    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("welnetia_microhid", path);
    }

    @Test
    void bootRegistersWhatTheEntrypointsSetOutTo() {
        for (String weapon : List.of("micro_hid", "particle_disruptor", "jailbird")) {
            assertNotNull(BuiltInRegistries.ITEM.getValue(id(weapon)), weapon);
        }
        // Each block must be registered as a block and must also have a BlockItem under the same
        // id.
        for (String block : List.of("heavy_weapon_locker", "hid_pedestal", "facility_wall", "facility_floor",
                "facility_ceiling", "facility_light", "facility_grate", "facility_workstation", "facility_security_door")) {
            assertInstanceOf(BlockItem.class, BuiltInRegistries.ITEM.getValue(id(block)), block);
            assertNotNull(BuiltInRegistries.BLOCK.getValue(id(block)), block);
        }
        // assertEquals against the constant checks that the registry holds the same object the mod
        // keeps in its field.
        assertEquals(ModEntities.HID_ARC, BuiltInRegistries.ENTITY_TYPE.getValue(id("hid_arc")));
        assertEquals(ModSounds.HID_LIGHT_FIRE, BuiltInRegistries.SOUND_EVENT.getValue(id("hid_light_fire")));
        assertNotNull(BuiltInRegistries.SOUND_EVENT.getValue(id("jailbird_swing")));

        // Payload ids are checked per direction, clientbound and serverbound, and each listed id
        // must be present in its direction.
        assertTrue(Wire.CLIENTBOUND.keySet().containsAll(List.of(HidChargePayload.ID, HidEnergyPayload.ID,
                ExperimentalStatePayload.ID, ExperimentalBeamPayload.ID)));
        assertTrue(Wire.SERVERBOUND.keySet().containsAll(List.of(HidInputPayload.ID, HidInspectPayload.ID,
                ExperimentalInputPayload.ID)));
        // Every registered serverbound type must have a server receiver and every clientbound type
        // a client receiver, so no payload arrives without a handler.
        assertTrue(Wire.SERVER_RECEIVERS.keySet().containsAll(Wire.SERVERBOUND.keySet()));
        assertTrue(Wire.CLIENT_RECEIVERS.keySet().containsAll(Wire.CLIENTBOUND.keySet()));

        // The listeners are compared by class, because the test holds no reference to the
        // registered instances.
        List<Class<?>> listeners = ResourceManagerHelper.get(PackType.CLIENT_RESOURCES).listeners().stream()
                .<Class<?>>map(Object::getClass).toList();
        assertTrue(listeners.containsAll(List.of(HidDisplayManager.class, HidAnimationManager.class)), listeners::toString);
        assertTrue(HudElementRegistry.elements().keySet().containsAll(
                List.of(id("hid_battery"), id("experimental_weapons"))));
    }

    @Test
    void bootAppliesEveryMixin() {
        // The accessor and invoker interfaces count as applied only when the target classes
        // implement them.
        assertTrue(ItemInHandRendererInvoker.class.isAssignableFrom(ItemInHandRenderer.class));
        assertTrue(LivingEntityRendererAccessor.class.isAssignableFrom(LivingEntityRenderer.class));
        // Injected handlers are merged into their targets under the mod's welnetia$ prefix.
        for (Class<?> target : List.of(Minecraft.class, AbstractClientPlayer.class, PlayerModel.class,
                ItemInHandRenderer.class, MouseHandler.class)) {
            // The target's name is the failure message, so a failure shows which class lacks the
            // injected handlers.
            assertTrue(Arrays.stream(target.getDeclaredMethods()).anyMatch(m -> m.getName().contains("welnetia$")), target.getName());
        }
    }

    /** Records each action that the client's input carries out on the server. */
    static List<Minecraft.Action> recordActions(Host host) {
        List<Minecraft.Action> done = new ArrayList<>();
        Minecraft.ActionHandler inner = host.mc.actions;
        // ArrayList.add always returns true, so && always goes on to the wrapped handler, and each
        // action is recorded before it is performed.
        host.mc.actions = (action, hit, hand) -> done.add(action) && inner.perform(action, hit, hand);
        return done;
    }

    @Test
    void weaponsInHandStopVanillaAttackUseAndPick() {
        Host host = Host.create();
        host.join("Alex");
        // The zombie stands two blocks in front of the player, so an attack with an empty hand
        // hits it.
        LivingEntity zombie = (LivingEntity) host.summon("zombie", 0, 64, 2);
        host.tick();
        List<Minecraft.Action> done = recordActions(host);
        for (String weapon : List.of("micro_hid", "particle_disruptor", "jailbird")) {
            host.give("welnetia_microhid:" + weapon);
            host.tick();
            // startAttack returns false with every weapon, and neither the attack nor the use may
            // produce a recorded action.
            assertFalse(host.mc.startAttack(), weapon);
            host.mc.startUseItem();
            assertEquals(List.of(), done, weapon);
        }
        // Once the hand is empty, the vanilla attack must go through again and hurt the zombie,
        // which proves the earlier refusals came from the weapons.
        host.give(host.player(), ItemStack.EMPTY);
        host.tick();
        assertTrue(host.mc.startAttack());
        assertEquals(List.of(Minecraft.Action.ATTACK), done);
        assertTrue(zombie.getHealth() < zombie.getMaxHealth());

        // The player is turned before the pick checks, and the list is cleared so only pick
        // actions are compared.
        host.tp(0, 64, 0, 0, 90);
        host.give("welnetia_microhid:particle_disruptor");
        host.tick();
        done.clear();
        // Picking is blocked while the particle disruptor is held but passes through with the
        // jailbird.
        host.mc.pickBlockOrEntity();
        assertEquals(List.of(), done);
        host.give("welnetia_microhid:jailbird");
        host.tick();
        host.mc.pickBlockOrEntity();
        assertEquals(List.of(Minecraft.Action.PICK), done);
    }
}

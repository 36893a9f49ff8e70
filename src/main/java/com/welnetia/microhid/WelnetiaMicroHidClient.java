/*
 * Wires up the client side of the Micro HID: the creative-tab entry, the inspect key, the HUD
 * element, renderers, reload listeners and two end-of-tick handlers. One handler streams the
 * mouse-button state to the server while the item is held. The other counts down local charge
 * timers, prunes animation tracks and turns inspect-key presses into inspect requests. Server
 * broadcasts come back through two receivers: charge payloads feed the animation controller and
 * the per-player charge map, and energy payloads set the HUD value for the local player only.
 * Disconnecting wipes all of that client state.
 */
package com.welnetia.microhid;

import com.welnetia.microhid.client.ClientHidState;
import com.welnetia.microhid.client.HidAnimationController;
import com.welnetia.microhid.client.HidAnimationManager;
import com.welnetia.microhid.client.HidDisplayManager;
import com.welnetia.microhid.client.HidThirdPersonRenderLayer;
import com.welnetia.microhid.client.MicroHidBeamRenderer;
import com.welnetia.microhid.client.MicroHidHudOverlay;
import com.welnetia.microhid.client.MicroHidSoundDriver;
import com.welnetia.microhid.entity.ModEntities;
import com.welnetia.microhid.experimental.ExperimentalWeapons;
import com.welnetia.microhid.experimental.client.ExperimentalClient;
import com.welnetia.microhid.item.MicroHidState;
import com.welnetia.microhid.mixin.client.LivingEntityRendererAccessor;
import com.welnetia.microhid.network.HidChargePayload;
import com.welnetia.microhid.network.HidEnergyPayload;
import com.welnetia.microhid.network.HidInputPayload;
import com.welnetia.microhid.network.HidInspectPayload;
import com.welnetia.microhid.storage.client.StorageClient;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityRenderLayerRegistrationCallback;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;

import org.lwjgl.glfw.GLFW;

public class WelnetiaMicroHidClient implements ClientModInitializer {
	/**
	 * Button states from the last input packet sent; they let sendHeldInput send one final packet
	 * after the weapon is put away, so the server sees both buttons released.
	 */
	private static boolean lastLightHeld = false;
	private static boolean lastHeavyHeld = false;
	/**
	 * Assigned during onInitializeClient and read only from the tick handler, which first runs
	 * after initialization ends.
	 */
	private static KeyMapping inspectKey;

	@Override
	public void onInitializeClient() {
		ExperimentalClient.init();
		StorageClient.init();
		// Add Micro HID to the Combat creative tab
		CreativeModeTabEvents.modifyOutputEvent(CreativeModeTabs.COMBAT).register(entries ->
			entries.accept(new ItemStack(WelnetiaMicroHidMod.MICRO_HID))
		);

		// Send held input every client tick while the weapon is selected.
		ClientTickEvents.END_CLIENT_TICK.register(WelnetiaMicroHidClient::sendHeldInput);

		// Bound to R by default, under a controls category of its own in the key settings.
		inspectKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
				"key.welnetia_microhid.inspect",
				GLFW.GLFW_KEY_R,
				KeyMapping.Category.register(Identifier.fromNamespaceAndPath("welnetia_microhid", "controls"))
		));

		ClientTickEvents.END_CLIENT_TICK.register(client -> {
			// Returns early with no world or while paused, so countdowns and animation tracks
			// freeze during a pause.
			if (client.level == null || client.isPaused()) {
				return;
			}
			ClientHidState.tick();
			HidAnimationController.tick();
			// Drains every press queued since the last tick. A press counts only with the mouse
			// grabbed (no screen open), and the Micro HID check comes before the experimental
			// weapons.
			while (inspectKey.consumeClick()) {
				if (client.player != null && client.mouseHandler.isMouseGrabbed()
						&& client.player.getMainHandItem().is(WelnetiaMicroHidMod.MICRO_HID)) {
					ClientPlayNetworking.send(new HidInspectPayload());
				} else if (client.player != null && client.mouseHandler.isMouseGrabbed()
						&& ExperimentalWeapons.isWeapon(client.player.getMainHandItem())) {
					ExperimentalClient.requestInspect();
				}
			}
		});

		HudElementRegistry.addLast(
				Identifier.fromNamespaceAndPath("welnetia_microhid", "hid_battery"),
				new MicroHidHudOverlay());
		// The beam is drawn by MicroHidBeamRenderer from the charge states, so the arc entity itself
		// renders nothing.
		EntityRendererRegistry.register(ModEntities.HID_ARC, NoopRenderer::new);
		// Every player renderer gets the third-person Micro-HID layer.
		LivingEntityRenderLayerRegistrationCallback.EVENT.register((entityType, entityRenderer, registrationHelper, context) -> {
			// Only player (avatar) renderers get the layer; other living-entity renderers are left
			// alone. The layer is added through the accessor interface.
			if (entityRenderer instanceof AvatarRenderer<?> avatar) {
				((LivingEntityRendererAccessor) avatar).invokeAddLayer(new HidThirdPersonRenderLayer(avatar));
			}
		});
		MicroHidBeamRenderer.init();
		MicroHidSoundDriver.init();
		// Both managers are reload listeners for client resources, so display poses and animation
		// clips are read again on every resource reload.
		ResourceManagerHelper.get(PackType.CLIENT_RESOURCES).registerReloadListener(new HidDisplayManager());
		ResourceManagerHelper.get(PackType.CLIENT_RESOURCES).registerReloadListener(new HidAnimationManager());

		// ── Receive state / energy broadcast from server ───────────────────────────

		ClientPlayNetworking.registerGlobalReceiver(HidChargePayload.ID, (payload, ctx) -> {
			// The animation controller hears about every state, IDLE included, before the charge
			// map is updated.
			HidAnimationController.stateChanged(
					payload.playerId(), payload.state(), payload.ticksRemaining());
			// IDLE removes the entry, so getChargeState returns null for a player who is not using
			// the weapon. Other states store the server's remaining ticks, which
			// ClientHidState.tick lowers by one per tick until the next sync.
			if (payload.state() == MicroHidState.IDLE) {
				ClientHidState.CHARGE_STATES.remove(payload.playerId());
			} else {
				ClientHidState.CHARGE_STATES.put(
						payload.playerId(),
						new ClientHidState.ClientChargeState(payload.state(), payload.ticksRemaining())
				);
			}
		});

		ClientPlayNetworking.registerGlobalReceiver(HidEnergyPayload.ID, (payload, ctx) -> {
			LocalPlayer localPlayer = Minecraft.getInstance().player;
			// Energy broadcasts carry a player id, and values for other players are ignored.
			if (localPlayer != null && payload.playerId().equals(localPlayer.getUUID())) {
				ClientHidState.hudEnergy = payload.energy();
			}
		});

		// Clearing resets the charge map and the animation tracks, and sets HUD energy back to the
		// maximum.
		ClientPlayConnectionEvents.DISCONNECT.register((h, c) -> ClientHidState.clear());
	}

	/**
	 * Example: while holding the left button the packet (true,false) goes out every tick, even if
	 * nothing changed. On the tick the item is switched away, holding is false but lastLightHeld
	 * is true, so (false,false) is sent and both flags drop. From the next tick nothing is sent.
	 */
	private static void sendHeldInput(Minecraft client) {
		LocalPlayer player = client.player;
		boolean holding = player != null
				&& client.getConnection() != null
				&& client.mouseHandler.isMouseGrabbed()
				&& player.getMainHandItem().is(WelnetiaMicroHidMod.MICRO_HID);
		boolean light = holding && client.mouseHandler.isLeftPressed();
		boolean heavy = holding && client.mouseHandler.isRightPressed();

		if (holding || lastLightHeld || lastHeavyHeld) {
			// Checked again because the flags can still be set when there is no player or
			// connection. In that case the flags stay set, and the release packet goes out on the
			// first tick both exist again.
			if (player != null && client.getConnection() != null) {
				lastLightHeld = light;
				lastHeavyHeld = heavy;
				ClientPlayNetworking.send(new HidInputPayload(light, heavy));
			}
		}
	}
}

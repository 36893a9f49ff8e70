/*
 * Draws a status panel near the bottom-right corner while the local player's main hand holds one
 * of the experimental weapons, and a scope crosshair while the gun is being aimed.
 * extractRenderState reads the player's synced state from ExperimentalClient. From its kind,
 * phase, shots, mode, dashUses and wear it picks the colour and text lines, and it sizes a
 * 144-pixel progress bar from the remaining tick count. scopeTarget casts one view ray, cut short
 * at the first colliding block, and returns the closest living entity whose box that ray crosses,
 * so the crosshair can label it.
 */
package com.welnetia.microhid.experimental.client;

import com.welnetia.microhid.experimental.ExperimentalStatePayload;
import com.welnetia.microhid.experimental.ExperimentalWeapons;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** Owns the complete client instrument rendering for both experimental weapons. */
public final class ExperimentalHud implements HudElement {
  @Override
  public void extractRenderState(GuiGraphicsExtractor gfx, DeltaTracker delta) {
    var client = Minecraft.getInstance();
    // Returns early, drawing nothing, when there is no player or the main-hand item is not one of
    // the weapons.
    if (client.player == null || !ExperimentalWeapons.isWeapon(client.player.getMainHandItem()))
      return;
    ExperimentalStatePayload state = ExperimentalClient.state(client.player);
    // Only kind 0 is treated as the gun; any other kind takes the jailbird text, bar durations and
    // no crosshair.
    boolean gun = state.kind() == 0;
    // The panel spans from 146 px left of an edge inset 16 px from the right; the background below
    // pads it by 7 px and reaches y + 40, covering the name, the detail line at y + 13 and the bar
    // at y + 29 to y + 33.
    int right = gfx.guiWidth() - 16;
    int panel = right - 146;
    int y = gfx.guiHeight() - 62;
    // Cyan normally; red when broken, dashUses reaches 4, or wear reaches 800.
    int color = state.phase() != ExperimentalStatePayload.BROKEN && state.dashUses() < 4 && state.wear() < 800
        ? 0xFF67E8F9
        : 0xFFFF6767;
    gfx.fill(RenderPipelines.GUI, panel - 7, y - 7, right + 7, y + 40, 0xB0121B23);
    String name = Component
        .translatable(
            gun ? "item.welnetia_microhid.particle_disruptor" : "item.welnetia_microhid.jailbird")
        .getString();
    gfx.text(client.font, name, panel, y, color);
    // For the jailbird, the format gets remaining dashes and a durability percent, e.g. dashUses 1
    // and wear 250 give 5 - 1 = 4 and 100 - 250 / 10 = 75, with integer division.
    String detail = gun
        ? state.shots() + " / 5  " + Component.translatable(
            state.mode() == 0
                ? "hud.welnetia_microhid.burst" : "hud.welnetia_microhid.disintegration")
            .getString()
        : Component.translatable("hud.welnetia_microhid.jailbird_status",
            5 - state.dashUses(), 100 - state.wear() / 10).getString();
    // A broken weapon replaces the detail line with the broken text, in the red colour chosen
    // above.
    gfx.text(client.font, state.phase() == ExperimentalStatePayload.BROKEN
        ? Component.translatable("hud.welnetia_microhid.broken").getString() : detail, panel, y + 13, color);
    // The partial tick is passed along with the player, so the remaining-tick count can fall
    // between whole ticks.
    float ticks = ExperimentalClient.remaining(client.player, delta.getGameTimeDeltaPartialTick(false));
    // Charged is full. Charging fills as ticks run down, e.g. mode 0 gun with 5 ticks left gives 1
    // - 5/20 = 0.75, 108 px. Recovering empties over 112 or 12 ticks. All other phases are empty.
    float progress = state.phase() == ExperimentalStatePayload.CHARGED ? 1F
        : state.phase() == ExperimentalStatePayload.CHARGING
            ? 1F - ticks / (gun ? (state.mode() == 0 ? 20F : 50F) : 40F)
        : state.phase() == ExperimentalStatePayload.RECOVERING ? ticks / (gun ? 112F : 12F) : 0F;
    gfx.fill(RenderPipelines.GUI, panel, y + 29, panel + 144, y + 33, 0xFF354552);
    // Clamping keeps the fill inside the 144 px track, e.g. more remaining ticks than the divisor
    // gives a negative progress, which draws nothing.
    gfx.fill(RenderPipelines.GUI, panel, y + 29, panel + (int) (144F * Math.clamp(progress, 0F, 1F)),
        y + 33, color);
    // The amber recovering label sits 18 px above the panel text, outside the background box.
    if (state.phase() == ExperimentalStatePayload.RECOVERING) {
      gfx.text(client.font, Component.translatable("hud.welnetia_microhid.recovering").getString(),
          panel, y - 18, 0xFFFBBF24);
    }
    // Four 23 px arms leave a 7 px gap around the screen centre.
    if (gun && ExperimentalClient.aiming) {
      int cx = gfx.guiWidth() / 2;
      int cy = gfx.guiHeight() / 2;
      gfx.fill(RenderPipelines.GUI, cx - 30, cy, cx - 7, cy + 1, 0xFF8BECA8);
      gfx.fill(RenderPipelines.GUI, cx + 7, cy, cx + 30, cy + 1, 0xFF8BECA8);
      gfx.fill(RenderPipelines.GUI, cx, cy - 30, cx + 1, cy - 7, 0xFF8BECA8);
      gfx.fill(RenderPipelines.GUI, cx, cy + 7, cx + 1, cy + 30, 0xFF8BECA8);
      LivingEntity target = scopeTarget(client);
      if (target != null) {
        // The bracket shows the team name when the target has a team, else its entity type name.
        String label = target.getTeam() == null
            ? target.getType().getDescription().getString() : target.getTeam().getName();
        gfx.text(client.font, target.getDisplayName().getString() + " [" + label + "]",
            cx - 70, cy + 37, 0xFF8BECA8);
      }
    }
  }

  /** Returns the nearest visible living entity through one raycast over loaded entities. */
  public static LivingEntity scopeTarget(Minecraft client) {
    // With no player or level there is nothing to trace, so null is returned.
    if (client.player == null || client.level == null) return null;
    Vec3 from = client.player.getEyePosition();
    // The ray reaches 100 blocks along the look direction from the eyes.
    Vec3 to = from.add(client.player.getViewVector(1F).scale(100));
    BlockHitResult block = client.level.clip(new ClipContext(from, to,
        ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, client.player));
    // Shortening the ray to the block clip location keeps entities behind the first collider out
    // of reach.
    to = block.getLocation();
    LivingEntity best = null;
    // Distances are compared squared, and the first limit is the ray length, so any accepted hit
    // must lie on the shortened ray.
    double bestDistance = from.distanceToSqr(to);
    for (Entity entity : client.level.entitiesForRendering()) {
      if (!(entity instanceof LivingEntity living) || entity == client.player || !living.isAlive())
        continue;
      Vec3 hit = living.getBoundingBox().clip(from, to).orElse(null);
      // The line-of-sight check only runs for candidates closer than the current best, and a
      // failed check skips the entity.
      if (hit == null || hit.distanceToSqr(from) >= bestDistance
          || !client.player.hasLineOfSight(living)) continue;
      best = living;
      // Storing the entry point's squared distance narrows later matches to entities hit even
      // earlier along the ray.
      bestDistance = hit.distanceToSqr(from);
    }
    return best;
  }
}

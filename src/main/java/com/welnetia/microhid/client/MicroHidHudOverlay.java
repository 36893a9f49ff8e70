/*
 * While the main-hand item is the Micro-HID, draws a battery frame near the bottom-right corner
 * with a fill and a number taken from the client's energy value. Above the frame it draws a charge
 * bar whose length and color follow the local player's charge state. The energy figure is treated
 * as a percentage of 100.
 */
package com.welnetia.microhid.client;

import com.welnetia.microhid.WelnetiaMicroHidMod;
import com.welnetia.microhid.item.MicroHidState;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/**
 * Draws the Micro-HID energy bar + numeric percentage when the player
 * holds the Micro-HID in the main hand.
 */
public class MicroHidHudOverlay implements HudElement {

    private static final Identifier FRAME = Identifier.fromNamespaceAndPath("welnetia_microhid", "textures/gui/hud/battery_frame.png");
    private static final Identifier FILL = Identifier.fromNamespaceAndPath("welnetia_microhid", "textures/gui/hud/battery_fill.png");
    private static final int FRAME_W = 64, FRAME_H = 32;
    private static final int FILL_TEX_W = 48, FILL_H = 8;
    /**
     * Widest fill in pixels, inside the frame. The fill texture is 48 wide, so the blit shows its
     * leftmost fillW columns unscaled.
     */
    private static final int MAX_FILL_W = 44;

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, DeltaTracker delta) {
        var client = net.minecraft.client.Minecraft.getInstance();
        if (client.player == null) return;
        ItemStack held = client.player.getMainHandItem();
        if (!held.is(WelnetiaMicroHidMod.MICRO_HID)) return;

        int energy = ClientHidState.getHudEnergy();
        // Picks one of three colors by threshold: 60 and up, 20 to 59, and below 20.
        int color = (energy >= 60) ? 0xFF4ADE80 : (energy >= 20) ? 0xFFFACC15 : 0xFFEF4444;

        int x = gfx.guiWidth() - FRAME_W - 46;
        int y = gfx.guiHeight() - FRAME_H - 8;

        gfx.blit(RenderPipelines.GUI_TEXTURED, FRAME, x, y, 0f, 0f, FRAME_W, FRAME_H, FRAME_W, FRAME_H);

        // The width is truncated toward zero: energy 50 gives 22 pixels, and energy 1 gives 0, in
        // which case no fill is drawn.
        int fillW = (int)(MAX_FILL_W * (energy / 100.0));
        if (fillW > 0) {
            gfx.blit(RenderPipelines.GUI_TEXTURED, FILL, x + 2, y + 12, 0f, 0f, fillW, FILL_H, FILL_TEX_W, FILL_H);
        }

        gfx.text(client.font, String.valueOf(energy), x + FRAME_W + 4, y + 12, color);

        renderChargeBar(gfx, x, y);
    }

    // ---- Hold-to-charge bar -----------------------------------------------

    private static final int BAR_W = 64;
    private static final int BAR_H = 6;

    private void renderChargeBar(GuiGraphicsExtractor gfx, int screenX, int screenY) {
        // The caller has already returned when there is no player, so getUUID is reached here only
        // when one is present.
        var chargeState = ClientHidState.getChargeState(net.minecraft.client.Minecraft.getInstance().player.getUUID());

        float chargePct = chargePercent(chargeState);
        int color = chargeColor(chargeState);

        int barX = screenX;
        // The bar sits 4 pixels above the frame's top edge.
        int barY = screenY - BAR_H - 4;

        int filled = (int)(BAR_W * chargePct);

        // The dark background always spans the full width, so an empty bar still shows.
        gfx.fill(RenderPipelines.GUI, barX, barY, barX + BAR_W, barY + BAR_H, 0xFF333333);
        boolean inRecovery = chargeState != null
                && (chargeState.state() == MicroHidState.LIGHT_RECOVERY
                    || chargeState.state() == MicroHidState.HEAVY_RECOVERY);
        if (inRecovery) {
            gfx.text(net.minecraft.client.Minecraft.getInstance().font,
                    net.minecraft.network.chat.Component.translatable("hud.welnetia_microhid.recovering").getString(),
                    barX, barY - 11, 0xFFFBBF24);
        }
        if (filled > 0) {
            gfx.fill(RenderPipelines.GUI, barX, barY, barX + filled, barY + BAR_H, color);
        }
    }

    private float chargePercent(ClientHidState.ClientChargeState state) {
        if (state == null) return 0f;
        return switch (state.state()) {
            // Charging fills as ticks run down over 40 or 140 ticks; for example, HEAVY_CHARGING
            // with 70 left gives 0.5, or 32 of 64 pixels. Recovery instead drains from full over
            // 20 or 40 ticks, and any other state shows an empty bar.
            case LIGHT_CHARGING -> 1.0f - state.ticksRemaining() / 40.0f;
            case HEAVY_CHARGING -> 1.0f - state.ticksRemaining() / 140.0f;
            case HEAVY_CHARGED -> 1.0f;
            case LIGHT_RECOVERY -> state.ticksRemaining() / 20.0f;
            case HEAVY_RECOVERY -> state.ticksRemaining() / 40.0f;
            default -> 0f;
        };
    }

    private int chargeColor(ClientHidState.ClientChargeState state) {
        if (state == null) return 0xFFFFFFFF;
        return switch (state.state()) {
            case LIGHT_CHARGING -> 0xFF60A5FA;
            case HEAVY_CHARGING -> 0xFFC084FC;
            case HEAVY_CHARGED -> 0xFFFFFFFF;
            case LIGHT_RECOVERY, HEAVY_RECOVERY -> 0xFFFBBF24;
            default -> 0xFFFFFFFF;
        };
    }
}

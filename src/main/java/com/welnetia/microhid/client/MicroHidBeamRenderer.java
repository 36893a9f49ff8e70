/*
 * Draws jittery lightning-style beams, after the main level render pass, for each player whose
 * shared client charge state is light or heavy firing. init hooks render into the END_MAIN event.
 * render walks a copy of ClientHidState.CHARGE_STATES, finds each firing player, places a muzzle
 * point beside their eye and passes camera-relative endpoints to drawBeams. drawBeams builds
 * randomized polylines and submits them as translucent line geometry: a wide faint glow line and a
 * narrower full-alpha core line for each segment. Sparks sometimes appear at the beam's far end.
 */
package com.welnetia.microhid.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.welnetia.microhid.item.MicroHidState;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class MicroHidBeamRenderer {
    /**
     * Colors are packed ARGB with full alpha, so the glow pass uses 255 / 3 = 85 alpha.
     */
    private static final int LIGHT_COLOR = 0xFF93C5FD;
    private static final int HEAVY_COLOR = 0xFFD8B4FE;
    private static final int SEGMENTS = 16;
    private static final int BOLTS = 4;
    /**
     * Largest sideways offset of a bolt point, in blocks; along the v axis it becomes 0.10 * 1.25
     * = 0.125.
     */
    private static final float JITTER = 0.10f;
    private static final float JITTER_VERTICAL_SCALE = 1.25f;
    private static final float BEAM_LENGTH = 20.0f;
    private static final float BEAM_WIDTH = 14.0f;
    private static final float GLOW_WIDTH = 24.0f;

    public static void init() {
        LevelRenderEvents.END_MAIN.register(MicroHidBeamRenderer::render);
    }

    public static void render(LevelRenderContext context) {
        Minecraft client = Minecraft.getInstance();
        if (client.level == null) {
            return;
        }

        Vec3 cameraPos = context.gameRenderer().mainCamera().position();
        float tickDelta = client.getDeltaTracker().getGameTimeDeltaPartialTick(false);
        context.submitNodeCollector();

        // Iterating a copy means later changes to the shared map cannot alter this loop.
        List<Map.Entry<UUID, ClientHidState.ClientChargeState>> snapshot =
                List.copyOf(ClientHidState.CHARGE_STATES.entrySet());

        for (Map.Entry<UUID, ClientHidState.ClientChargeState> entry : snapshot) {
            ClientHidState.ClientChargeState state = entry.getValue();
            if (state.state() != MicroHidState.LIGHT_FIRING
                    && state.state() != MicroHidState.HEAVY_FIRING) {
                continue;
            }

            Player player = client.level.getPlayerByUUID(entry.getKey());
            // A UUID with no loaded player yields null, which fails instanceof and is skipped.
            if (!(player instanceof AbstractClientPlayer)) {
                continue;
            }

            Vec3 eye = player.getEyePosition(tickDelta);
            Vec3 look = player.getViewVector(tickDelta);
            Vec3 start = weaponMuzzlePosition(player, eye, look, tickDelta);
            Vec3 end = start.add(look.scale(BEAM_LENGTH));

            // The geometry is submitted relative to the camera, so both endpoints have the camera
            // position subtracted.
            Vec3 localStart = start.subtract(cameraPos);
            Vec3 localEnd = end.subtract(cameraPos);

            int color = state.state() == MicroHidState.LIGHT_FIRING ? LIGHT_COLOR : HEAVY_COLOR;
            drawBeams(context, localStart, localEnd, color);

            // Roughly one frame in four spawns a spark for each active beam.
            if (client.level.getRandom().nextInt(4) == 0) {
                client.level.addParticle(ParticleTypes.ELECTRIC_SPARK, end.x, end.y, end.z, 0.0, 0.1, 0.0);
            }
        }
    }

    private static void drawBeams(LevelRenderContext context, Vec3 start, Vec3 end, int color) {
        Vec3 dir = end.subtract(start);
        float length = (float) dir.length();
        // A near-zero vector cannot be normalized into a usable direction, so nothing is drawn.
        if (length < 0.001f) {
            return;
        }
        dir = dir.normalize();

        // The helper axis must not be close to parallel with dir, or the cross product shrinks
        // toward zero; steep beams (|y| ≥ 0.9) use the x axis instead.
        Vec3 arbitrary = Math.abs(dir.y) < 0.9 ? new Vec3(0.0, 1.0, 0.0) : new Vec3(1.0, 0.0, 0.0);
        Vec3 u = dir.cross(arbitrary).normalize();
        Vec3 v = dir.cross(u).normalize();

        List<List<Vec3>> allBolts = new ArrayList<>(BOLTS);
        ThreadLocalRandom random = ThreadLocalRandom.current();

        for (int bolt = 0; bolt < BOLTS; bolt++) {
            List<Vec3> points = new ArrayList<>(SEGMENTS + 1);
            for (int i = 0; i <= SEGMENTS; i++) {
                // t runs from 0 to 1 in 16 steps, giving 17 points; the two ends are jittered as
                // well, so each bolt starts and stops slightly off the axis.
                float t = i / (float) SEGMENTS;
                Vec3 base = start.add(dir.scale(length * t));
                float offsetU = (random.nextFloat() * 2.0f - 1.0f) * JITTER;
                float offsetV = (random.nextFloat() * 2.0f - 1.0f) * JITTER * JITTER_VERTICAL_SCALE;
                base = base.add(u.scale(offsetU)).add(v.scale(offsetV));
                points.add(base);
            }
            allBolts.add(points);
        }

        // For LIGHT_COLOR this gives alpha 255, red 147, green 197, blue 253.
        int alpha = (color >>> 24) & 0xFF;
        int glowAlpha = alpha / 3;
        int red = (color >>> 16) & 0xFF;
        int green = (color >>> 8) & 0xFF;
        int blue = color & 0xFF;

        PoseStack poseStack = context.poseStack();
        poseStack.pushPose();

        // LINES_TRANSLUCENT takes vertices in pairs, so each segment adds two lines: a 24-wide
        // glow at reduced alpha, then a 14-wide core at full alpha.
        context.submitNodeCollector().order(0).submitCustomGeometry(poseStack, RenderTypes.LINES_TRANSLUCENT, (pose, vc) -> {
            for (List<Vec3> curve : allBolts) {
                for (int j = 0; j < curve.size() - 1; j++) {
                    Vec3 a = curve.get(j);
                    Vec3 b = curve.get(j + 1);
                    vc.addVertex(pose, (float) a.x, (float) a.y, (float) a.z)
                            .setColor(red, green, blue, glowAlpha).setNormal(0.0f, 1.0f, 0.0f).setLineWidth(GLOW_WIDTH);
                    vc.addVertex(pose, (float) b.x, (float) b.y, (float) b.z)
                            .setColor(red, green, blue, glowAlpha).setNormal(0.0f, 1.0f, 0.0f).setLineWidth(GLOW_WIDTH);
                    vc.addVertex(pose, (float) a.x, (float) a.y, (float) a.z)
                            .setColor(red, green, blue, alpha).setNormal(0.0f, 1.0f, 0.0f).setLineWidth(BEAM_WIDTH);
                    vc.addVertex(pose, (float) b.x, (float) b.y, (float) b.z)
                            .setColor(red, green, blue, alpha).setNormal(0.0f, 1.0f, 0.0f).setLineWidth(BEAM_WIDTH);
                }
            }
        });

        poseStack.popPose();
    }

    private static Vec3 weaponMuzzlePosition(Player player, Vec3 eye, Vec3 look, float tickDelta) {
        // As in drawBeams, a different up axis is used when looking almost straight up or down, so
        // the cross product stays usable.
        Vec3 worldUp = Math.abs(look.y) < 0.99 ? new Vec3(0.0, 1.0, 0.0) : new Vec3(0.0, 0.0, 1.0);
        Vec3 right = look.cross(worldUp).normalize();
        Vec3 up = right.cross(look).normalize();

        // The muzzle sits 0.45 forward, 0.2 toward the main arm and 0.25 down; facing +x with the
        // right arm, right is (0,0,1), so the offset goes toward +z.
        return eye.add(look.scale(0.45))
                .add(right.scale(player.getMainArm() == HumanoidArm.RIGHT ? 0.2 : -0.2))
                .add(up.scale(-0.25));
    }
}

/*
 * Keeps a short list of beams received from the server and draws each one as crossed, glowing
 * quads after the main level pass. The network handler adds beams, tick ages them once per client
 * tick and drops them after four ticks, and render fades their alpha linearly over that span.
 * clear empties the list on disconnect. All of this state is static and shared by those callers.
 */
package com.welnetia.microhid.experimental.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.welnetia.microhid.experimental.ExperimentalBeamPayload;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

final class ExperimentalBeamRenderer {
    /**
     * age counts client ticks since the beam arrived; the record is immutable, so tick swaps in a
     * new record rather than changing the old one.
     */
    private record Beam(ExperimentalBeamPayload payload, int age) {
    }

    private static final List<Beam> BEAMS = new ArrayList<>();

    static void init() {
        LevelRenderEvents.END_MAIN.register(ExperimentalBeamRenderer::render);
    }

    static void clear() {
        BEAMS.clear();
    }

    static void add(ExperimentalBeamPayload payload) {
        // Caps the list at 128 beams by dropping the oldest, so a burst of payloads cannot make it
        // grow without limit.
        if (BEAMS.size() >= 128) {
            BEAMS.removeFirst();
        }
        BEAMS.add(new Beam(payload, 0));
    }

    static void tick() {
        BEAMS.replaceAll(beam -> new Beam(beam.payload, beam.age + 1));
        // Ages are raised before removal, so a beam is drawn only at ages 0 to 3.
        BEAMS.removeIf(beam -> beam.age >= 4);
    }

    private static void render(LevelRenderContext context) {
        Minecraft client = Minecraft.getInstance();
        if (client.level == null) {
            return;
        }
        Vec3 camera = context.gameRenderer().mainCamera().position();
        for (Beam beam : List.copyOf(BEAMS)) {
            Vec3 start = beam.payload.start();
            Vec3 end = beam.payload.end();
            Vec3 direction = end.subtract(start).normalize();
            // A beam whose start and end coincide normalises to a zero vector and is skipped, as
            // is any beam that starts more than 192 blocks from the camera.
            if (direction.lengthSqr() < 0.1 || start.distanceToSqr(camera) > 192.0 * 192.0) {
                continue;
            }
            Player shooter = client.level.getPlayerByUUID(beam.payload.playerId());
            // When the shooter is loaded and the beam starts within one block of their eyes, the
            // start moves 0.16 sideways, 0.16 down and 0.55 forward, so the beam appears to leave
            // the weapon rather than the eye.
            if (shooter != null && shooter.getEyePosition().distanceToSqr(start) < 1.0) {
                Vec3 side = direction.cross(new Vec3(0.0, 1.0, 0.0)).normalize();
                start = start.add(side.scale(0.16)).add(0.0, -0.16, 0.0).add(direction.scale(0.55));
            }
            Vec3 a = start.subtract(camera);
            Vec3 b = end.subtract(camera);
            Vec3 normal = b.subtract(a).normalize();
            // For a near-vertical beam, crossing with the Y axis would give almost zero, so the X
            // axis is used as the reference instead.
            Vec3 side = normal.cross(Math.abs(normal.y) < 0.9 ? new Vec3(0.0, 1.0, 0.0) : new Vec3(1.0, 0.0, 0.0)).normalize();
            Vec3 up = normal.cross(side).normalize();
            // Mode 1 beams are drawn with a 0.15 radius and all other modes with 0.06.
            double radius = beam.payload.mode() == 1 ? 0.15 : 0.06;
            PoseStack pose = context.poseStack();
            context.submitNodeCollector().order(0).submitCustomGeometry(pose, RenderTypes.lightning(), (matrix, vertices) -> {
                // Layer 0 is a wide, faint outer glow, and layer 1 is a core at 0.28 of that width
                // with higher alpha. Each layer has two quads, along side and up, so the beam
                // looks solid from any angle.
                for (int layer = 0; layer < 2; layer++) {
                    double width = radius * (layer == 0 ? 1.0 : 0.28);
                    // Example: a core layer at age 2 has alpha 235 × (1 − 0.5) = 117.
                    int alpha = (int) ((layer == 0 ? 105 : 235) * (1.0f - beam.age / 4.0f));
                    for (Vec3 axis : List.of(side, up)) {
                        Vec3 offset = axis.scale(width);
                        for (Vec3 p : List.of(a.subtract(offset), b.subtract(offset), b.add(offset), a.add(offset))) {
                            vertices.addVertex(matrix, (float) p.x, (float) p.y, (float) p.z)
                                    .setColor(layer == 0 ? 92 : 238, 255, layer == 0 ? 157 : 245, alpha);
                        }
                    }
                }
            });
        }
    }
}

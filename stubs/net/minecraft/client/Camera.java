// Stand-in for Minecraft's net.minecraft.client.Camera: where the frame is seen from, written from the mod's calls.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

public class Camera {
    private Vec3 position = new Vec3(0, 0, 0);

    public Vec3 position() { return position; }

    public void setPosition(Vec3 position) { this.position = position; }
}

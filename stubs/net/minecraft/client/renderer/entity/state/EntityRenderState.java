// Stand-in for Minecraft's entity render state (net.minecraft.client.renderer.entity.state): what an entity renderer reads at submit time, written from the mod's calls.
package net.minecraft.client.renderer.entity.state;

public class EntityRenderState {
    public int id;
    public double x, y, z;
    /** Body yaw; yRot is the head's yaw relative to the body; xRot the head's pitch (degrees). */
    public float bodyRot, yRot, xRot;
    public int lightCoords;
}

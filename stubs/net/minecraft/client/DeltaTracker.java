// Stand-in for Minecraft's net.minecraft.client.DeltaTracker: the partial tick of the frame, set by the host, written from the mod's calls.
package net.minecraft.client;

public class DeltaTracker {
    private float partialTick;

    public float getGameTimeDeltaPartialTick(boolean runsNormally) { return partialTick; }

    public void setPartialTick(float partialTick) { this.partialTick = partialTick; }
}

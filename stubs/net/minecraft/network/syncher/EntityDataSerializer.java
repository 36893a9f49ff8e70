// Stand-in for Minecraft's net.minecraft.network.syncher.EntityDataSerializer: names the kind of one synced entity value.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
}

// Stand-in for Minecraft's net.minecraft.network.syncher.EntityDataSerializer: how one kind of synced entity value is copied.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
    /** A copy safe to hand to another side (mutable values are duplicated). */
    T copy(T value);
}

// Stand-in for Minecraft's net.minecraft.network.syncher.EntityDataSerializers: the kinds of synced entity values, written from the mod's calls.
package net.minecraft.network.syncher;

import org.joml.Vector3fc;

public final class EntityDataSerializers {
    public static final EntityDataSerializer<Boolean> BOOLEAN = new EntityDataSerializer<>() {};
    public static final EntityDataSerializer<Integer> INT = new EntityDataSerializer<>() {};
    public static final EntityDataSerializer<Vector3fc> VECTOR3 = new EntityDataSerializer<>() {};

    private EntityDataSerializers() {}
}

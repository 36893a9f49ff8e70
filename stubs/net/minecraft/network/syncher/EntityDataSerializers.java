// Stand-in for Minecraft's net.minecraft.network.syncher.EntityDataSerializers: the kinds of synced entity values, written from the mod's calls.
package net.minecraft.network.syncher;

import org.joml.Vector3f;
import org.joml.Vector3fc;

public final class EntityDataSerializers {
    public static final EntityDataSerializer<Boolean> BOOLEAN = value -> value;
    public static final EntityDataSerializer<Integer> INT = value -> value;
    public static final EntityDataSerializer<Vector3fc> VECTOR3 = Vector3f::new;

    private EntityDataSerializers() {}
}

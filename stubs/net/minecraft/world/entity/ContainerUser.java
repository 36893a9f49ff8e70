// Stand-in for Minecraft's net.minecraft.world.entity.ContainerUser: a living entity that can have a container open.
package net.minecraft.world.entity;

public interface ContainerUser {
    LivingEntity getLivingEntity();

    double getContainerInteractionRange();
}

// Stand-in for Minecraft's net.minecraft.world.entity.WalkAnimationState: how fast a living entity's limbs swing.
package net.minecraft.world.entity;

public final class WalkAnimationState {
    private float speedOld, speed;

    /** Eases the speed towards the target (0 standing, 1 full walk). */
    public void update(float target) {
        speedOld = speed;
        speed += (target - speed) * 0.4F;
    }

    public float speed(float partialTick) { return speedOld + (speed - speedOld) * partialTick; }
}

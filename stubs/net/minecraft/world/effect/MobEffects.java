// Stand-in for Minecraft's net.minecraft.world.effect.MobEffects: the status effects the mod applies.
package net.minecraft.world.effect;

public final class MobEffects {
    public static final MobEffect NAUSEA = new MobEffect("nausea");
    public static final MobEffect BLINDNESS = new MobEffect("blindness");

    private MobEffects() {}
}

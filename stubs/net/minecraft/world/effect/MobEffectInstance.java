// Stand-in for Minecraft's net.minecraft.world.effect.MobEffectInstance: an effect with its ticks left and amplifier.
package net.minecraft.world.effect;

public final class MobEffectInstance {
    private final MobEffect effect;
    private int duration;
    private final int amplifier;

    public MobEffectInstance(MobEffect effect, int duration, int amplifier) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public MobEffect getEffect() { return effect; }

    public int getDuration() { return duration; }

    public int getAmplifier() { return amplifier; }

    /** Counts one tick down; false once the effect has run out. */
    public boolean tick() { return --duration > 0; }

    @Override public String toString() { return effect + " x" + (amplifier + 1) + ", " + duration + " ticks"; }
}

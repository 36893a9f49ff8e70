// Stand-in for Minecraft's net.minecraft.util.RandomSource: a source of random numbers (java.util.Random), written from the mod's calls.
package net.minecraft.util;

import java.util.Random;

public final class RandomSource {
    private final Random random;

    private RandomSource(Random random) {
        this.random = random;
    }

    public static RandomSource create() { return new RandomSource(new Random()); }

    /** Uniform in [0, 1). */
    public float nextFloat() { return random.nextFloat(); }

    /** Uniform in [0, bound). */
    public int nextInt(int bound) { return random.nextInt(bound); }
}

// Stand-in for Minecraft's net.minecraft.core.particles.DustParticleOptions: a dust particle of an RGB colour and scale.
package net.minecraft.core.particles;

public record DustParticleOptions(int color, float scale) implements ParticleOptions {
}

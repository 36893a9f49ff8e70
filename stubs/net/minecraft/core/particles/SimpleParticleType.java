// Stand-in for Minecraft's net.minecraft.core.particles.SimpleParticleType: a particle kind with no settings, itself its options.
package net.minecraft.core.particles;

public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
}

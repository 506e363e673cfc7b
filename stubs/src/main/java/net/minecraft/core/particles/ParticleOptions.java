// Stand-in for the game's class net.minecraft.core.particles.ParticleOptions: what a level is asked to show.
package net.minecraft.core.particles;

public interface ParticleOptions {
}

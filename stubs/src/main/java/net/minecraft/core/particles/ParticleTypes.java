// Stand-in for the game's class net.minecraft.core.particles.ParticleTypes: the vanilla particles the mod sends.
package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;

public class ParticleTypes {
    public static final SimpleParticleType ASH = register("ash");
    public static final SimpleParticleType BUBBLE = register("bubble");
    public static final SimpleParticleType CLOUD = register("cloud");
    public static final SimpleParticleType CRIT = register("crit");
    public static final SimpleParticleType ENCHANT = register("enchant");
    public static final SimpleParticleType END_ROD = register("end_rod");
    public static final SimpleParticleType FALLING_SPORE_BLOSSOM = register("falling_spore_blossom");
    public static final SimpleParticleType FLAME = register("flame");
    public static final SimpleParticleType HAPPY_VILLAGER = register("happy_villager");
    public static final SimpleParticleType POOF = register("poof");
    public static final SimpleParticleType PORTAL = register("portal");
    public static final SimpleParticleType SOUL = register("soul");
    public static final SimpleParticleType WITCH = register("witch");

    /**
     * Unlike the game, the type is put into no registry and only keeps its id.
     */
    private static SimpleParticleType register(String name) {
        return new SimpleParticleType(ResourceLocation.fromNamespaceAndPath("minecraft", name));
    }
}

// Stand-in for the game's class net.minecraft.world.entity.npc.VillagerProfession: a villager's job.
package net.minecraft.world.entity.npc;

/**
 * Only the name; the game's record also holds job-site checks, requested items and work sound.
 */
public record VillagerProfession(String name) {
    public static final VillagerProfession NONE = new VillagerProfession("none");
    public static final VillagerProfession BUTCHER = new VillagerProfession("butcher");
    public static final VillagerProfession CARTOGRAPHER = new VillagerProfession("cartographer");
    public static final VillagerProfession CLERIC = new VillagerProfession("cleric");
    public static final VillagerProfession FARMER = new VillagerProfession("farmer");
    public static final VillagerProfession LEATHERWORKER = new VillagerProfession("leatherworker");
    public static final VillagerProfession LIBRARIAN = new VillagerProfession("librarian");
    public static final VillagerProfession TOOLSMITH = new VillagerProfession("toolsmith");

    @Override
    public String toString() {
        return name;
    }
}

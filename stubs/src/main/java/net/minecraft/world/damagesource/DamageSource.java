// Stand-in for the game's class net.minecraft.world.damagesource.DamageSource: what hurt an entity, and who caused it.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final String type;
    private final Entity entity;

    public DamageSource(String type, Entity entity) {
        this.type = type;
        this.entity = entity;
    }

    /** The entity responsible, or null. */
    public Entity getEntity() {
        return entity;
    }

    @Override
    public String toString() {
        return "DamageSource (" + type + ")";
    }
}

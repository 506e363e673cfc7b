// Stand-in for the game's class net.minecraft.world.entity.ai.attributes.Attributes: the attributes in use.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

public final class Attributes {
    public static final Holder<Attribute> ARMOR = register("armor");
    public static final Holder<Attribute> ATTACK_DAMAGE = register("attack_damage");
    public static final Holder<Attribute> MAX_HEALTH = register("max_health");
    public static final Holder<Attribute> MOVEMENT_SPEED = register("movement_speed");

    private Attributes() {
    }

    private static Holder<Attribute> register(String name) {
        // Holder.direct, not a registry entry; the game registers each attribute.
        return Holder.direct(new Attribute("attribute.name.generic." + name));
    }
}

// Stand-in for the game's class net.minecraft.world.damagesource.DamageSources: a level's factory of damage sources.
package net.minecraft.world.damagesource;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    private final DamageSource generic = new DamageSource("generic", null);
    private final DamageSource fall = new DamageSource("fall", null);
    private final DamageSource magic = new DamageSource("magic", null);

    /**
     * The registries are ignored here, whereas the game's class looks its damage types up in them.
     */
    public DamageSources(RegistryAccess registries) {
    }

    public DamageSource generic() {
        return generic;
    }

    public DamageSource fall() {
        return fall;
    }

    public DamageSource magic() {
        return magic;
    }

    public DamageSource playerAttack(Player player) {
        return new DamageSource("player", player);
    }
}

// Stand-in for the game's class net.minecraft.core.RegistryAccess: the lookup provider a level hands out.
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess EMPTY = new RegistryAccess() {
    };
}

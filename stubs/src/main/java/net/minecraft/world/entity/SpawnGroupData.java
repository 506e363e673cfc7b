// Stand-in for the game's class net.minecraft.world.entity.SpawnGroupData: data shared by a group spawned together.
package net.minecraft.world.entity;

public interface SpawnGroupData {
}

// Stand-in for the game's class net.minecraft.world.entity.EquipmentSlot: where an entity holds or wears an item.
package net.minecraft.world.entity;

public enum EquipmentSlot {
    MAINHAND,
    OFFHAND
}

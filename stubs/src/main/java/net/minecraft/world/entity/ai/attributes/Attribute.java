// Stand-in for the game's class net.minecraft.world.entity.ai.attributes.Attribute: a named numeric property of living entities.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    private final String descriptionId;

    public Attribute(String descriptionId) {
        this.descriptionId = descriptionId;
    }

    @Override
    public String toString() {
        return descriptionId;
    }
}

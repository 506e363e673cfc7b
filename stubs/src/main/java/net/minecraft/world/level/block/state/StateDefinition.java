// Stand-in for the game's class net.minecraft.world.level.block.state.StateDefinition: a block's properties by name.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.level.block.state.properties.Property;

public class StateDefinition<O, S> {
    private final Map<String, Property<?>> properties = new LinkedHashMap<>();

    public StateDefinition(O owner, Property<?>... properties) {
        for (Property<?> property : properties) {
            if (this.properties.put(property.getName(), property) != null) {
                throw new IllegalArgumentException(owner + " has more than one property named " + property.getName());
            }
        }
    }

    /** Null when the owner has no property of that name. */
    public Property<?> getProperty(String name) {
        return properties.get(name);
    }
}

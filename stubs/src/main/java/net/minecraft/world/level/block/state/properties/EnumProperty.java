// Stand-in for the game's class net.minecraft.world.level.block.state.properties.EnumProperty: values named by their serialized names.
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import net.minecraft.util.StringRepresentable;

public class EnumProperty<T extends Enum<T> & StringRepresentable> extends Property<T> {
    protected EnumProperty(String name, List<T> values) {
        super(name, values);
    }

    @Override
    public String getName(T value) {
        return value.getSerializedName();
    }
}

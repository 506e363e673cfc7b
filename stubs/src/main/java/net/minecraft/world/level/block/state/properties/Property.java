// Stand-in for the game's class net.minecraft.world.level.block.state.properties.Property: a named block-state property.
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.Optional;

public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final List<T> values;

    protected Property(String name, List<T> values) {
        this.name = name;
        this.values = List.copyOf(values);
    }

    public String getName() {
        return name;
    }

    /** The allowed values; the first is the default unless the block registers another. */
    public List<T> getPossibleValues() {
        return values;
    }

    public String getName(T value) {
        return value.toString();
    }

    /** Parses a value by its name, empty when it is not one of the allowed values. */
    public Optional<T> getValue(String value) {
        for (T candidate : values) {
            if (getName(candidate).equals(value)) {
                return Optional.of(candidate);
            }
        }
        return Optional.empty();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{name=" + name + ", values=" + values + "}";
    }
}

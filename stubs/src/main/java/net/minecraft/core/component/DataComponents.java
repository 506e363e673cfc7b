// Stand-in for the game's class net.minecraft.core.component.DataComponents: the component types the mod uses.
package net.minecraft.core.component;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.component.CustomData;

import java.util.List;

public final class DataComponents {
    public static final DataComponentType<CustomData> CUSTOM_DATA = new DataComponentType<>() {
        @Override
        public String name() {
            return "minecraft:custom_data";
        }

        @Override
        public Tag save(CustomData value) {
            return value.copyTag();
        }

        @Override
        public CustomData load(Tag tag) {
            return tag instanceof CompoundTag compound ? CustomData.of(compound) : CustomData.EMPTY;
        }

        @Override
        public String toString() {
            return name();
        }
    };

    private static final List<DataComponentType<?>> TYPES = List.of(CUSTOM_DATA);

    private DataComponents() {
    }

    // Stand-in: the type saved under that id, or null when unknown.
    public static DataComponentType<?> byName(String name) {
        return TYPES.stream().filter(type -> type.name().equals(name)).findFirst().orElse(null);
    }
}

// Stand-in for the game's class net.minecraft.core.component.DataComponentType: the key of one kind of data an item stack carries.
package net.minecraft.core.component;

import net.minecraft.nbt.Tag;

public interface DataComponentType<T> {
    // Stand-in: the id under a saved stack's "components" compound, and how a value is saved there and read back.
    String name();

    Tag save(T value);

    T load(Tag tag);
}

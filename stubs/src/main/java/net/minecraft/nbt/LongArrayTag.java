// Stand-in for the game's class net.minecraft.nbt.LongArrayTag: a long array (type id 12).
package net.minecraft.nbt;

import java.util.Arrays;

/**
 * Has no getAsLongArray as the game's class does, and toString gives [1, 2] where the game writes
 * [L;1L,2L].
 */
public final class LongArrayTag implements Tag {
    private final long[] data;

    public LongArrayTag(long[] data) {
        this.data = data;
    }

    @Override
    public byte getId() {
        return TAG_LONG_ARRAY;
    }

    @Override
    public Tag copy() {
        return new LongArrayTag(data.clone());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof LongArrayTag tag && Arrays.equals(tag.data, data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }

    @Override
    public String toString() {
        return Arrays.toString(data);
    }
}

// Stand-in for the game's class net.minecraft.util.StringRepresentable: a value with a lower-case serialized name.
package net.minecraft.util;

public interface StringRepresentable {
    String getSerializedName();
}

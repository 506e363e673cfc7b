// Stand-in for the game's class net.minecraft.client.gui.Font: text metrics (nothing is drawn).
package net.minecraft.client.gui;

public class Font {
    /** Advance of the default font's common glyphs: 6 pixels a character. */
    public int width(String text) {
        return text.length() * 6;
    }
}

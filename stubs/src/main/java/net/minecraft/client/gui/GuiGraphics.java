// Stand-in for the game's class net.minecraft.client.gui.GuiGraphics: records what would be drawn, in order.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    // Stand-in records of the draw calls, readable by tests.
    public record Fill(int x1, int y1, int x2, int y2, int color) {
    }

    public record DrawnString(String text, int x, int y, int color, boolean shadow) {
    }

    public record DrawnItem(ItemStack stack, int x, int y) {
    }

    private final List<Fill> fills = new ArrayList<>();
    private final List<DrawnString> strings = new ArrayList<>();
    private final List<DrawnItem> items = new ArrayList<>();

    public void fill(int x1, int y1, int x2, int y2, int color) {
        fills.add(new Fill(x1, y1, x2, y2, color));
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.getString(), x, y, color, shadow);
    }

    /** Returns the x where the text ends, as the game does. */
    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        strings.add(new DrawnString(text, x, y, color, shadow));
        return x + font.width(text);
    }

    public void renderItem(ItemStack stack, int x, int y) {
        items.add(new DrawnItem(stack.copy(), x, y));
    }

    public List<Fill> getFills() {
        return Collections.unmodifiableList(fills);
    }

    public List<DrawnString> getStrings() {
        return Collections.unmodifiableList(strings);
    }

    public List<DrawnItem> getItems() {
        return Collections.unmodifiableList(items);
    }
}

// Stand-in for the game's class net.minecraft.client.gui.LayeredDraw: holds the Layer type of the HUD.
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;

public class LayeredDraw {
    @FunctionalInterface
    public interface Layer {
        void render(GuiGraphics graphics, DeltaTracker deltaTracker);
    }
}

// Stand-in for the game's class net.minecraft.client.gui.screens.Screen: an open screen (menus are not rebuilt).
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;

    protected Screen(Component title) {
        this.title = title;
    }
}

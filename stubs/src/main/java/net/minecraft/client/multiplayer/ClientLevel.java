// Stand-in for the game's class net.minecraft.client.multiplayer.ClientLevel: the level the client shows (client side).
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension, int minY, int height) {
        super(dimension, minY, height, true);
    }
}

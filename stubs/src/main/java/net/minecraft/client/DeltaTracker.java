// Stand-in for the game's class net.minecraft.client.DeltaTracker: the partial tick a frame is rendered at.
package net.minecraft.client;

public interface DeltaTracker {
    DeltaTracker ONE = runsNormally -> 1.0F;

    float getGameTimeDeltaPartialTick(boolean runsNormally);
}

// Stand-in for the game's class net.minecraft.sounds.SoundSource: the volume category of a sound.
package net.minecraft.sounds;

public enum SoundSource {
    BLOCKS,
    PLAYERS,
    AMBIENT
}

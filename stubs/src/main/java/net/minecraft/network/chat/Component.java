// Stand-in for the game's class net.minecraft.network.chat.Component: a piece of chat text, literal or translated.
package net.minecraft.network.chat;

public interface Component {
    /** The text as a player would read it: translations resolved from the loaded lang files. */
    String getString();

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key) {
        return new MutableComponent(null, key, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }
}

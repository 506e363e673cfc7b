// Stand-in for the game's class net.minecraft.network.chat.MutableComponent: a component that takes appended siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.locale.Language;

/**
 * Holds no style, unlike the game's component, so formatting such as colour is neither kept nor
 * shown.
 */
public final class MutableComponent implements Component {
    private final String literal;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(literal != null ? literal : format(Language.getInstance().getOrDefault(key)));
        for (Component sibling : siblings) {
            out.append(sibling.getString());
        }
        return out.toString();
    }

    /**
     * Gives the readable text, while the game's toString describes the component's structure: its
     * contents, siblings and style.
     */
    @Override
    public String toString() {
        return getString();
    }

    // Fills %s, %1$s and %% as the game's translations do; component arguments are resolved recursively.
    private String format(String pattern) {
        StringBuilder out = new StringBuilder();
        int next = 0;
        int i = 0;
        while (i < pattern.length()) {
            char c = pattern.charAt(i);
            if (c != '%' || i + 1 >= pattern.length()) {
                out.append(c);
                i++;
                continue;
            }
            if (pattern.charAt(i + 1) == '%') {
                out.append('%');
                i += 2;
                continue;
            }
            int j = i + 1;
            while (j < pattern.length() && Character.isDigit(pattern.charAt(j))) {
                j++;
            }
            int index;
            if (j > i + 1 && j + 1 < pattern.length() && pattern.charAt(j) == '$' && pattern.charAt(j + 1) == 's') {
                index = Integer.parseInt(pattern.substring(i + 1, j)) - 1;
                j += 2;
            } else if (j == i + 1 && pattern.charAt(j) == 's') {
                index = next++;
                j++;
            } else {
                // not a placeholder the game knows: the translation is shown raw
                return pattern;
            }
            out.append(index >= 0 && index < args.length ? argument(args[index]) : "");
            i = j;
        }
        return out.toString();
    }

    private static String argument(Object arg) {
        return arg instanceof Component component ? component.getString() : String.valueOf(arg);
    }
}

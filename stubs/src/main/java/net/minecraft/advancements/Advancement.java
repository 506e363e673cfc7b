// Stand-in for the game's class net.minecraft.advancements.Advancement: its criteria and (if shown) title and description.
package net.minecraft.advancements;

import java.util.Set;

import net.minecraft.network.chat.Component;

/** title and description are null for an advancement without "display". */
public record Advancement(Set<String> criteria, Component title, Component description) {
}

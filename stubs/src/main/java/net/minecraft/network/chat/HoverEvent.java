// Stand-in for the game's HoverEvent: what pointing at a piece of text shows; here only more text.
package net.minecraft.network.chat;

public interface HoverEvent {

    record ShowText(Component value) implements HoverEvent {
    }
}

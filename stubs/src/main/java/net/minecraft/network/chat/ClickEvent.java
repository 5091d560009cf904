// Stand-in for the game's ClickEvent: what clicking a piece of text does: opening a link or a file, or copying text.
package net.minecraft.network.chat;

import java.net.URI;
import java.nio.file.Path;

public interface ClickEvent {

    record OpenUrl(URI uri) implements ClickEvent {
    }

    record OpenFile(Path path) implements ClickEvent {
    }

    record CopyToClipboard(String value) implements ClickEvent {
    }
}

// Stand-in for the game's chat: each message is printed as a line "[CHAT] text".
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class ChatComponent {

    public void addMessage(final Component message) {
        System.out.println("[CHAT] " + message.getString());
    }
}

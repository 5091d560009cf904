// Stand-in for the game's connection to its server: the single player server is the level itself, so a command sent
// is run as one typed into chat.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;

public class ClientPacketListener {
    private final Minecraft minecraft;

    public ClientPacketListener(final Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void sendCommand(final String command) {
        this.minecraft.sendCommand(command);
    }
}

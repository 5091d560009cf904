/*
 * Static shortcuts to the client's parts. Each call reads Minecraft.getInstance() again, so
 * nothing is cached and every result reflects the client as it is now. Player and level may be
 * null, so getPlayer and getWorld wrap them in Optional, and isInGame needs both to be present.
 */
package org.belnedex.dsurround.lib;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.player.Player;

/// Short ways to the parts of the running game.
public final class GameUtils {

    /**
     * Only static members, so no instances.
     */
    private GameUtils() {
    }

    public static Minecraft getMC() {
        return Minecraft.getInstance();
    }

    public static Font getTextRenderer() {
        return getMC().font;
    }

    public static ParticleEngine getParticleManager() {
        return getMC().particleEngine;
    }

    /**
     * Empty whenever the client has no player.
     */
    public static Optional<Player> getPlayer() {
        return Optional.ofNullable(getMC().player);
    }

    public static Optional<ClientLevel> getWorld() {
        return Optional.ofNullable(getMC().level);
    }

    /// Whether a player is in a level.
    public static boolean isInGame() {
        // A player without a level, or a level without a player, counts as not in game.
        return getMC().player != null && getMC().level != null;
    }

    public static Options getGameSettings() {
        return getMC().options;
    }

    public static boolean isPaused() {
        return getMC().isPaused();
    }

    public static ResourceManager getResourceManager() {
        return getMC().getResourceManager();
    }

    public static void setScreen(final Screen screen) {
        getMC().setScreen(screen);
    }

    public static TextureManager getTextureManager() {
        return getMC().getTextureManager();
    }
}

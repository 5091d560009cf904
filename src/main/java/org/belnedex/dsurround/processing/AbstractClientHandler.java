package org.belnedex.dsurround.processing;

import net.minecraft.world.entity.player.Player;

import org.belnedex.dsurround.Configuration;
import org.belnedex.dsurround.eventing.CollectDiagnosticsEvent;
import org.belnedex.dsurround.lib.logging.IModLog;
import org.belnedex.dsurround.lib.random.IRandomizer;
import org.belnedex.dsurround.lib.random.Randomizer;

/// A client system that [Handlers] ticks with the player while one is in a level.
public abstract class AbstractClientHandler {

    protected static final IRandomizer RANDOM = Randomizer.current();

    protected final String name;
    protected final Configuration config;
    protected final IModLog logger;

    protected AbstractClientHandler(final String name, final Configuration config, final IModLog logger) {
        this.name = name;
        this.config = config;
        this.logger = logger;
    }

    /// Called once a client tick while the player is in a level.
    public abstract void process(Player player);

    /// Called when the player has entered a level.
    public void onConnect() {
    }

    /// Called when the player has left the level.
    public void onDisconnect() {
    }

    /// Adds the handler's lines to the diagnostics.
    protected void gatherDiagnostics(final CollectDiagnosticsEvent event) {
    }

    @Override
    public String toString() {
        return this.name;
    }
}

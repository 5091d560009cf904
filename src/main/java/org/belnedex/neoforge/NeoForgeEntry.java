/*
 * Starts the mod on the NeoForge client. NeoForge builds the class with the mod's container. The
 * constructor registers the platform's file access, runs the shared start-up, and offers a config
 * screen only when Cloth Config is installed.
 */
package org.belnedex.neoforge;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import org.belnedex.dsurround.Configuration;
import org.belnedex.dsurround.Constants;
import org.belnedex.dsurround.Dsurround;
import org.belnedex.dsurround.gui.config.ConfigScreen;
import org.belnedex.dsurround.lib.di.ContainerManager;
import org.belnedex.dsurround.lib.platform.KnownMod;
import org.belnedex.dsurround.lib.resources.IModFiles;

/// The mod's NeoForge entry point on the client.
@Mod(value = Constants.MOD_ID, dist = Dist.CLIENT)
public final class NeoForgeEntry {

    /**
     * Runs once when the mod loads. With dist set to CLIENT, it never runs on a dedicated server.
     */
    public NeoForgeEntry(final ModContainer container) {
        // Registered ahead of init, so anything init resolves through IModFiles is already in the
        // container.
        ContainerManager.registerInstance(IModFiles.class, new NeoForgeModFiles());
        Dsurround.init();
        // The config screen is built with Cloth Config: without it there is none.
        if (KnownMod.CLOTH_CONFIG.isInstalled())
            container.registerExtensionPoint(IConfigScreenFactory.class, (mod, parent) -> ConfigScreen.create(parent, ContainerManager.resolve(Configuration.class)));
    }
}

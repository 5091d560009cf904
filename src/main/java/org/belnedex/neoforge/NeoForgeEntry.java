package org.belnedex.neoforge;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.common.Mod;

import org.belnedex.dsurround.Constants;
import org.belnedex.dsurround.Dsurround;
import org.belnedex.dsurround.lib.di.ContainerManager;
import org.belnedex.dsurround.lib.resources.IModFiles;

/// The mod's NeoForge entry point on the client.
@Mod(value = Constants.MOD_ID, dist = Dist.CLIENT)
public final class NeoForgeEntry {

    public NeoForgeEntry() {
        ContainerManager.registerInstance(IModFiles.class, new NeoForgeModFiles());
        Dsurround.init();
    }
}

package org.belnedex.dsurround.lib.compat;

import net.irisshaders.iris.api.v0.IrisApi;

import org.belnedex.dsurround.lib.platform.KnownMod;

/**
 * What the mod asks of Iris: whether a shader pack draws the world, in which case the mod's own pipelines stand
 * down.
 */
public final class IrisCompat {

    private IrisCompat() {
    }

    public static boolean isShaderPackInUse() {
        // Iris's classes are only touched when Iris is installed.
        return KnownMod.IRIS.isInstalled() && IrisApi.getInstance().isShaderPackInUse();
    }
}

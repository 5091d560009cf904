package org.belnedex.dsurround.lib;

import org.belnedex.dsurround.Constants;
import org.belnedex.dsurround.lib.logging.IModLog;
import org.belnedex.dsurround.lib.logging.ModLog;

/// Shared state of the mod's library code.
public final class Library {

    /// The logger that library code writes to.
    public static final IModLog LOGGER = new ModLog(Constants.MOD_ID);

    private Library() {
    }
}

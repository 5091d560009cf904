/*
 * Holds the mod id and builds ids in its namespace; for example, asId("armor/leather") gives
 * dsurround:armor/leather.
 */
package org.belnedex.dsurround;

import net.minecraft.resources.Identifier;

public final class Constants {

    public static final String MOD_ID = "dsurround";

    private Constants() {
    }

    /// An id in the mod's namespace.
    public static Identifier asId(final String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }
}

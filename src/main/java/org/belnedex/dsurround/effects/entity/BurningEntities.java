package org.belnedex.dsurround.effects.entity;

import java.util.HashSet;
import java.util.Set;

/** The ids of the entities whose fire the mod draws, in place of vanilla's fire. */
public final class BurningEntities {

    private static final Set<Integer> IDS = new HashSet<>();

    private BurningEntities() {
    }

    public static void add(final int entityId) {
        IDS.add(entityId);
    }

    public static void remove(final int entityId) {
        IDS.remove(entityId);
    }

    public static boolean drawsFireOf(final int entityId) {
        return IDS.contains(entityId);
    }
}

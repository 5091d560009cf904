package org.belnedex.dsurround.effects.aurora;

import java.util.List;

import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * The colours of a classic aurora: its bands shade from the lower colour at their foot to the
 * upper colour at their top.
 */
public record AuroraPalette(Vector3fc lower, Vector3fc upper) {

    public static final AuroraPalette GREEN = new AuroraPalette(new Vector3f(0.2f, 1f, 0.4f), new Vector3f(0.5f, 0.2f, 0.9f));
    public static final AuroraPalette RED = new AuroraPalette(new Vector3f(0.3f, 1f, 0.3f), new Vector3f(1f, 0.15f, 0.2f));
    public static final AuroraPalette BLUE = new AuroraPalette(new Vector3f(0.2f, 0.6f, 1f), new Vector3f(0.6f, 0.3f, 1f));

    /** The palettes a night picks from. */
    public static final List<AuroraPalette> ALL = List.of(GREEN, RED, BLUE);
}

/*
 * Abstract base whose subclasses do their per-tick work in tick, given a long tick value.
 */
package org.belnedex.dsurround.processing.scanner;

public abstract class AbstractScanner {
    public abstract void tick(long tick);
}

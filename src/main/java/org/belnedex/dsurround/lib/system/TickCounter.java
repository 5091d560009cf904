package org.belnedex.dsurround.lib.system;

import org.belnedex.dsurround.eventing.IClientTickStart;
import org.belnedex.dsurround.lib.events.HandlerPriority;

/// A basic tick counter service. The counter only supports going forward - there is no way to stop or reset the
/// counting.
public final class TickCounter implements ITickCount {

    /**
     * Never reset; a long won't wrap at one count per tick.
     */
    private long tickCount = 0L;

    public TickCounter() {
        // Counts once at the start of every client tick, registered at VERY_HIGH priority.
        IClientTickStart.EVENT.register(minecraft -> {
            this.tickCount++;
        }, HandlerPriority.VERY_HIGH);
    }

    @Override
    public long getTickCount() {
        return this.tickCount;
    }

    @Override
    public String toString() {
        return "TickCounter[%d]".formatted(this.tickCount);
    }
}

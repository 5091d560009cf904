package org.belnedex.dsurround.lib.system;

/// The number of client ticks since the game started.
public interface ITickCount {

    long getTickCount();
}

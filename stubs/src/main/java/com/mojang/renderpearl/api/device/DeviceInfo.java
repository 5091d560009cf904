// Stand-in for the render device's description: its timestamps are nanoseconds; clip-space depth runs from 0 to 1, as
// the level's projection is built.
package com.mojang.renderpearl.api.device;

public record DeviceInfo(float timestampPeriod) {

    public boolean isZZeroToOne() {
        return true;
    }
}

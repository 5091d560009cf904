// Stand-in for the render device's description: the stand-in device names itself, draws on the CPU into the frame log,
// its timestamps are nanoseconds; clip-space depth runs from 0 to 1, as the level's projection is built.
package com.mojang.renderpearl.api.device;

public record DeviceInfo(String name, String vendorName, DeviceType type, String driverInfo, String backendName, float timestampPeriod) {

    public boolean isZZeroToOne() {
        return true;
    }
}

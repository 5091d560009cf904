// Stand-in for the render device's description: its timestamps are nanoseconds.
package com.mojang.renderpearl.api.device;

public record DeviceInfo(float timestampPeriod) {
}

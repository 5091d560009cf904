// Stand-in for the render device's kind: the stand-in device draws on the CPU.
package com.mojang.renderpearl.api.device;

public enum DeviceType {
    CPU
}

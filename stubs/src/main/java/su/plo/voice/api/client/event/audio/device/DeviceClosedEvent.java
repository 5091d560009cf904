// Stand-in for Plasmo Voice's DeviceClosedEvent: the voice client closed an output device.
package su.plo.voice.api.client.event.audio.device;

import su.plo.voice.api.client.audio.device.AudioDevice;

public final class DeviceClosedEvent {
    private final AudioDevice device;

    public DeviceClosedEvent(final AudioDevice device) {
        this.device = device;
    }

    public AudioDevice getDevice() {
        return this.device;
    }
}

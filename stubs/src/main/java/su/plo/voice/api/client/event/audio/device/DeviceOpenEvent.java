// Stand-in for Plasmo Voice's DeviceOpenEvent: the voice client opened an output device.
package su.plo.voice.api.client.event.audio.device;

import su.plo.voice.api.client.audio.device.AudioDevice;

public final class DeviceOpenEvent {
    private final AudioDevice device;

    public DeviceOpenEvent(final AudioDevice device) {
        this.device = device;
    }

    public AudioDevice getDevice() {
        return this.device;
    }
}

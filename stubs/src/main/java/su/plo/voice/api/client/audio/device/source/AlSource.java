// Stand-in for Plasmo Voice's OpenAL source: a voice's source on an output device.
package su.plo.voice.api.client.audio.device.source;

import su.plo.voice.api.client.audio.device.AlContextOutputDevice;

public interface AlSource {
    /// The OpenAL source name.
    long getPointer();

    AlContextOutputDevice getDevice();

    int getInt(int param);

    void getFloatArray(int param, float[] values);
}

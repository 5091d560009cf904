// Stand-in for Plasmo Voice's OpenAL output device with its own context.
package su.plo.voice.api.client.audio.device;

public interface AlContextOutputDevice extends AudioDevice {
    long getDevicePointer();

    long getContextPointer();

    /// Runs the task with this device's context current.
    void runInContextAsync(Runnable task);
}

// Stand-in for Plasmo Voice's audio device: an input or output device of the voice client.
package su.plo.voice.api.client.audio.device;

public interface AudioDevice {
}

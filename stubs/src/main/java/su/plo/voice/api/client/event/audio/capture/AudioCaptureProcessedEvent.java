// Stand-in for Plasmo Voice's AudioCaptureProcessedEvent: the microphone's samples after processing.
package su.plo.voice.api.client.event.audio.capture;

/**
 * Holds one capture; getSamples returns its stereo or mono array.
 */
public final class AudioCaptureProcessedEvent {
    private final Processed processed;

    public AudioCaptureProcessedEvent(final Processed processed) {
        this.processed = processed;
    }

    public Processed getProcessed() {
        return this.processed;
    }

    public record Processed(short[] mono, short[] stereo) {
        public short[] getSamples(final boolean stereo) {
            return stereo ? this.stereo : this.mono;
        }
    }
}

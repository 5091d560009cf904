// Stand-in for Plasmo Voice's loopback source: plays the player's own captured voice back.
package su.plo.voice.api.client.audio.source;

public interface LoopbackSource {
    void initialize(boolean stereo);

    boolean isClosed();

    void write(short[] samples);
}

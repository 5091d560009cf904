// Stand-in for Plasmo Voice's AlSourceClosedEvent: a source was closed.
package su.plo.voice.api.client.event.audio.device.source;

import su.plo.voice.api.client.audio.device.source.AlSource;

public final class AlSourceClosedEvent {
    private final AlSource source;

    public AlSourceClosedEvent(final AlSource source) {
        this.source = source;
    }

    public AlSource getSource() {
        return this.source;
    }
}

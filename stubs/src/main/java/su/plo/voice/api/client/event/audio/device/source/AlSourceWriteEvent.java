// Stand-in for Plasmo Voice's AlSourceWriteEvent: samples were written to a source.
package su.plo.voice.api.client.event.audio.device.source;

import su.plo.voice.api.client.audio.device.source.AlSource;

public final class AlSourceWriteEvent {
    private final AlSource source;

    public AlSourceWriteEvent(final AlSource source) {
        this.source = source;
    }

    public AlSource getSource() {
        return this.source;
    }
}

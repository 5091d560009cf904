// Stand-in for Plasmo Voice's client activation: a way of talking, and whether it is talking now.
package su.plo.voice.api.client.audio.capture;

import su.plo.voice.proto.data.audio.capture.Activation;

public interface ClientActivation extends Activation {
    boolean isActive();
}

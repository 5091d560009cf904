// Stand-in for Plasmo Voice's client add-on loader: hands an add-on instance to the voice client.
package su.plo.voice.api.addon;

import su.plo.voice.client.VoiceClient;

public interface ClientAddonsLoader {
    ClientAddonsLoader INSTANCE = addon -> VoiceClient.INSTANCE.load(addon);

    void load(Object addon);
}

// Stand-in for the game's Resource: one file of one pack.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;

public final class Resource {

    public interface IoSupplier {
        InputStream get() throws IOException;
    }

    private final String sourcePackId;
    private final IoSupplier stream;

    public Resource(final String sourcePackId, final IoSupplier stream) {
        this.sourcePackId = sourcePackId;
        this.stream = stream;
    }

    public InputStream open() throws IOException {
        return this.stream.get();
    }

    public String sourcePackId() {
        return this.sourcePackId;
    }
}

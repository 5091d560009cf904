// Stand-in for the game's Resource: one file of one pack, and its metadata file if it has one.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import com.google.gson.JsonParser;

public final class Resource {

    public interface IoSupplier {
        InputStream get() throws IOException;
    }

    private final String sourcePackId;
    private final IoSupplier stream;
    /// Opens the metadata file, or gives null when there is none.
    private final IoSupplier metadata;

    public Resource(final String sourcePackId, final IoSupplier stream) {
        this(sourcePackId, stream, () -> null);
    }

    public Resource(final String sourcePackId, final IoSupplier stream, final IoSupplier metadata) {
        this.sourcePackId = sourcePackId;
        this.stream = stream;
        this.metadata = metadata;
    }

    public ResourceMetadata metadata() throws IOException {
        try (final InputStream in = this.metadata.get()) {
            if (in == null)
                return ResourceMetadata.EMPTY;
            return new ResourceMetadata(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
        }
    }

    public InputStream open() throws IOException {
        return this.stream.get();
    }

    public String sourcePackId() {
        return this.sourcePackId;
    }
}

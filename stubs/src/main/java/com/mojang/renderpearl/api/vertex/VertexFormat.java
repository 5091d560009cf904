// Stand-in for the render device's vertex format: a named layout and its size in bytes.
package com.mojang.renderpearl.api.vertex;

public final class VertexFormat {
    private final String name;
    private final int vertexSize;

    public VertexFormat(final String name, final int vertexSize) {
        this.name = name;
        this.vertexSize = vertexSize;
    }

    public int getVertexSize() {
        return this.vertexSize;
    }

    @Override
    public String toString() {
        return this.name;
    }

    /// The width of the indices in an index buffer.
    public enum IndexType {
        SHORT(2),
        INT(4);

        public final int bytes;

        IndexType(final int bytes) {
            this.bytes = bytes;
        }
    }
}

package org.belnedex.dsurround.lib.resources;

/// The content of a file found in a namespace of the resource packs.
public record DiscoveredResource<T>(String namespace, T resourceContent) {
}

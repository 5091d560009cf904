package org.belnedex.dsurround.config.libraries;

/// A library of the mod's configuration, read from the resource packs.
public interface ILibrary {
}

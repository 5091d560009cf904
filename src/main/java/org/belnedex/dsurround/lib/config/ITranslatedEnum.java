package org.belnedex.dsurround.lib.config;

/// An enum whose constants are shown in the config screen under a language key.
public interface ITranslatedEnum {

    /// The language key of this constant's display name.
    String translationKey();
}

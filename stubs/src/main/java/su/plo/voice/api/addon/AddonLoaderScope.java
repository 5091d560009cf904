// Stand-in for Plasmo Voice's add-on scope: the side an add-on loads on.
package su.plo.voice.api.addon;

public enum AddonLoaderScope {
    CLIENT
}

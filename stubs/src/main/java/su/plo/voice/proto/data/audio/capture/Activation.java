// Stand-in for Plasmo Voice's activation: a way of talking, heard by those near (proximity) or not.
package su.plo.voice.proto.data.audio.capture;

public interface Activation {
    boolean isProximity();
}

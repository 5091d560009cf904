// Stand-in for Architectury's Event: listeners of one kind, called in turn through the invoker.
package dev.architectury.event;

public interface Event<T> {

    T invoker();

    void register(T listener);
}

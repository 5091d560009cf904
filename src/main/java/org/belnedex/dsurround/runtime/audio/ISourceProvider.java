package org.belnedex.dsurround.runtime.audio;

import java.util.concurrent.Callable;
import java.util.function.Consumer;

/// Something whose sources have effect work due now and then; the sound queue asks it for that work.
public interface ISourceProvider {

    /// Hands each piece of work due now to the action, which runs it.
    void forEachDue(Consumer<Callable<?>> action);
}

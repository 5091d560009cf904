package org.belnedex.dsurround.lib.scripting;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;

import org.belnedex.dsurround.lib.scripting.engine.ScriptFunction;

/// Defines a function that scripts call by name, for example `def.isStormy()`.
public final class FunctionBuilder {

    private final String name;
    private final BiConsumer<String, Object> define;
    private boolean pure;

    /// # Parameters
    ///
    /// - {@code name} - The name scripts call it by.
    /// - {@code define} - Where it is defined, such as `engine::define`.
    public FunctionBuilder(final String name, final BiConsumer<String, Object> define) {
        this.name = name;
        this.define = define;
    }

    /// The function gives the same result for the same arguments, so a call with constant arguments is worked
    /// out when the script compiles.
    public FunctionBuilder pure() {
        this.pure = true;
        return this;
    }

    /// Defines the function.
    ///
    /// # Parameters
    ///
    /// - {@code handler} - Gives the result from the values of the call's arguments.
    public void handler(final Function<List<Object>, Object> handler) {
        this.define.accept(this.name, new ScriptFunction(this.pure, handler));
    }
}

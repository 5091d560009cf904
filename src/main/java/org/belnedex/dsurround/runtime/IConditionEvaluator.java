package org.belnedex.dsurround.runtime;

import java.util.function.Consumer;

import org.belnedex.dsurround.lib.scripting.Script;
import org.belnedex.dsurround.lib.scripting.ScriptDefinitions;

/**
 * Runs a script either as a true/false test or for its value; defineScripts is optional and by
 * default adds nothing.
 */
public interface IConditionEvaluator {

    /**
     * Checks the specified script against true.
     */
    boolean check(final Script script);

    /**
     * Evaluates the specified script to an object.
     */
    Object eval(final Script script);

    /**
     * Extended on the IConditionEvaluator behavior. Allows injection of custom
     * script definitions. Does nothing by default.
     */
    default void defineScripts(final ScriptDefinitions definitions, final Consumer<String> problems) {
    }

}

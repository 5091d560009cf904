package org.belnedex.dsurround.runtime;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.ToDoubleFunction;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

import org.belnedex.dsurround.lib.GameUtils;
import org.belnedex.dsurround.lib.logging.IModLog;
import org.belnedex.dsurround.lib.scripting.Script;
import org.belnedex.dsurround.lib.scripting.ScriptDefinitions;
import org.belnedex.dsurround.lib.scripting.engine.ScriptEngine;
import org.belnedex.dsurround.lib.scripting.engine.ScriptException;
import org.belnedex.dsurround.lib.scripting.engine.expression.Expression;

/// Runs scripts against the game: the level's weather and time of day and the player's position, and the
/// constants and conditions functions of `scripts.json` as `def.name` and `def.name()`. Each script compiles
/// once; one that fails to compile or to run is logged once and from then on gives false, or null.
///
/// Variables: `weather.isRaining`, `weather.isThundering`, `weather.rainLevel` (0 to 1), `world.timeOfDay`
/// (0 to 23999, 0 at sunrise, 18000 at midnight), `player.x`, `player.y`, `player.z`. Outside a level the
/// weather is clear, the time 0 and the position 0.
public final class ConditionEvaluator implements IConditionEvaluator {

    private final ScriptEngine engine = new ScriptEngine();
    private final IModLog logger;
    /// Each script compiled, or empty for one that failed.
    private final Map<Script, Optional<Expression>> compiled = new ConcurrentHashMap<>();

    public ConditionEvaluator(final IModLog logger) {
        this.logger = logger;
        this.engine.define("weather.isRaining", level(ClientLevel::isRaining, false));
        this.engine.define("weather.isThundering", level(ClientLevel::isThundering, false));
        this.engine.define("weather.rainLevel", level(level -> (double) level.getRainLevel(1F), 0D));
        this.engine.define("world.timeOfDay", level(level -> (double) (level.getDayTime() % 24000L), 0D));
        this.engine.define("player.x", player(Player::getX));
        this.engine.define("player.y", player(Player::getY));
        this.engine.define("player.z", player(Player::getZ));
    }

    @Override
    public boolean check(final Script script) {
        return Boolean.TRUE.equals(eval(script));
    }

    @Override
    public Object eval(final Script script) {
        final var expression = this.compiled.computeIfAbsent(script, this::compile);
        if (expression.isEmpty())
            return null;
        try {
            return expression.get().eval();
        } catch (final ScriptException e) {
            this.logger.warn("Script left out: %s", e.getMessageForLogging(script.asString()));
            this.compiled.put(script, Optional.empty());
            return null;
        }
    }

    /// Defines the constants and conditions functions; every script compiles again on its next use.
    @Override
    public void defineScripts(final ScriptDefinitions definitions, final Consumer<String> problems) {
        definitions.defineIn(this.engine, ScriptDefinitions.Section.CONDITIONS, problems);
        this.compiled.clear();
    }

    private Optional<Expression> compile(final Script script) {
        try {
            return Optional.of(this.engine.compile(script.asString()));
        } catch (final ScriptException e) {
            this.logger.warn("Script left out: %s", e.getMessageForLogging(script.asString()));
            return Optional.empty();
        }
    }

    private static Supplier<Object> level(final Function<ClientLevel, Object> value, final Object outside) {
        return () -> GameUtils.getWorld().map(value).orElse(outside);
    }

    private static Supplier<Object> player(final ToDoubleFunction<Player> value) {
        return () -> GameUtils.getPlayer().map(value::applyAsDouble).orElse(0D);
    }
}

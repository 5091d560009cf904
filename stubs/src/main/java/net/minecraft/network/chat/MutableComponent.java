// Stand-in for the game's MutableComponent: a Component that further parts can be appended to.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.locale.Language;

public final class MutableComponent implements Component {

    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(final String text, final String key, final Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public MutableComponent append(final Component sibling) {
        this.siblings.add(sibling);
        return this;
    }

    public MutableComponent append(final String text) {
        return append(Component.literal(text));
    }

    public String getKey() {
        return this.key;
    }

    public Object[] getArgs() {
        return this.args;
    }

    /// The given style over this one's.
    public MutableComponent withStyle(final Style style) {
        this.style = style.applyTo(this.style);
        return this;
    }

    @Override
    public Style getStyle() {
        return this.style;
    }

    @Override
    public String getString() {
        final var out = new StringBuilder(this.key == null ? this.text : translate());
        this.siblings.forEach(sibling -> out.append(sibling.getString()));
        return out.toString();
    }

    /// The own text with this style over `base`, then the parts appended, over this style.
    @Override
    public <T> Optional<T> visit(final StyledContentConsumer<T> consumer, final Style base) {
        final var own = this.style.applyTo(base);
        final var result = consumer.accept(own, this.key == null ? this.text : translate());
        if (result.isPresent())
            return result;
        for (final var sibling : this.siblings) {
            final var found = sibling.visit(consumer, own);
            if (found.isPresent())
                return found;
        }
        return Optional.empty();
    }

    private String translate() {
        final var pattern = Language.getInstance().getOrDefault(this.key);
        final var shown = new Object[this.args.length];
        for (int i = 0; i < shown.length; i++)
            shown[i] = this.args[i] instanceof Component component ? component.getString() : String.valueOf(this.args[i]);
        try {
            // String.format also fills %d and other specifiers, unlike the game's translations,
            // which accept only %s, %n$s and %%.
            return String.format(pattern, shown);
        } catch (final java.util.IllegalFormatException e) {
            return pattern;
        }
    }

    @Override
    public String toString() {
        return getString();
    }
}

// Stand-in for the game's Button: a labelled widget that runs an action when pressed.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class Button extends AbstractWidget {

    private final OnPress onPress;

    protected Button(final int width, final Component message, final OnPress onPress) {
        super(0, 0, width, 20, message);
        this.onPress = onPress;
    }

    public static Builder builder(final Component message, final OnPress onPress) {
        return new Builder(message, onPress);
    }

    @Override
    public void onClick(final MouseButtonEvent event, final boolean doubleClick) {
        this.onPress.onPress(this);
    }

    @Override
    public void describe(final Consumer<String> out) {
        out.accept("button " + getMessage().getString());
    }

    public interface OnPress {
        void onPress(Button button);
    }

    /**
     * Only the width can be set here, while the game's builder can also set the position, the
     * height and a tooltip.
     */
    public static final class Builder {

        private final Component message;
        private final OnPress onPress;
        private int width = 150;

        Builder(final Component message, final OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder width(final int width) {
            this.width = width;
            return this;
        }

        public Button build() {
            return new Button(this.width, this.message, this.onPress);
        }
    }
}

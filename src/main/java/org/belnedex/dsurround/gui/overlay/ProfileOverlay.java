package org.belnedex.dsurround.gui.overlay;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.FormattedCharSequence;

import org.jetbrains.annotations.Nullable;
import org.belnedex.dsurround.lib.GameUtils;
import org.belnedex.dsurround.profiling.Profiler;

/**
 * The profiling capture indicator, centred at the top of the screen.
 * <p>
 * {@link Profiler.State#RECORDING} shows in red, {@link Profiler.State#WAITING} in amber, so the
 * two states can't be mistaken for one another at a glance. Counts down in whole seconds; the
 * text is only rebuilt when the second or the state changes.
 */
public class ProfileOverlay extends AbstractOverlay {
    /**
     * Colours are ARGB with full alpha; a zero alpha byte would make the text invisible.
     */
    private static final int WAITING_COLOR = 0xFFFFC040;
    private static final int RECORDING_COLOR = 0xFFFF5050;
    private static final int TOP = 2;

    /**
     * Starting at IDLE with no seconds, so the first non-idle frame always builds the text.
     */
    private Profiler.State shownState = Profiler.State.IDLE;
    private long shownSeconds = -1;
    @Nullable
    private FormattedCharSequence shown;
    private int shownWidth;

    @Override
    public void render(final GuiGraphicsExtractor context, final float partialTick) {
        final Profiler.State state = Profiler.state();
        if (state == Profiler.State.IDLE)
            return;

        final var seconds = Profiler.secondsLeft();
        final var font = GameUtils.getTextRenderer();

        // Rebuilding only on a change keeps translation, formatting and width measurement out of
        // most frames.
        if (this.shown == null || state != this.shownState || seconds != this.shownSeconds) {
            // Minutes and zero-padded seconds. Example: 75 gives "1:15", and 65 gives "1:05".
            final var clock = seconds / 60 + ":" + (seconds % 60 < 10 ? "0" : "") + (seconds % 60);
            final MutableComponent text = state == Profiler.State.WAITING
                    ? Component.translatable("dsurround.profile.overlay.waiting", clock)
                    : Component.translatable("dsurround.profile.overlay.recording", clock);
            // Cached as a FormattedCharSequence along with its width.
            this.shown = text.getVisualOrderText();
            this.shownWidth = font.width(this.shown);
            this.shownState = state;
            this.shownSeconds = seconds;
        }

        final int color = state == Profiler.State.WAITING ? WAITING_COLOR : RECORDING_COLOR;
        // The cached width centres the text. Integer division can put it half a pixel left of true
        // centre.
        context.text(font, this.shown, (context.guiWidth() - this.shownWidth) / 2, TOP, color);
    }
}

// Stand-in for the game's GuiGraphicsExtractor: what the HUD draws in a frame, recorded as [hud] lines of the frame log
// (positions in GUI pixels after the pose) rather than pixels. The host prints screens as text instead of drawing them.
package net.minecraft.client.gui;

import java.util.Locale;

import com.mojang.renderpearl.api.commands.FrameLog;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3x2fStack;
import org.joml.Quaternionf;
import org.joml.Vector2f;
import org.joml.Vector3f;

public class GuiGraphicsExtractor {
    private final int guiWidth;
    private final int guiHeight;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    // The scissor rectangle in GUI pixels, min x, min y, max x, max y; null when off.
    private int @Nullable [] scissor;

    /// The GUI of a window: the largest scale that still leaves 320 x 240 GUI pixels.
    public GuiGraphicsExtractor(final int windowWidth, final int windowHeight) {
        int scale = 1;
        while (windowWidth / (scale + 1) >= 320 && windowHeight / (scale + 1) >= 240)
            scale++;
        this.guiWidth = windowWidth / scale;
        this.guiHeight = windowHeight / scale;
    }

    public int guiWidth() {
        return this.guiWidth;
    }

    public int guiHeight() {
        return this.guiHeight;
    }

    public Matrix3x2fStack pose() {
        return this.pose;
    }

    public void text(final Font font, final String text, final int x, final int y, final int color) {
        text(font, text, x, y, color, true);
    }

    /**
     * The font, colour and shadow are ignored here; only the text and its position after the pose
     * reach the log.
     */
    public void text(final Font font, final String text, final int x, final int y, final int color, final boolean shadow) {
        final var at = at(x, y);
        FrameLog.hud("text \"%s\" at %d,%d".formatted(text, Math.round(at.x), Math.round(at.y)));
    }

    public void text(final Font font, final Component text, final int x, final int y, final int color) {
        text(font, text.getString(), x, y, color, true);
    }

    public void text(final Font font, final Component text, final int x, final int y, final int color, final boolean shadow) {
        text(font, text.getString(), x, y, color, shadow);
    }

    public void text(final Font font, final FormattedCharSequence text, final int x, final int y, final int color) {
        text(font, text, x, y, color, true);
    }

    public void text(final Font font, final FormattedCharSequence text, final int x, final int y, final int color, final boolean shadow) {
        text(font, text.text().getString(), x, y, color, shadow);
    }

    /**
     * This stub does nothing here, whereas the game draws the tooltip at that point on the next
     * frame.
     */
    public void setTooltipForNextFrame(final Component text, final int x, final int y) {
    }

    public void fill(final int x0, final int y0, final int x1, final int y1, final int color) {
        fillGradient(x0, y0, x1, y1, color, color);
    }

    public void fillGradient(final int x0, final int y0, final int x1, final int y1, final int colorTop, final int colorBottom) {
        FrameLog.hud("fill " + rect(x0, y0, x1, y1) + String.format(Locale.ROOT, " #%08X", colorTop)
                + (colorTop == colorBottom ? "" : String.format(Locale.ROOT, " to #%08X", colorBottom)));
    }

    public void blitSprite(final RenderPipeline pipeline, final Identifier sprite, final int x, final int y, final int width, final int height) {
        FrameLog.hud("sprite " + sprite + " " + rect(x, y, x + width, y + height));
    }

    /**
     * The game keeps a stack of scissors and cuts each new one to the one before it; this stub
     * keeps a single rectangle, which a new call replaces and disableScissor clears, and text is
     * not cut to it.
     */
    public void enableScissor(final int x0, final int y0, final int x1, final int y1) {
        final var min = at(x0, y0);
        final var max = at(x1, y1);
        this.scissor = new int[]{Math.round(min.x), Math.round(min.y), Math.round(max.x), Math.round(max.y)};
    }

    public void disableScissor() {
        this.scissor = null;
    }

    /// An entity drawn in a window of the screen, in GUI pixels.
    public void entity(final EntityRenderState state, final float scale, final Vector3f translation, final Quaternionf rotation,
                       @Nullable final Quaternionf cameraAngle, final int x0, final int y0, final int x1, final int y1) {
        FrameLog.hud("entity " + BuiltInRegistries.ENTITY_TYPE.getKey(state.entityType) + " " + rect(x0, y0, x1, y1));
    }

    private Vector2f at(final float x, final float y) {
        return this.pose.transformPosition(new Vector2f(x, y));
    }

    /// A rectangle after the pose, cut to the scissor: "at X,Y WxH".
    private String rect(final int x0, final int y0, final int x1, final int y1) {
        final var min = at(x0, y0);
        final var max = at(x1, y1);
        int left = Math.round(Math.min(min.x, max.x));
        int top = Math.round(Math.min(min.y, max.y));
        int right = Math.round(Math.max(min.x, max.x));
        int bottom = Math.round(Math.max(min.y, max.y));
        if (this.scissor != null) {
            left = Math.max(left, this.scissor[0]);
            top = Math.max(top, this.scissor[1]);
            right = Math.min(right, this.scissor[2]);
            bottom = Math.min(bottom, this.scissor[3]);
        }
        return "at %d,%d %dx%d".formatted(left, top, Math.max(0, right - left), Math.max(0, bottom - top));
    }
}

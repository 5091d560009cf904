package org.belnedex.dsurround.gui.overlay;

import java.util.function.Predicate;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.belnedex.dsurround.config.MarginPosition;

/**
 * Shared geometry for compass/clock placement. Both widgets must agree where the other sits, or
 * they'd overlap.
 */
public final class MarginLayout {

    /**
     * Gap from the screen edge.
     */
    static final float EDGE_GAP = 6;

    /** Gap between the two widgets when both are shown. */
    static final float ITEM_GAP = 6;

    /**
     * Clearance above the hotbar for side-by-side widgets anchored to the bottom.
     */
    static final float HOT_BAR_CLEARANCE = 60;

    /**
     * Sizes are pushed in by the widgets. A width of 0 counts as "not shown", both for the item
     * gap and for whether a margin has any reach.
     */
    private float compassWidth;
    private float compassHeight;
    private float watchWidth;
    private float watchHeight;

    void setCompass(float width, float height) {
        compassWidth = width;
        compassHeight = height;
    }

    void setWatch(float width, float height) {
        watchWidth = width;
        watchHeight = height;
    }

    /**
     * The bottom-right margin's rendered height: the edge gap plus the stacked widgets, or 0 when
     * neither is shown.
     */
    public float bottomRightReach(final MarginPosition position) {
        // Only the bottom-right anchor reports a reach, so callers can pass the configured
        // position without checking it first.
        if (position != MarginPosition.BOTTOM_RIGHT) {
            return 0f;
        }
        return stackedReach(compassWidth, compassHeight, watchWidth, watchHeight);
    }

    /**
     * The top-left margin's rendered height, counted from the screen edge (the mirror of
     * {@link #bottomRightReach}): a stack's full thickness, or either widget alone when only one is
     * shown. Lets other overlays place themselves beneath any stack on that side rather than
     * overlapping whichever of the compass or the clock is drawn there.
     */
    float topLeftReach(final MarginPosition position) {
        if (position != MarginPosition.TOP_LEFT) {
            return 0f;
        }
        return stackedReach(compassWidth, compassHeight, watchWidth, watchHeight);
    }

    /**
     * Presence is judged by width alone; heights are summed as given. Example: compass height 20
     * and clock height 16 with both widths above 0 give 6 + 20 + 6 + 16 = 48.
     */
    private static float stackedReach(final float compassWidth, final float compassHeight, final float watchWidth, final float watchHeight) {
        if (compassWidth <= 0 && watchWidth <= 0) {
            return 0f;
        }
        // The item gap is only added between two shown widgets, so a single widget sits flush at
        // the edge gap.
        final float gap = compassWidth > 0 && watchWidth > 0 ? ITEM_GAP : 0f;
        return EDGE_GAP + compassHeight + gap + watchHeight;
    }

    Placement place(final MarginPosition position, final float guiWidth, final float guiHeight) {
        return place(position, guiWidth, guiHeight, compassWidth, compassHeight, watchWidth, watchHeight);
    }

    /**
     * Where each widget's center lands, in the same coordinate space as the sizes passed in. Pure
     * arithmetic so the placement can be reasoned about without a window.
     *
     * @param position     - which corner the stack is anchored to
     * @param guiWidth     - screen width in GUI pixels
     * @param guiHeight    - screen height in GUI pixels
     * @param compassWidth - compass width
     * @param compassHeight - compass height
     * @param watchWidth   - clock width
     * @param watchHeight  - clock height
     */
    static Placement place(final MarginPosition position, final float guiWidth, final float guiHeight,
                           final float compassWidth, final float compassHeight,
                           final float watchWidth, final float watchHeight) {
        // Same presence rule as stackedReach: one zero width drops the gap, so the hidden widget
        // takes no space.
        final float gap = compassWidth > 0 && watchWidth > 0 ? ITEM_GAP : 0f;
        final boolean sideBySide = position.sideBySide();
        // side by side: total width = both, total height = the taller of the two
        // stacked    : total width = the wider of the two, total height = both
        final float width = sideBySide ? compassWidth + gap + watchWidth : Math.max(compassWidth, watchWidth);
        // Example: compass 20x20 and clock 16x16, stacked, give width 20 and height 20 + 6 + 16 =
        // 42. Side by side, they give width 42 and height 20.
        final float height = sideBySide ? Math.max(compassHeight, watchHeight) : compassHeight + gap + watchHeight;

        // Anchor value -1 hugs the left edge and 1 the right; anything else centres the block.
        final float left = switch (position.horizontal()) {
            case -1     -> EDGE_GAP;
            case 1      -> guiWidth - EDGE_GAP - width;
            default     -> (guiWidth - width) / 2f;
        };
        final float top = switch (position.vertical()) {
            case -1     -> EDGE_GAP;
            // Bottom-anchored side-by-side widgets sit above the hotbar clearance instead of the
            // edge gap. Example: GUI height 240 and block height 20 put the top at 240 - 60 - 20 =
            // 160.
            case 1      -> guiHeight - (sideBySide ? HOT_BAR_CLEARANCE : EDGE_GAP) - height;
            default     -> (guiHeight - height) / 2f;
        };

        // Side by side, both centres share one row, taken from the taller widget's height, so a
        // shorter widget is centred vertically against the taller one.
        if (sideBySide) {
            final float centerY = top + height / 2f;
            return new Placement(
                    left + compassWidth / 2f, centerY,
                    left + compassWidth + gap + watchWidth / 2f, centerY);
        }

        // Stacked, the compass is always on top. Example with top 6 and heights 20 and 16: compass
        // centre y = 16, clock centre y = 6 + 20 + 6 + 8 = 40.
        final float compassY = top + compassHeight / 2f;
        final float watchY = top + compassHeight + gap + watchHeight / 2f;
        return new Placement(
                alignInColumn(position, left, width, compassWidth), compassY,
                alignInColumn(position, left, width, watchWidth), watchY);
    }

    /**
     * Narrower widgets hug the anchored side of the column. Example with left 6 and column width
     * 20: a 16-wide clock centres at x 14 when left-anchored and at x 18 when right-anchored.
     */
    private static float alignInColumn(final MarginPosition position, final float left, final float width, final float itemWidth) {
        return switch (position.horizontal()) {
            case -1 -> left + itemWidth / 2f;
            case 1  -> left + width - itemWidth / 2f;
            default -> left + width / 2f;
        };
    }

    /**
     * True when the player is carrying anything {@code matches}, in a hotbar slot or the off hand —
     * the widgets only have a reason to show for gear the player actually brought.
     */
    static boolean carries(final Player player, final Predicate<ItemStack> matches) {
        final Inventory inventory = player.getInventory();
        // Only the hotbar slots (0 up to the selection size) are checked, not the main inventory;
        // the off hand is tested last.
        for (int i = 0; i < Inventory.getSelectionSize(); i++)
            if (matches.test(inventory.getItem(i)))
                return true;

        return matches.test(player.getOffhandItem());
    }

    /** The center of each widget, in the layout's own coordinate space. */
    record Placement(float compassX, float compassY, float watchX, float watchY) {
    }
}

/*
 * Shows a credits viewer with one page per credits Markdown document, its text in a scrollable
 * panel and, when there are several pages, a selectable list of page names to its left. open
 * gathers this mod's own credits file from its jar and any found in the loaded resource packs,
 * then installs the screen. init builds the widgets, repositionElements sizes and places them, and
 * picking a list row calls show, which parses a page's Markdown at most once and puts it on the
 * panel. The shown page survives the rebuild that a resize triggers, and right-clicking styled
 * text runs its click event.
 */
package org.belnedex.dsurround.gui.credits;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.components.WidgetSprites;
import net.minecraft.client.gui.layouts.HeaderAndFooterLayout;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;

import org.jetbrains.annotations.NotNull;
import org.jspecify.annotations.Nullable;
import org.belnedex.dsurround.gui.TextPanel;
import org.belnedex.dsurround.lib.GameUtils;
import org.belnedex.dsurround.lib.gui.ColorPalette;
import org.belnedex.dsurround.lib.markdown.MarkdownParser;
import org.belnedex.dsurround.lib.markdown.Options;
import org.belnedex.dsurround.lib.platform.ModInformation;
import org.belnedex.dsurround.lib.resources.FileResourceUtil;

/**
 * The credits explorer: one selectable page per {@code credits.md} found, with the Markdown rendered
 * into a {@link TextPanel}.
 */
@SuppressWarnings("NullAway")
public class CreditsScreen extends Screen {

    /** Page margin: every edge of the layout is this far from the frame. */
    private static final int MARGIN_X = 20;
    /**
     * Used above and below the content area, so it is taken off the content height twice.
     */
    private static final int MARGIN_Y = 4;

    /** Space between the page list and the text panel. */
    private static final int GAP = 6;

    /** Height of a row in the page list. */
    private static final int ROW_HEIGHT = 14;

    /** Narrowest the page list may be, and the padding added to the widest name. */
    private static final int MIN_LIST_WIDTH = 80;
    private static final int LIST_PADDING = 16;

    /**
     * get picks the highlighted sprite when the list is active and focused.
     */
    private static final WidgetSprites BACKGROUND_SPRITES = new WidgetSprites(
            Identifier.withDefaultNamespace("widget/text_field"),
            Identifier.withDefaultNamespace("widget/text_field_highlighted"));

    private static final Style TITLE_STYLE = Style.EMPTY.withColor(ColorPalette.GOLD);

    /** Opens the viewer, building the page list from every mod that shipped a {@code credits.md}. */
    public static void open(Screen parent) {
        // Falls back to the mod id when no display name is known.
        var ownName = ModInformation.getModDisplayName("dsurround").orElse("dsurround");
        // Empty when the jar has no credits file; otherwise it becomes an entry under the mod's
        // display name.
        var own = FileResourceUtil.readResourceFromJar("assets/dsurround/credits.md")
                .map(markdown -> new CreditsFinder.CreditsEntry(Component.literal(ownName), markdown));

        var packs = GameUtils.getResourceManager().listPacks().toList();
        // The display-name lookup is passed along so that each pack's entry can be named.
        var entries = CreditsFinder.find(own, packs, ModInformation::getModDisplayName);

        var title = Component.translatable("dsurround.text.config.credits.title")
                .withStyle(TITLE_STYLE);

        GameUtils.setScreen(new CreditsScreen(
                parent,
                title,
                entries,
                Component.translatable("dsurround.text.config.resourcenotfound")));
    }

    private final Screen parent;
    private final List<CreditsFinder.CreditsEntry> entries;
    /** Parsed lazily, the first time a page is shown. */
    private final Map<CreditsFinder.CreditsEntry, Component> documents = new HashMap<>();
    private final HeaderAndFooterLayout layout = new HeaderAndFooterLayout(this);

    /** The page on display, and the panel that was showing it - so the body is not set again needlessly. */
    private CreditsFinder.@Nullable CreditsEntry shown;
    private @Nullable TextPanel shownOn;

    /** {@code null} when there is one page. */
    private @Nullable EntryList list;
    private TextPanel textPanel;

    public CreditsScreen(
            Screen parent,
            Component title,
            List<CreditsFinder.CreditsEntry> entries,
            Component emptyText) {
        super(title);
        this.parent = parent;
        // With nothing found there is a single placeholder page, titled like the screen, whose
        // Markdown is the not-found text. Because of this, entries is never empty, so getFirst in
        // init cannot fail.
        this.entries = entries.isEmpty()
                ? List.of(new CreditsFinder.CreditsEntry(title, emptyText.getString()))
                : List.copyOf(entries);
    }

    @Override
    protected void init() {
        this.layout.addTitleHeader(this.title, this.font);
        this.layout.addToFooter(Button.builder(CommonComponents.GUI_DONE, button -> onClose())
                .width(200)
                .build());

        this.layout.visitWidgets(this::addRenderableWidget);

        // Fields outlive init, so after a resize this is the page that was already showing; on
        // first open it is the first page.
        var showing = this.shown != null ? this.shown : this.entries.getFirst();

        // A new panel is made on every init, so shownOn no longer matches it and show will set the
        // body again.
        this.textPanel = addRenderableWidget(new TextPanel(this.font, Component.empty()));

        if (this.entries.size() > 1) {
            // The list must be created after the text panel, because select goes through
            // setSelected to show, which writes to the panel. The later show call then returns
            // early.
            this.list = addRenderableWidget(new EntryList(this.minecraft));
            this.list.select(showing);
        } else {
            this.list = null;
        }

        repositionElements();

        // A resize rebuilds the screen: show the page that was showing before.
        show(showing);

        setInitialFocus(this.textPanel);
    }

    @Override
    protected void repositionElements() {
        this.layout.arrangeElements();

        // For example, with a header 33 high and a content height of 200, the panel starts at y 37
        // and is 192 high.
        var top = this.layout.getHeaderHeight() + MARGIN_Y;
        var height = this.layout.getContentHeight() - 2 * MARGIN_Y;

        var x = MARGIN_X;

        if (this.list != null) {
            var listWidth = listWidth();
            this.list.updateSizeAndPosition(listWidth, height, MARGIN_X, top);

            // The list's scrollbar sits outside its box, so its width is skipped as well as the
            // gap.
            x += listWidth + this.list.scrollbarWidth() + GAP;
        }

        // For example, on a screen 400 wide with no list, the width is 400 - 20 - 20 = 360 before
        // the scrollbar is taken off.
        var width = this.width - x - MARGIN_X;
        // Leave room for the text panel's scrollbar.
        width -= this.textPanel.scrollbarWidth();

        this.textPanel.resize(width, height);
        this.textPanel.setPosition(x, top);
    }

    /**
     * Wide enough for the widest name plus padding, at least the minimum width and at most a third of
     * the screen.
     */
    private int listWidth() {
        var widest = 0;
        for (var entry : this.entries) {
            widest = Math.max(widest, this.font.width(entry.name()));
        }
        // Example: a widest name of 50 gives 66, raised to 80; a name 200 wide on a 480 screen
        // gives 216, capped at 160. The inner max keeps the upper bound at 80 or more on narrow
        // screens, where Math.clamp would otherwise throw because its minimum exceeds its maximum.
        return Math.clamp(widest + LIST_PADDING, MIN_LIST_WIDTH, Math.max(MIN_LIST_WIDTH, this.width / 3));
    }

    /** Puts a page on the panel, unless that panel already shows it. */
    private void show(CreditsFinder.CreditsEntry entry) {
        // Both checks compare by reference. The same page on a newly built panel still gets its
        // body set.
        if (entry == this.shown && this.shownOn == this.textPanel) {
            return;
        }

        this.shown = entry;
        this.shownOn = this.textPanel;

        // The cache lasts as long as this screen, including across resizes, so each page is parsed
        // at most once.
        var document = this.documents.computeIfAbsent(
                entry,
                CreditsScreen::parse);

        this.textPanel.setBody(document);
    }

    private static Component parse(CreditsFinder.CreditsEntry entry) {
        // When the parser yields nothing, the page is blank.
        return MarkdownParser.markdownToComponent(entry.markdown(), Options.UNIFORM).orElse(Component.empty());
    }

    @Override
    public void onClose() {
        GameUtils.setScreen(this.parent);
    }

    @Override
    public boolean mouseClicked(@NotNull MouseButtonEvent event, boolean doubleClick) {
        // Only right-clicks are checked against the panel's text; any other click, or a
        // right-click on text with no click event, goes to the normal widget handling.
        if (event.button() == InputConstants.MOUSE_BUTTON_RIGHT) {
            var style = this.textPanel.getStyleAt(event.x(), event.y());
            if (style != null && style.getClickEvent() != null) {
                defaultHandleClickEvent(style.getClickEvent(), this.minecraft, this);
                return true;
            }
        }

        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Widgets under the mouse, such as the list, get the scroll first; the text panel is tried
        // only if none of them takes it.
        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount)
                || this.textPanel.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    /** The page list, drawn in a text-field box of its own. */
    private final class EntryList extends ObjectSelectionList<EntryList.Row> {

        EntryList(Minecraft minecraft) {
            // Starts at zero size; repositionElements sets the real bounds.
            super(minecraft, 0, 0, 0, ROW_HEIGHT);
            for (var entry : entries) {
                addEntry(new Row(entry));
            }
        }

        /**
         * Matches by reference. If no row holds the entry, nothing is selected and the page does
         * not change.
         */
        void select(CreditsFinder.CreditsEntry entry) {
            for (var row : children()) {
                if (row.entry == entry) {
                    setSelected(row);
                    return;
                }
            }
        }

        @Override
        public void setSelected(@Nullable Row row) {
            super.setSelected(row);
            if (row != null) {
                show(row.entry);
            }
        }

        @Override
        public int getRowWidth() {
            // The row is inset by 2 pixels on each side so it stays inside the box border.
            return getWidth() - 4;
        }

        @Override
        public int getRowLeft() {
            return getX() + 2;
        }

        @Override
        protected int scrollBarX() {
            // The scrollbar is placed just outside the box's right edge.
            return getRight();
        }

        @Override
        public boolean isMouseOver(double mouseX, double mouseY) {
            // Widened by the scrollbar width so the scrollbar, which lies outside the box, still
            // counts as part of the list.
            return mouseX >= getX() && mouseX < getRight() + scrollbarWidth() && mouseY >= getY() && mouseY < getBottom();
        }

        @Override
        protected void extractListBackground(@NotNull GuiGraphicsExtractor graphics) {
            graphics.blitSprite(RenderPipelines.GUI_TEXTURED, BACKGROUND_SPRITES.get(this.active, isFocused()),
                    getX(), getY(), getWidth(), getHeight());
        }

        @Override
        protected void enableScissor(@NotNull GuiGraphicsExtractor graphics) {
            // Clips 1 pixel inside the box so rows never draw over its border.
            graphics.enableScissor(getX() + 1, getY() + 1, getRight() - 1, getBottom() - 1);
        }

        @Override
        protected void extractListSeparators(@NotNull GuiGraphicsExtractor graphics) {
            // No separators are drawn.
        }

        final class Row extends ObjectSelectionList.Entry<Row> {
            private final CreditsFinder.CreditsEntry entry;

            Row(CreditsFinder.CreditsEntry entry) {
                this.entry = entry;
            }

            @Override
            public void extractContent(@NotNull GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered,
                    float delta) {
                var font = CreditsScreen.this.font;
                // The 4 pixels cover the 2-pixel text indent on the left plus matching room on the
                // right.
                var room = getContentWidth() - 4;

                // A name too wide for the row is cut with an ellipsis and shown whole in a tooltip.
                var cut = font.width(this.entry.name()) > room;

                FormattedCharSequence line;
                if (cut) {
                    var ellipsis = CommonComponents.ELLIPSIS;
                    // The name is cut to the room left after the ellipsis. For example, with room
                    // 70 and an ellipsis 9 wide, it is cut to 61 pixels.
                    var shortened = font.substrByWidth(this.entry.name(), room - font.width(ellipsis));
                    // The parts are joined first and then put in visual order, so right-to-left
                    // text is laid out correctly.
                    line = Language.getInstance().getVisualOrder(FormattedText.composite(shortened, ellipsis));
                } else {
                    line = this.entry.name().getVisualOrderText();
                }

                // Draws the name vertically centered, in opaque white (-1 is 0xFFFFFFFF) with a
                // shadow.
                graphics.text(font, line, getContentX() + 2, getContentYMiddle() - font.lineHeight / 2, -1, true);

                if (cut && hovered) {
                    graphics.setTooltipForNextFrame(this.entry.name(), mouseX, mouseY);
                }
            }

            @Override
            public boolean mouseClicked(@NotNull MouseButtonEvent event, boolean doubleClick) {
                // Selecting the row switches the page; the superclass then does its usual click
                // handling.
                EntryList.this.setSelected(this);
                return super.mouseClicked(event, doubleClick);
            }

            @Override
            public @NotNull Component getNarration() {
                // Reads the page's name through the standard "select" narration text.
                return Component.translatable("narrator.select", this.entry.name());
            }
        }
    }
}

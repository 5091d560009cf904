// Stand-in for the game's Style: colour, bold, italic, underline, strikethrough, click and hover events of a piece of
// text.
package net.minecraft.network.chat;

import java.util.Objects;

import net.minecraft.ChatFormatting;

import org.jetbrains.annotations.Nullable;

public final class Style {

    public static final Style EMPTY = new Style(null, null, null, null, null, null, null);

    private final @Nullable TextColor color;
    private final @Nullable Boolean bold;
    private final @Nullable Boolean italic;
    private final @Nullable Boolean underlined;
    private final @Nullable Boolean strikethrough;
    private final @Nullable ClickEvent clickEvent;
    private final @Nullable HoverEvent hoverEvent;

    private Style(final @Nullable TextColor color, final @Nullable Boolean bold, final @Nullable Boolean italic, final @Nullable Boolean underlined,
            final @Nullable Boolean strikethrough, final @Nullable ClickEvent clickEvent, final @Nullable HoverEvent hoverEvent) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.strikethrough = strikethrough;
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
    }

    public @Nullable TextColor getColor() {
        return this.color;
    }

    public boolean isBold() {
        return Boolean.TRUE.equals(this.bold);
    }

    public boolean isItalic() {
        return Boolean.TRUE.equals(this.italic);
    }

    public boolean isUnderlined() {
        return Boolean.TRUE.equals(this.underlined);
    }

    public boolean isStrikethrough() {
        return Boolean.TRUE.equals(this.strikethrough);
    }

    public @Nullable ClickEvent getClickEvent() {
        return this.clickEvent;
    }

    public Style withColor(final @Nullable TextColor color) {
        return new Style(color, this.bold, this.italic, this.underlined, this.strikethrough, this.clickEvent, this.hoverEvent);
    }

    public Style withColor(final ChatFormatting color) {
        // A null format throws here, unlike the game, whose Style takes a null format as no
        // colour.
        return withColor(TextColor.fromRgb(color.getColor()));
    }

    public Style withHoverEvent(final @Nullable HoverEvent hoverEvent) {
        return new Style(this.color, this.bold, this.italic, this.underlined, this.strikethrough, this.clickEvent, hoverEvent);
    }

    public Style withBold(final @Nullable Boolean bold) {
        return new Style(this.color, bold, this.italic, this.underlined, this.strikethrough, this.clickEvent, this.hoverEvent);
    }

    public Style withItalic(final @Nullable Boolean italic) {
        return new Style(this.color, this.bold, italic, this.underlined, this.strikethrough, this.clickEvent, this.hoverEvent);
    }

    public Style withUnderlined(final @Nullable Boolean underlined) {
        return new Style(this.color, this.bold, this.italic, underlined, this.strikethrough, this.clickEvent, this.hoverEvent);
    }

    public Style withStrikethrough(final @Nullable Boolean strikethrough) {
        return new Style(this.color, this.bold, this.italic, this.underlined, strikethrough, this.clickEvent, this.hoverEvent);
    }

    public Style withClickEvent(final @Nullable ClickEvent clickEvent) {
        return new Style(this.color, this.bold, this.italic, this.underlined, this.strikethrough, clickEvent, this.hoverEvent);
    }

    /// This style over a parent: what this one leaves unset comes from the parent.
    public Style applyTo(final Style parent) {
        return new Style(this.color != null ? this.color : parent.color, this.bold != null ? this.bold : parent.bold,
                this.italic != null ? this.italic : parent.italic, this.underlined != null ? this.underlined : parent.underlined,
                this.strikethrough != null ? this.strikethrough : parent.strikethrough, this.clickEvent != null ? this.clickEvent : parent.clickEvent,
                this.hoverEvent != null ? this.hoverEvent : parent.hoverEvent);
    }

    @Override
    public boolean equals(final Object other) {
        return other instanceof final Style style && Objects.equals(this.color, style.color) && Objects.equals(this.bold, style.bold)
                && Objects.equals(this.italic, style.italic) && Objects.equals(this.underlined, style.underlined)
                && Objects.equals(this.strikethrough, style.strikethrough) && Objects.equals(this.clickEvent, style.clickEvent)
                && Objects.equals(this.hoverEvent, style.hoverEvent);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.color, this.bold, this.italic, this.underlined, this.strikethrough, this.clickEvent, this.hoverEvent);
    }
}

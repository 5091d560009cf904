/*
 * Holds the display title, subtitle, credits and optional volume category for one sound event,
 * built either empty or from a parsed SoundMetadataConfig. The config constructor turns keys into
 * translatable components, strips formatting codes from credit text and resolves the category name
 * once. Getters then return these fixed values, and hasTitle and hasSubTitle test whether the
 * rendered text is non-blank.
 */
package org.belnedex.dsurround.sound;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;
import org.belnedex.dsurround.config.data.SoundMetadataConfig;

/**
 * Metadata for a sound event.
 */
public final class SoundMetadata {

    public record Credit(Component name, Component author, Optional<Component> webSite, Component license) {
    }

    private final Component title;
    private final Component subTitle;
    private final List<Credit> credits;
    @Nullable
    private final VolumeCategory volumeCategory;
    /**
     * True only from the no-argument constructor, so callers can tell missing metadata from a
     * config entry whose fields happen to be empty.
     */
    private final boolean isDefault;

    /**
     * Default constructor if there is no metadata
     */
    public SoundMetadata() {
        this.title = Component.empty();
        this.subTitle = Component.empty();
        this.credits = ImmutableList.of();
        this.volumeCategory = null;
        this.isDefault = true;
    }

    public SoundMetadata(final SoundMetadataConfig cfg) {
        Objects.requireNonNull(cfg);
        this.isDefault = false;

        // A missing title or subtitle key becomes an empty component, which hasTitle and
        // hasSubTitle then report as absent.
        this.title = cfg.title().map(Component::translatable).orElse(Component.empty());
        this.subTitle = cfg.subtitle().map(Component::translatable).orElse(Component.empty());

        // A null credits list and an empty one both end as an empty immutable list, so getCredits
        // never returns null.
        if (cfg.credits() != null && !cfg.credits().isEmpty()) {
            final ArrayList<Credit> temp = new ArrayList<>(cfg.credits().size());
            for (final SoundMetadataConfig.CreditEntry entry : cfg.credits()) {
                // Formatting codes are stripped so credits render as plain text; nullToEmpty keeps
                // a null field from becoming a null component.
                final Component name = Component.nullToEmpty(ChatFormatting.stripFormatting(entry.name()));
                final Component author = Component.nullToEmpty(ChatFormatting.stripFormatting(entry.author()));
                final Optional<Component> webSite = entry.website().map(s -> Component.nullToEmpty(ChatFormatting.stripFormatting(s)));
                final Component license = Component.nullToEmpty(ChatFormatting.stripFormatting(entry.license()));
                temp.add(new Credit(name, author, webSite, license));
            }
            this.credits = ImmutableList.copyOf(temp);
        } else {
            this.credits = ImmutableList.of();
        }

        // An absent category name leaves the field null, meaning the sound belongs to no volume
        // group here.
        this.volumeCategory = cfg.volumeCategory().map(VolumeCategory::byName).orElse(null);
    }

    public boolean isDefault() {
        return this.isDefault;
    }

    public Component getTitle() {
        return this.title;
    }

    public Component getSubTitle() {
        return this.subTitle;
    }

    public boolean hasTitle() {
        // Tests the rendered string, so a title that renders as only whitespace also counts as no
        // title.
        return !this.title.getString().isBlank();
    }

    public boolean hasSubTitle() {
        return !this.subTitle.getString().isBlank();
    }

    public List<Credit> getCredits() {
        return this.credits;
    }

    @Nullable
    public VolumeCategory getVolumeCategory() {
        return this.volumeCategory;
    }
}

package org.belnedex.dsurround.eventing;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;

/// The diagnostics lines gathered from the mod's systems, by section.
public final class CollectDiagnosticsEvent {

    public enum Section {
        Systems,
        Sounds
    }

    private final Map<Section, List<Component>> sections = new EnumMap<>(Section.class);

    public void add(final Section section, final String text) {
        getSectionText(section).add(Component.literal(text));
    }

    /// The lines of a section, to add to.
    public List<Component> getSectionText(final Section section) {
        return this.sections.computeIfAbsent(section, key -> new ArrayList<>());
    }
}

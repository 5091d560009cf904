// Stand-in for what a graphics debugger shows: the draws of the last frame, pass by pass, notes on its state (fog,
// sky) and what the HUD drew, as the host prints them.
package com.mojang.renderpearl.api.commands;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public final class FrameLog {

    /// One draw: the pass it was in, the texture drawn into, the pipeline, the vertices and instances drawn.
    public record Draw(String pass, String target, String pipeline, int vertices, int instances) {
    }

    private static final List<Draw> CURRENT = new ArrayList<>();
    private static List<Draw> last = List.of();
    private static final List<String> CURRENT_HUD = new ArrayList<>();
    private static List<String> lastHud = List.of();
    private static final List<String> CURRENT_NOTES = new ArrayList<>();
    private static List<String> lastNotes = List.of();

    private FrameLog() {
    }

    public static synchronized void beginFrame() {
        CURRENT.clear();
        CURRENT_HUD.clear();
        CURRENT_NOTES.clear();
    }

    public static synchronized void endFrame() {
        last = List.copyOf(CURRENT);
        lastHud = List.copyOf(CURRENT_HUD);
        lastNotes = List.copyOf(CURRENT_NOTES);
    }

    static synchronized void record(final Draw draw) {
        CURRENT.add(draw);
    }

    /// What the HUD drew, one line a text, fill, sprite or entity.
    public static synchronized void hud(final String line) {
        CURRENT_HUD.add(line);
    }

    /// A line on the frame's state, such as its fog, printed as it is after the draws.
    public static synchronized void note(final String line) {
        CURRENT_NOTES.add(line);
    }

    /// The HUD lines of the last finished frame.
    public static synchronized List<String> lastHud() {
        return lastHud;
    }

    /// The draws of the last finished frame.
    public static synchronized List<Draw> last() {
        return last;
    }

    /// The last frame: a line a pass and pipeline, in the order drawn, with its draws and vertices.
    public static String describe() {
        final var draws = last();
        final var lines = new LinkedHashMap<String, int[]>();
        for (final var draw : draws)
            lines.computeIfAbsent(draw.pass() + " -> " + draw.target() + ": " + draw.pipeline(), key -> new int[2])[0]++;
        for (final var draw : draws)
            lines.get(draw.pass() + " -> " + draw.target() + ": " + draw.pipeline())[1] += draw.vertices() * draw.instances();
        final var out = new StringBuilder("[frame] %d draws, %d vertices%n".formatted(draws.size(),
                draws.stream().mapToLong(draw -> (long) draw.vertices() * draw.instances()).sum()));
        lines.forEach((line, counts) -> out.append("[frame] %s, %d draw%s, %d vertices%n".formatted(line, counts[0], counts[0] == 1 ? "" : "s", counts[1])));
        lastNotes.forEach(line -> out.append(line).append(System.lineSeparator()));
        lastHud().forEach(line -> out.append("[hud] ").append(line).append(System.lineSeparator()));
        return out.toString();
    }
}

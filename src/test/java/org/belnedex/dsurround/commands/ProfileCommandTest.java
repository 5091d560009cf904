package org.belnedex.dsurround.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

import jdk.jfr.consumer.RecordingFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import org.belnedex.dsurround.GameRun;

/// `/dsprofile weather 2` in the played game: the scene is set up, settles, is recorded for two seconds while the
/// game ticks and draws, and the archive is written and reported.
class ProfileCommandTest {

    @Test
    void weatherProfileIsRecordedAndReported(@TempDir final Path gameDir) throws Exception {
        // Fireflies at a bush at night give particles to time.
        final var lines = new ArrayList<>(List.of("time 18000", "block 3 64 3 minecraft:firefly_bush", "tick 20", "frame", "/dsprofile weather 2"));
        // The first recording settles 6 s and warms up 10 s, then records 2 s; the ticks keep the real pace meanwhile.
        for (int i = 0; i < 440; i++)
            lines.addAll(List.of("tick 1", "frame"));
        lines.add("exit");

        final var out = GameRun.play(gameDir, List.of(), lines.toArray(String[]::new));

        assertTrue(out.contains("[CHAT] Profiling weather (a full thunderstorm): settling for 16 s, then recording for 2 s."), out);
        assertTrue(out.contains("[CHAT] Scene commands sent: /weather thunder, /gamerule advance_weather false"), out);
        final var done = Pattern.compile("\\[CHAT] Profile recorded: (weather-[0-9_-]+\\.zip) \\(\\d+ FPS\\)").matcher(out);
        assertTrue(done.find(), out);
        assertTrue(Pattern.compile("\\[CHAT] \\d+ FPS; costliest effect: \\S.*, \\d+% of the GPU's drawing time, \\d+% of the CPU's").matcher(out).find(), out);
        assertTrue(out.contains("[CHAT] [Copy the summary]"), out);

        // Only the archive is left in the profile folder: the recording and the summary inside.
        final var profiles = gameDir.resolve("dsurround/profiles");
        try (var files = Files.list(profiles)) {
            assertEquals(List.of(profiles.resolve(done.group(1))), files.toList());
        }
        final var recording = gameDir.resolve("recording.jfr");
        try (var zip = new ZipFile(profiles.resolve(done.group(1)).toFile())) {
            final var jfr = done.group(1).replace(".zip", ".jfr");
            final var summary = new String(zip.getInputStream(zip.getEntry("summary.txt")).readAllBytes(), StandardCharsets.UTF_8);
            // A second's frames are written once a second, not again at the end: the 2 s give one or two.
            assertTrue(Pattern.compile("^.+ profile: weather, [12] s\n").matcher(summary).find(), summary);
            assertTrue(summary.contains("\nFrames: ") && summary.contains("\nTicks: "), summary);
            Files.copy(zip.getInputStream(zip.getEntry(jfr)), recording);
        }
        final Set<String> types = new HashSet<>();
        try (var file = new RecordingFile(recording)) {
            while (file.hasMoreEvents())
                types.add(file.readEvent().getEventType().getName());
        }
        // The mod's own events, the frames and the particles' costs among them, and none the filter keeps out.
        assertTrue(types.containsAll(Set.of("dsurround.Environment", "dsurround.Feature", "dsurround.Mod", "dsurround.Frames",
                "dsurround.RenderTimer", "dsurround.Particles")), types.toString());
        assertTrue(types.stream().noneMatch(type -> type.equals("jdk.InitialSystemProperty") || type.equals("jdk.JVMInformation")), types.toString());
    }
}

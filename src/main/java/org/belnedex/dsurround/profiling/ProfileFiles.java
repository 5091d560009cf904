package org.belnedex.dsurround.profiling;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.jetbrains.annotations.Nullable;

/**
 * Names a recording and packs it with its summary into the archive handed to the player.
 */
final class ProfileFiles {

    /** The summary's name inside the archive. */
    static final String SUMMARY = "summary.txt";

    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss");

    private ProfileFiles() {
    }

    /** The recording's file name: the scene and when it began, for example {@code weather-2025-01-31_21-05-09.jfr}. */
    static String name(final ProfileScene scene, final LocalDateTime time) {
        return scene.commandName() + "-" + STAMP.format(time) + ".jfr";
    }

    /**
     * Packs the recording, and the summary when there is one, into a zip of the same name beside it; the bare
     * recording is removed once the archive is whole.
     *
     * @return the archive
     */
    static Path zip(final Path recording, @Nullable final String summary) throws IOException {
        final var name = recording.getFileName().toString();
        final var archive = recording.resolveSibling(name.substring(0, name.length() - ".jfr".length()) + ".zip");
        try (final var zip = new ZipOutputStream(Files.newOutputStream(archive))) {
            zip.putNextEntry(new ZipEntry(name));
            Files.copy(recording, zip);
            zip.closeEntry();
            if (summary != null) {
                zip.putNextEntry(new ZipEntry(SUMMARY));
                zip.write(summary.getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        Files.delete(recording);
        return archive;
    }
}

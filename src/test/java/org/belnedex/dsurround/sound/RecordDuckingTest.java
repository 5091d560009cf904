package org.belnedex.dsurround.sound;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import org.belnedex.dsurround.GameRun;

/// A jukebox playing next to the player pulls the music down to the squared ducking slider (50% by default), and
/// leaves the record itself alone.
class RecordDuckingTest {

    @Test
    void musicIsDuckedNearAPlayingJukebox(@TempDir final Path gameDir) throws Exception {
        final var out = GameRun.play(gameDir, List.of(), "music minecraft:music.game", "tick 5", "sounds", "jukebox 3 64 0",
                "tick 30", "sounds", "exit");

        assertTrue(out.contains("[playing] minecraft:music.game music 1.000 1.000"), out);
        assertTrue(out.contains("[playing] minecraft:music.game music 0.250 1.000"), out);
        assertTrue(out.contains("[playing] minecraft:music_disc.cat records 1.000 1.000"), out);
    }
}

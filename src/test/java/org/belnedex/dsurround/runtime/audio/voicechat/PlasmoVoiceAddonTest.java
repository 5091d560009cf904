package org.belnedex.dsurround.runtime.audio.voicechat;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import org.belnedex.dsurround.GameRun;

/// With Plasmo Voice installed the add-on is loaded into it, and a voice it plays is processed: its own sound
/// occlusion is switched off and the voice is counted in the diagnostics until it is over and its source is closed.
class PlasmoVoiceAddonTest {

    @Test
    void voiceIsProcessedUntilItsSourceCloses(@TempDir final Path gameDir) throws Exception {
        final var out = GameRun.play(gameDir, List.of("plasmovoice"), "block 0 65 3 minecraft:stone", "voice 0.5 65.5 6.5", "key F3",
                "tick 1", "frame", "tick 1", "frame", "exit");

        assertTrue(out.contains("[plasmovoice] Loaded add-on dsurround-voice"), out);
        assertTrue(out.contains("[dsurround] INFO Plasmo Voice addon handed over"), out);
        assertTrue(out.contains("[dsurround] INFO Enhanced sound processing for voice chat ready (aux sends: 4)"), out);
        assertTrue(out.contains("[voice] source 1 at 0.5 65.5 6.5, own sound occlusion off"), out);

        // The diagnostics are gathered in a tick before the voice is over; the next tick's find it gone.
        final int over = out.indexOf("[host] game time 2");
        assertTrue(out.substring(0, over).contains("[hud] text \"Plasmo Voice: 1 voices (sends: 4)\""), out);
        assertTrue(out.substring(over).contains("[hud] text \"Plasmo Voice: 0 voices (sends: 4)\""), out);
    }
}

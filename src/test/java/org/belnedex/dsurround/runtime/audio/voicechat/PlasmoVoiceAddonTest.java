package org.belnedex.dsurround.runtime.audio.voicechat;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import org.belnedex.dsurround.GameRun;
import org.belnedex.dsurround.eventing.CollectDiagnosticsEvent;
import org.belnedex.dsurround.eventing.ICollectDiagnostics;

/// With Plasmo Voice installed the add-on is loaded into it, and a voice it plays is processed: its own sound
/// occlusion is switched off and the voice is counted in the diagnostics.
class PlasmoVoiceAddonTest {

    @Test
    void voiceIsProcessed(@TempDir final Path gameDir) throws Exception {
        final var out = GameRun.play(gameDir, List.of("plasmovoice"), "block 0 65 3 minecraft:stone", "voice 0.5 65.5 6.5", "tick 20", "exit");

        assertTrue(out.contains("[plasmovoice] Loaded add-on dsurround-voice"), out);
        assertTrue(out.contains("[dsurround] INFO Plasmo Voice addon handed over"), out);
        assertTrue(out.contains("[dsurround] INFO Enhanced sound processing for voice chat ready (aux sends: 4)"), out);
        assertTrue(out.contains("[voice] source 1 at 0.5 65.5 6.5, own sound occlusion off"), out);

        final var event = new CollectDiagnosticsEvent();
        ICollectDiagnostics.EVENT.raise().onCollect(event);
        final var lines = event.getSectionText(CollectDiagnosticsEvent.Section.Systems).stream().map(line -> line.getString()).toList();
        assertTrue(lines.contains("Plasmo Voice: 1 voices (sends: 4)"), lines.toString());
    }
}

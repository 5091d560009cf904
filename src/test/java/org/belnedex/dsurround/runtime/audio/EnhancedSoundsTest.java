package org.belnedex.dsurround.runtime.audio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.openal.AL10;
import org.lwjgl.openal.EXTEfx;

import org.belnedex.dsurround.GameRun;
import org.belnedex.dsurround.runtime.audio.effects.Efx;

/// A record played behind a wall gets its effects on its OpenAL source: a direct filter muffled by the one block in
/// the way, and a send into the small room's reverb; music, played where the listener is, gets none. Read back
/// from OpenAL. A sound that carries a fixed filter keeps it.
class EnhancedSoundsTest {

    @Test
    void recordBehindAWallIsMuffledAndReverberates(@TempDir final Path gameDir) throws Exception {
        final var out = GameRun.play(gameDir, List.of(), "block 0 65 3 minecraft:stone", "music minecraft:music.game", "jukebox 0 65 6",
                "tick 20", "sounds", "voice 0 65 6", "exit");

        assertTrue(out.contains("[dsurround] INFO Enhanced sound processing ready (aux sends: 2)"), out);
        assertTrue(out.contains("[playing] minecraft:music_disc.cat records"), out);
        assertTrue(EnhancedSoundProcessor.isAvailable());
        // Without Plasmo Voice its add-on isn't loaded.
        assertFalse(out.contains("Plasmo Voice addon handed over"), out);
        assertTrue(out.contains("[host] Plasmo Voice is not installed"), out);

        final var record = EnhancedSoundProcessor.CONTEXTS.values().stream().findFirst().orElseThrow();
        assertEquals(1, EnhancedSoundProcessor.CONTEXTS.size(), "the music is not processed");
        assertEquals(EXTEfx.AL_FILTER_LOWPASS, EXTEfx.alGetFilteri(record.directFilter, EXTEfx.AL_FILTER_TYPE));
        assertEquals(SourceContext.OCCLUDED_GAIN, EXTEfx.alGetFilterf(record.directFilter, EXTEfx.AL_LOWPASS_GAIN), 1e-6);
        assertEquals(SourceContext.OCCLUDED_GAIN_HF, EXTEfx.alGetFilterf(record.directFilter, EXTEfx.AL_LOWPASS_GAINHF), 1e-6);
        assertTrue(EXTEfx.alGetFilterf(record.sendFilters[0], EXTEfx.AL_LOWPASS_GAIN) > 0);
        assertEquals(0, EXTEfx.alGetFilterf(record.sendFilters[1], EXTEfx.AL_LOWPASS_GAIN));
        assertEquals(AL10.AL_NO_ERROR, AL10.alGetError());

        // A fixed filter that cuts the lows makes the direct filter a band pass; disabling deletes the filters.
        final var context = new SourceContext(AL10.alGenSources(), Efx.create(1), new SourceContext.Emitter() {
            @Override
            public Vec3 position() {
                return Vec3.ZERO;
            }

            @Override
            public FixedFilter fixedFilter() {
                return FixedFilter.highPass(0.3F);
            }
        });
        context.exec();
        assertEquals(EXTEfx.AL_FILTER_BANDPASS, EXTEfx.alGetFilteri(context.directFilter, EXTEfx.AL_FILTER_TYPE));
        assertEquals(0.3F, EXTEfx.alGetFilterf(context.directFilter, EXTEfx.AL_BANDPASS_GAINLF), 1e-6);
        assertEquals(1F, EXTEfx.alGetFilterf(context.directFilter, EXTEfx.AL_BANDPASS_GAINHF), 1e-6);
        context.disable();
        assertFalse(EXTEfx.alIsFilter(context.directFilter));
    }
}

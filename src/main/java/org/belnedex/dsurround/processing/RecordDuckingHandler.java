package org.belnedex.dsurround.processing;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.belnedex.dsurround.Configuration;
import org.belnedex.dsurround.eventing.CollectDiagnosticsEvent;
import org.belnedex.dsurround.lib.logging.IModLog;
import org.belnedex.dsurround.mixins.core.MixinClientLevelAccessor;
import org.belnedex.dsurround.mixins.core.MixinLevelEventHandlerAccessor;
import org.belnedex.dsurround.sound.RecordDucking;

/**
 * Feeds the record ducking state each tick with the distance to the nearest playing jukebox
 * song, and refreshes the music volume when the ducking changes. The scan is skipped when
 * ducking is off (100).
 */
public final class RecordDuckingHandler extends AbstractClientHandler {

    public RecordDuckingHandler(final Configuration config, final IModLog logger) {
        super("Record Ducking", config, logger);
    }

    @Override
    public void process(final Player player) {
        final int duckPercent = this.config.soundOptions.recordDucking;

        // Ducking off: no nearest-record scan at all.
        final double nearest = duckPercent >= 100 ? -1.0 : nearestRecord(player);

        final float recordsVolume = Minecraft.getInstance().options.getSoundSourceVolume(SoundSource.RECORDS);
        // The returned flag marks a change in ducking. The music volume is only refreshed then,
        // not every tick.
        final boolean changed = RecordDucking.tick(nearest, recordsVolume);

        if (changed) {
            // Re-apply the music volume so the new ducking amount takes effect.
            Minecraft.getInstance().getSoundManager().refreshCategoryVolume(SoundSource.MUSIC);
        }
    }

    /**
     * @return The distance in blocks from the eyes to the nearest jukebox song that is actually
     * playing, or -1 if none is. The songs are read off
     * {@link MixinLevelEventHandlerAccessor#dsurround$playingJukeboxSongs} and checked against the
     * sound manager's active sounds.
     */
    private static double nearestRecord(final Player player) {
        if (!(player.level() instanceof final ClientLevel level)) return -1.0;
        // Playing jukebox songs keyed by jukebox position, read through the level event handler
        // accessors.
        final Map<BlockPos, SoundInstance> records = ((MixinLevelEventHandlerAccessor) ((MixinClientLevelAccessor) level).dsurround$levelEventHandler()).dsurround$playingJukeboxSongs();
        if (records.isEmpty()) return -1.0;

        final SoundManager manager = Minecraft.getInstance().getSoundManager();
        // MAX_VALUE stands for "none found yet" and is turned back into -1 at the end.
        double nearest = Double.MAX_VALUE;
        final Vec3 eyes = player.getEyePosition();
        for (final Map.Entry<BlockPos, SoundInstance> entry : records.entrySet()) {
            // skip songs the sound manager is no longer playing
            if (!manager.isActive(entry.getValue())) continue;
            // Squared distances are compared, and only the winner is square-rooted. For example,
            // 100 becomes 10 blocks.
            final double distanceSq = eyes.distanceToSqr(Vec3.atCenterOf(entry.getKey()));
            if (distanceSq < nearest) nearest = distanceSq;
        }

        // If every entry is inactive, the sentinel is left and the result is -1.
        return nearest == Double.MAX_VALUE ? -1.0 : Math.sqrt(nearest);
    }

    @Override
    public void onConnect() {
        // Reset on both connect and disconnect so ducking from one world never carries into the
        // next.
        RecordDucking.reset();
    }

    @Override
    public void onDisconnect() {
        RecordDucking.reset();
    }

    @Override
    protected void gatherDiagnostics(final CollectDiagnosticsEvent event) {
        final float amount = RecordDucking.amount();
        // The line only appears while some ducking is applied.
        if (amount <= 0.0f) return;

        final double distance = RecordDucking.recordDistance();
        final String where = distance < 0
                ? "no record"
                : "record %.0f blocks".formatted(distance);

        event.getSectionText(CollectDiagnosticsEvent.Section.Sounds).add(
                Component.literal("Record ducking: %.0f%% (%s)".formatted(amount * 100.0f, where))
        );
    }
}

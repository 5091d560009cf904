package org.belnedex.dsurround.profiling;

import java.io.IOException;
import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.InactivityFpsLimit;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.Style;

import org.jetbrains.annotations.Nullable;
import org.belnedex.dsurround.effects.RenderTimers;
import org.belnedex.dsurround.lib.GameUtils;
import org.belnedex.dsurround.lib.Library;
import org.belnedex.dsurround.lib.di.ContainerManager;
import org.belnedex.dsurround.lib.platform.IMinecraftDirectories;

/**
 * Records a profile of the game: sets up the scene, lets it settle, then
 * records for the seconds asked for and reports the archive to the player.
 *
 * <p>The settle and the recording run off the main thread, so they do not
 * stall the game being measured. Only one start can hold the busy flag: a
 * second one meanwhile is declined rather than queued.
 */
public final class Profiler {
  private static final String KEY = "dsurround.command.dsprofile.";

  /** Extra seconds a scene settles while the recorder is not yet warm. */
  static final int WARM_UP_SECONDS = 10;

  /** What is happening to the in-flight recording, if anything. */
  public enum State {
    /** Nothing recording. */
    IDLE,
    /** Settling before the samples are taken. */
    WAITING,
    /** Samples are being taken. */
    RECORDING
  }

  /**
   * Set only by the compare-and-set in start. It is cleared when scene setup fails, or otherwise
   * by the cleanup task on the Minecraft thread. Every path after the set must clear it, or later
   * starts are declined for the rest of the session.
   */
  private static final AtomicBoolean BUSY = new AtomicBoolean();

  /** The recording's current state. */
  private static volatile State state = State.IDLE;

  /** When the settle or the recording ends ({@link System#nanoTime}); used by {@link #secondsLeft}. */
  private static volatile long until;

  /** A short description of the recording. */
  @Nullable
  private static volatile String caption;

  private Profiler() {}

  public static State state() {
    return state;
  }

  /** A short description of the recording, or {@code null} when no one asked for one. */
  @Nullable
  public static String caption() {
    return caption;
  }

  /** Describes the recording that is running, for {@link #caption}; a null clears it. */
  public static void setCaption(@Nullable final String text) {
    caption = text;
  }

  /** Seconds left in the current settle or recording, rounded up, never negative. */
  public static long secondsLeft() {
    // Adding 999_999_999 ns rounds up, so 1.2 s left reads as 2. Past the deadline the difference
    // turns negative and is clamped to 0.
    return Math.max(0, (until - System.nanoTime() + 999_999_999) / 1_000_000_000);
  }

  /** Whether a recording can be taken on this JVM at all; false without JFR. */
  public static boolean isAvailable() {
    // The module check comes first, so without JFR ProfileRecording is never touched. The catch
    // below turns anything it throws, errors included, into false.
    if (ModuleLayer.boot().findModule("jdk.jfr").isEmpty())
      return false;

    try {
      return ProfileRecording.isAvailable();
    } catch (final Throwable t) {
      return false;
    }
  }

  /** Begins recording {@code scene} for {@code seconds}; returns the opening lines. */
  public static List<Component> start(final ProfileScene scene, final int seconds) {
    return start(scene, seconds, path -> {});
  }

  /**
   * Begins recording {@code scene} for {@code seconds}; returns the opening
   * lines. {@code done} receives the archive's path (null if the recording
   * failed) on the Minecraft thread once the recording is over and the scene
   * has been undone.
   */
  public static List<Component> start(final ProfileScene scene, final int seconds, final Consumer<@Nullable Path> done) {
    if (!isAvailable())
      return List.of(Component.translatable(KEY + "unavailable"));

    // A second start while one runs is declined here, not queued.
    if (!BUSY.compareAndSet(false, true))
      return List.of(Component.translatable(KEY + "busy"));

    final var minecraft = Minecraft.getInstance();

    ProfileEnvironment environment;

    Runnable undo;
    try {
      environment = ProfileEnvironment.capture();
      undo = scene.setUp();
    } catch (final RuntimeException e) {
      // No recording thread will run to clear the flag, so it is cleared here.
      BUSY.set(false);

      Library.LOGGER.error(e, "Unable to set up the profile scene %s", scene.commandName());

      return List.of(Component.translatable(KEY + "setupfailed", e.toString()));
    }

    // The recorder's warmth is read once. The same settle is shown to the player and passed to the
    // thread.
    final var settle = settle(scene, ProfileRecording.isWarm());

    final var lines = new ArrayList<Component>();

    lines.add(Component.translatable(
        KEY + "started",
        scene.commandName(),
        scene.what(),
        settle,
        seconds,
        scene.tip()));

    if (!scene.commands().isEmpty()) {
      final var commandList = "/" + String.join(", /", scene.commands());

      final var connection = minecraft.getConnection();

      // Commands are only sent in single player with a live connection. Otherwise they are just
      // listed for the player to run.
      if (minecraft.hasSingleplayerServer() && connection != null) {
        scene.commands().forEach(connection::sendCommand);
        lines.add(Component.translatable(KEY + "sent", commandList));
      } else
        lines.add(Component.translatable(KEY + "notsent", commandList));
    }

    // Only a minimized window is throttled while recording; the old limit is
    // put back once it is done
    final var option = minecraft.options.inactivityFpsLimit();
    final var wasLimit = option.get();
    // The previous value is put back by the cleanup task, even when the recording fails.
    option.set(InactivityFpsLimit.MINIMIZED);

    final var directory = ContainerManager.resolve(IMinecraftDirectories.class).getModProfileDirectory();
    final var file = directory.resolve(ProfileFiles.name(scene, LocalDateTime.now()));

    // The settle counts down from here
    state = State.WAITING;
    // The long literal keeps the product from overflowing an int: 3 s is already 3_000_000_000 ns.
    until = System.nanoTime() + settle * 1_000_000_000L;

    // The finally block queues the cleanup to the Minecraft thread. The scene is undone there and
    // the limit restored, and BUSY is cleared only after both, so a new start cannot overlap the
    // old scene. done gets null when record failed.
    final var thread = new Thread(() -> {
      Path archive = null;

      try {
        archive = record(scene, settle, file, seconds, environment);
      } finally {
        state = State.IDLE;

        final var result = archive;

        minecraft.execute(() -> {
          undo.run();
          option.set(wasLimit);
          BUSY.set(false);
          done.accept(result);
        });
      }
    }, "Dynamic Surroundings profile");

    // A daemon thread does not keep the JVM alive if the game exits mid-recording.
    thread.setDaemon(true);
    thread.start();

    return lines;
  }

  /** How long a scene settles before recording begins; longer while the recorder is cold. */
  static int settle(final ProfileScene scene, final boolean warm) {
    // For example, a scene settling 5 s waits 15 s on a cold recorder and 5 s on a warm one.
    return scene.settle() + (warm == true ? 0 : WARM_UP_SECONDS);
  }

  private static @Nullable Path record(final ProfileScene scene, final int settle, final Path file, final int seconds, final ProfileEnvironment environment) {
    try {
      // The settle; state turns to RECORDING only once this returns.
      ProfileRecording.warmUp(Duration.ofSeconds(settle));

      state = State.RECORDING;
      until = System.nanoTime() + seconds * 1_000_000_000L;

      ProfileRecording.record(file, Duration.ofSeconds(seconds), environment);

      String summary = null;
      ProfileHeadline headline = null;

      // A failed summary costs only the text: the archive is still made with a null summary and
      // reported.
      try {
        final var digest = ProfileSummary.of(file);
        summary = digest.text(scene.commandName());
        headline = digest.headline().orElse(null);
      } catch (final IOException | RuntimeException e) {
        Library.LOGGER.warn("Unable to summarize the profile %s: %s", file.getFileName(), e);
      }

      // The summary goes into the archive along with the recording
      final var archive = ProfileFiles.zip(file, summary);

      final var text = summary;
      final var reportedHeadline = headline;
      // Chat components and the report are built on the Minecraft thread.
      Minecraft.getInstance().execute(() -> report(archive, text, reportedHeadline));

      return archive;
    } catch (final Throwable t) {
      Library.LOGGER.error(t, "Unable to record a profile");
      tell(Component.translatable(KEY + "failed", t.toString()));

      return null;
    }
  }

  private static void report(final Path archive, @Nullable final String summary, @Nullable final ProfileHeadline headline) {
    final var name = Component.literal(archive.getFileName().toString())
        .withStyle(Style.EMPTY.withColor(ChatFormatting.AQUA).withUnderlined(true).withClickEvent(new ClickEvent.OpenFile(archive)).withHoverEvent(new HoverEvent.ShowText(Component.literal(archive.toString()))));

    // This is the frame rate when the report runs, after recording ended, not the recording's.
    final var fps = Minecraft.getInstance().getFps();

    tell(Component.translatable(KEY + "done", name, fps));

    Library.LOGGER.info("Profile recorded to %s (%d FPS)", archive, fps);

    // Log the render timers that are still current
    for (final var timer : RenderTimers.ALL) {
      if (timer.isStale() == false) {
        Library.LOGGER.info("  %s: GPU %.3f ms (peak %.3f), CPU %.3f ms", timer.name(), timer.getMSecs(), timer.getPeakMSecs(), timer.getCpuMSecs());
      }
    }

    if (headline != null) {
      tell(Component.translatable(
          KEY + "headline",
          headline.fps(),
          headline.effect(),
          percent(headline.gpuShare()),
          percent(headline.cpuShare())));
    }

    if (summary != null) {
      Library.LOGGER.info("Profile summary:%n%s", summary);

      // And to the player, as something they can copy to the clipboard
      tell(Component.translatable(KEY + "copy").withStyle(Style.EMPTY
          .withColor(ChatFormatting.GREEN)
          .withClickEvent(new ClickEvent.CopyToClipboard(summary))
          .withHoverEvent(new HoverEvent.ShowText(Component.translatable(KEY + "copy.tooltip")))));
    }
  }

  private static String percent(final double share) {
    // Locale.ROOT keeps the digits stable across languages: 0.456 gives "46%".
    return String.format(Locale.ROOT, "%.0f%%", share * 100d);
  }

  private static void tell(final Component text) {
    // Queued to the Minecraft thread so the recording thread can call it. Dropped silently when
    // there is no player.
    Minecraft.getInstance().execute(() -> GameUtils.getPlayer().ifPresent(player -> player.sendSystemMessage(text)));
  }
}

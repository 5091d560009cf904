// Stand-in for the game's client: the level, the player, the tick, the frame, the renderers, particles, textures and
// models, chat and client commands, the window, the frame rate, tasks handed to the game thread, and the single player
// server's few commands. While a flight recording runs the ticks keep the game's real pace, 20 a second, as what is
// recorded is timed by the clock.
package net.minecraft.client;

import java.nio.file.Path;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Supplier;

import com.mojang.blaze3d.platform.Window;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.architectury.event.events.client.ClientCommandRegistrationEvent;
import dev.architectury.event.events.client.ClientLifecycleEvent;
import dev.architectury.event.events.client.ClientPlayerEvent;
import dev.architectury.event.events.client.ClientTickEvent;
import dev.architectury.platform.Platform;
import dev.architectury.registry.ReloadListenerRegistry;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.texture.AtlasManager;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.tags.TagLoader;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;

import jdk.jfr.FlightRecorder;
import jdk.jfr.RecordingState;

import org.jetbrains.annotations.Nullable;

public class Minecraft {

    private static Minecraft instance;

    public final Gui gui = new Gui();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler(this);
    public final Font font = new Font();
    public @Nullable Screen screen;
    public final Path gameDirectory;
    public @Nullable ClientLevel level;
    public @Nullable LocalPlayer player;
    public final Options options = new Options();
    private final SoundManager soundManager = new SoundManager(this.options);
    public final LevelRenderer levelRenderer;
    public final GameRenderer gameRenderer;
    private final DeltaTracker deltaTracker = new DeltaTracker();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    public final ParticleEngine particleEngine = new ParticleEngine();
    private final TextureManager textureManager;
    private final AtlasManager atlasManager;
    private final EntityModelSet entityModels = new EntityModelSet();

    private final Thread gameThread = Thread.currentThread();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Window window = new Window(GameRenderer.WIDTH, GameRenderer.HEIGHT);
    private final ClientPacketListener connection = new ClientPacketListener(this);
    private long lastTick;
    private long fpsSince = System.nanoTime();
    private int framesSince;
    private int fps;
    private final ResourceManager resourceManager;
    private CommandDispatcher<ClientCommandRegistrationEvent.ClientCommandSourceStack> clientCommands = new CommandDispatcher<>();

    public Minecraft(final Path gameDirectory, final ResourceManager resourceManager) {
        instance = this;
        this.gameDirectory = gameDirectory;
        this.resourceManager = resourceManager;
        this.textureManager = new TextureManager(resourceManager);
        this.atlasManager = new AtlasManager(this.textureManager);
        this.levelRenderer = new LevelRenderer(this);
        this.gameRenderer = new GameRenderer(this);
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public DeltaTracker getDeltaTracker() {
        return this.deltaTracker;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return this.entityRenderDispatcher;
    }

    /** The entity the camera follows: the player. */
    public @Nullable Entity getCameraEntity() {
        return this.player;
    }

    public boolean isSameThread() {
        return Thread.currentThread() == this.gameThread;
    }

    public boolean isPaused() {
        return false;
    }

    /// The level is the single player server's own.
    public boolean hasSingleplayerServer() {
        return this.level != null;
    }

    public @Nullable ClientPacketListener getConnection() {
        return this.level == null ? null : this.connection;
    }

    public Window getWindow() {
        return this.window;
    }

    /// Frames drawn in the last whole second counted.
    public int getFps() {
        return this.fps;
    }

    /// Hands a task to the game thread; it runs before the next tick or frame.
    public void execute(final Runnable task) {
        this.tasks.add(task);
    }

    private void runTasks() {
        Runnable task;
        while ((task = this.tasks.poll()) != null)
            task.run();
    }

    /// One frame of the game's loop: the tasks handed to the game thread run, then the frame is drawn and counted.
    public void renderFrame() {
        runTasks();
        this.gameRenderer.render();
        this.framesSince++;
        final long now = System.nanoTime();
        if (now - this.fpsSince >= 1_000_000_000L) {
            this.fps = this.framesSince;
            this.framesSince = 0;
            this.fpsSince = now;
        }
    }

    /// Waits out the rest of the tick's 50 ms while a flight recording runs.
    private void keepPace() {
        if (!FlightRecorder.isInitialized()
                || FlightRecorder.getFlightRecorder().getRecordings().stream().noneMatch(recording -> recording.getState() == RecordingState.RUNNING)) {
            this.lastTick = 0;
            return;
        }
        final long wait = this.lastTick + 50_000_000L - System.nanoTime();
        if (this.lastTick != 0 && wait > 0)
            LockSupport.parkNanos(wait);
        this.lastTick = System.nanoTime();
    }

    /// The client has finished loading.
    public void started() {
        ClientLifecycleEvent.CLIENT_STARTED.invoker().stateChanged(this);
    }

    /// The player enters a new flat level; the client commands are registered and the tags bound for it.
    public void joinLevel() {
        this.level = new ClientLevel();
        this.player = new LocalPlayer(this.level);
        this.player.setPos(0.5, this.level.getSeaLevel() + 1, 0.5);
        for (int x = ClientLevel.MIN_CHUNK; x <= ClientLevel.MAX_CHUNK; x++)
            for (int z = ClientLevel.MIN_CHUNK; z <= ClientLevel.MAX_CHUNK; z++)
                this.level.onChunkLoaded(new ChunkPos(x, z));
        this.clientCommands = new CommandDispatcher<>();
        ClientCommandRegistrationEvent.EVENT.invoker().register(this.clientCommands, new CommandBuildContext() {
        });
        // The level brings the tags of its data packs, here the mods' files.
        final var roots = Platform.getMods().stream().flatMap(mod -> mod.getFilePaths().stream()).distinct().toList();
        TagLoader.loadAndBind(roots, Registries.BLOCK, BuiltInRegistries.BLOCK);
        TagLoader.loadAndBind(roots, Registries.FLUID, BuiltInRegistries.FLUID);
        TagLoader.loadAndBind(roots, Registries.ENTITY_TYPE, BuiltInRegistries.ENTITY_TYPE);
        TagLoader.loadAndBind(roots, Registries.ITEM, BuiltInRegistries.ITEM);
        ClientPlayerEvent.CLIENT_PLAYER_JOIN.invoker().join(this.player);
    }

    public SoundManager getSoundManager() {
        return this.soundManager;
    }

    /// Shows a screen, built for the window's GUI size (427 by 240), or none.
    public void setScreen(final @Nullable Screen screen) {
        this.screen = screen;
        if (screen != null)
            screen.init(this, 427, 240);
    }

    public TextureManager getTextureManager() {
        return this.textureManager;
    }

    public AtlasManager getAtlasManager() {
        return this.atlasManager;
    }

    public EntityModelSet getEntityModels() {
        return this.entityModels;
    }

    public ResourceManager getResourceManager() {
        return this.resourceManager;
    }

    /// Reloads the resource packs and tells the listeners.
    public void reloadResourcePacks() {
        this.soundManager.reload();
        ReloadListenerRegistry.reloaded(this.resourceManager);
    }

    public void tick() {
        keepPace();
        runTasks();
        ClientTickEvent.CLIENT_PRE.invoker().tick(this);
        if (this.level != null) {
            this.level.tickTime();
            this.level.tickEntities();
        }
        if (this.player != null)
            this.player.tick();
        this.particleEngine.tick();
        if (this.level != null && this.player != null) {
            this.gameRenderer.tick();
            this.level.tickRain(this.gameRenderer.mainCamera(), this.options.particles().get());
            this.level.animateTick(this.player.blockPosition());
        }
        this.soundManager.tick();
        ClientTickEvent.CLIENT_POST.invoker().tick(this);
    }

    public void disconnect() {
        ClientPlayerEvent.CLIENT_PLAYER_QUIT.invoker().quit(this.player);
        this.particleEngine.clearParticles();
        this.level = null;
        this.player = null;
    }

    public void stop() {
        ClientLifecycleEvent.CLIENT_STOPPING.invoker().stateChanged(this);
    }

    /// A line typed into chat that starts with a slash, without the slash: a server command the level acts on,
    /// or a client command.
    public void sendCommand(final String command) {
        final var words = command.trim().split(" +");
        final var source = new ClientCommandRegistrationEvent.ClientCommandSourceStack() {
            @Override
            public void arch$sendSuccess(final Supplier<Component> message, final boolean broadcastToAdmins) {
                Minecraft.this.gui.getChat().addMessage(message.get());
            }

            @Override
            public void arch$sendFailure(final Component message) {
                Minecraft.this.gui.getChat().addMessage(message);
            }
        };
        try {
            if (this.level != null && runServerCommand(words))
                return;
            this.clientCommands.execute(command.trim(), source);
        } catch (final CommandSyntaxException e) {
            source.arch$sendFailure(Component.literal(e.getMessage()));
        }
    }

    /// The few server commands mods send: `time set <ticks>|midnight`, `weather clear|rain|thunder`,
    /// `gamerule advance_time|advance_weather true|false`; the weather never moves on by itself here.
    private boolean runServerCommand(final String[] words) throws CommandSyntaxException {
        final var level = this.level;
        if (words.length == 3 && words[0].equals("gamerule") && List.of("advance_time", "advance_weather").contains(words[1])) {
            if (words[1].equals("advance_time"))
                level.setAdvanceTime(Boolean.parseBoolean(words[2]));
            this.gui.getChat().addMessage(Component.literal("Gamerule " + words[1] + " is now set to: " + words[2]));
            return true;
        }
        if (words.length == 3 && words[0].equals("time") && words[1].equals("set")) {
            // A time that isn't a number is refused as the dispatcher refuses bad input, with where it stopped.
            final var reader = new StringReader(String.join(" ", words));
            reader.setCursor(reader.getString().lastIndexOf(' ') + 1);
            level.setDayTime(words[2].equals("midnight") ? 18000L : reader.readLong());
            this.gui.getChat().addMessage(Component.literal("Set the time to " + words[2]));
            return true;
        }
        if (words.length == 2 && words[0].equals("weather") && List.of("clear", "rain", "thunder").contains(words[1])) {
            level.setRainLevel(words[1].equals("clear") ? 0F : 1F);
            level.setThunderLevel(words[1].equals("thunder") ? 1F : 0F);
            this.gui.getChat().addMessage(Component.literal("Set the weather to " + words[1]));
            return true;
        }
        return false;
    }
}

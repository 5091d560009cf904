/*
 * Starts the mod on the client. It reads the configuration and registers it, and each of its
 * option groups, in the dependency container, then binds service interfaces to their
 * implementations. It forwards Architectury's client tick, quit, join and resource-reload events
 * to the mod's own events. It then resolves the core services, the script loader, weather and wind
 * and the handler set, whose constructors subscribe to those events, and hooks the HUD overlay,
 * the optional voice chat add-on and the client commands. Every registration comes before the
 * resolves, because resolving a type needs its binding or instance.
 */
package org.belnedex.dsurround;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

import dev.architectury.event.events.client.ClientGuiEvent;
import dev.architectury.event.events.client.ClientLifecycleEvent;
import dev.architectury.event.events.client.ClientPlayerEvent;
import dev.architectury.event.events.client.ClientTickEvent;
import dev.architectury.platform.Platform;
import dev.architectury.registry.ReloadListenerRegistry;

import net.minecraft.server.packs.PackType;

import org.belnedex.dsurround.commands.ClientCommands;
import org.belnedex.dsurround.config.ScriptDefinitionLoader;
import org.belnedex.dsurround.config.libraries.IBiomeLibrary;
import org.belnedex.dsurround.config.libraries.IBlockLibrary;
import org.belnedex.dsurround.config.libraries.IItemLibrary;
import org.belnedex.dsurround.config.libraries.ISoundLibrary;
import org.belnedex.dsurround.config.libraries.ITagLibrary;
import org.belnedex.dsurround.config.libraries.impl.BiomeLibrary;
import org.belnedex.dsurround.config.libraries.impl.BlockLibrary;
import org.belnedex.dsurround.config.libraries.impl.ItemLibrary;
import org.belnedex.dsurround.config.libraries.impl.SoundLibrary;
import org.belnedex.dsurround.config.libraries.impl.TagLibrary;
import org.belnedex.dsurround.eventing.IClientDisconnect;
import org.belnedex.dsurround.eventing.IClientTickEnd;
import org.belnedex.dsurround.eventing.IClientTickStart;
import org.belnedex.dsurround.eventing.IReloadEvent;
import org.belnedex.dsurround.gui.overlay.OverlayManager;
import org.belnedex.dsurround.lib.GameUtils;
import org.belnedex.dsurround.lib.Library;
import org.belnedex.dsurround.lib.config.ConfigurationData;
import org.belnedex.dsurround.lib.di.ContainerManager;
import org.belnedex.dsurround.lib.logging.IModLog;
import org.belnedex.dsurround.lib.platform.DevExit;
import org.belnedex.dsurround.lib.platform.FeatureConflict;
import org.belnedex.dsurround.lib.platform.IMinecraftDirectories;
import org.belnedex.dsurround.lib.platform.KnownMod;
import org.belnedex.dsurround.lib.platform.MinecraftDirectories;
import org.belnedex.dsurround.lib.resources.ResourceUtilities;
import org.belnedex.dsurround.lib.seasons.ISeasonalInformation;
import org.belnedex.dsurround.lib.seasons.SeasonManager;
import org.belnedex.dsurround.lib.system.ITickCount;
import org.belnedex.dsurround.lib.system.TickCounter;
import org.belnedex.dsurround.mixinutils.OptionalHook;
import org.belnedex.dsurround.processing.BoatRingHandler;
import org.belnedex.dsurround.processing.CloudHandler;
import org.belnedex.dsurround.processing.EntityEffectHandler;
import org.belnedex.dsurround.processing.GroundFogHandler;
import org.belnedex.dsurround.processing.AuroraHandler;
import org.belnedex.dsurround.processing.Handlers;
import org.belnedex.dsurround.processing.LightningHandler;
import org.belnedex.dsurround.processing.WindowFrostHandler;
import org.belnedex.dsurround.processing.PrecipitationHandler;
import org.belnedex.dsurround.runtime.audio.WorldChangeTracker;
import org.belnedex.dsurround.runtime.audio.voicechat.PlasmoVoiceAddon;
import org.belnedex.dsurround.processing.RecordDuckingHandler;
import org.belnedex.dsurround.processing.ShoreWaveHandler;
import org.belnedex.dsurround.processing.WorldActorHandler;
import org.belnedex.dsurround.processing.FogHandler;
import org.belnedex.dsurround.processing.HaloHandler;
import org.belnedex.dsurround.processing.RainbowHandler;
import org.belnedex.dsurround.runtime.ConditionEvaluator;
import org.belnedex.dsurround.runtime.IConditionEvaluator;
import org.belnedex.dsurround.runtime.oracle.DimensionOracle;
import org.belnedex.dsurround.runtime.oracle.IDimensionOracle;
import org.belnedex.dsurround.runtime.oracle.ILevelOracle;
import org.belnedex.dsurround.runtime.oracle.LevelOracle;
import org.belnedex.dsurround.runtime.weather.IWeatherSimulation;
import org.belnedex.dsurround.runtime.weather.WeatherSimulation;
import org.belnedex.dsurround.runtime.weather.WindService;
import org.belnedex.dsurround.sound.AudioPlayer;
import org.belnedex.dsurround.sound.IAudioPlayer;

/// The common start of the mod, called by the loader's entry point once its platform parts are bound.
public final class Dsurround {

    private Dsurround() {
    }

    /**
     * Runs once from the loader's entry point. Each step below either registers something in the
     * container or resolves from it, so the registration block has to stay first.
     */
    public static void init() {
        final IModLog logger = Library.LOGGER;
        // The configuration is loaded before anything is registered, because the option groups
        // registered next are read from this instance.
        final var config = ConfigurationData.getConfig(Configuration.class);

        // Instances are registered as they are, so every later resolve of IModLog or Configuration
        // returns these same objects.
        ContainerManager.registerInstance(IModLog.class, logger);
        ContainerManager.registerInstance(Configuration.class, config);
        // Registers each option group on its own, so a class can depend on, for example,
        // SkyOptions instead of the whole Configuration.
        registerOptionGroups(config);
        // A binding only names the class to build for each interface. The objects are built by the
        // resolve calls further down.
        ContainerManager.registerBinding(ITickCount.class, TickCounter.class);
        ContainerManager.registerBinding(IConditionEvaluator.class, ConditionEvaluator.class);
        ContainerManager.registerBinding(ITagLibrary.class, TagLibrary.class);
        ContainerManager.registerBinding(IBlockLibrary.class, BlockLibrary.class);
        ContainerManager.registerBinding(IBiomeLibrary.class, BiomeLibrary.class);
        ContainerManager.registerBinding(ILevelOracle.class, LevelOracle.class);
        ContainerManager.registerBinding(IDimensionOracle.class, DimensionOracle.class);
        // A factory hands out the existing SeasonManager.HANDLER, so the container does not build
        // a second one.
        ContainerManager.registerFactory(ISeasonalInformation.class, () -> SeasonManager.HANDLER);
        ContainerManager.registerBinding(IWeatherSimulation.class, WeatherSimulation.class);
        ContainerManager.registerBinding(IMinecraftDirectories.class, MinecraftDirectories.class);
        ContainerManager.registerBinding(ISoundLibrary.class, SoundLibrary.class);
        ContainerManager.registerBinding(IItemLibrary.class, ItemLibrary.class);
        ContainerManager.registerBinding(IAudioPlayer.class, AudioPlayer.class);

        // Each bridge raises the mod's event with the client Architectury passes in, so the mod's
        // listeners never register with Architectury themselves.
        ClientTickEvent.CLIENT_PRE.register(client -> IClientTickStart.EVENT.raise().onTickStart(client));
        ClientTickEvent.CLIENT_POST.register(client -> IClientTickEnd.EVENT.raise().onTickEnd(client));
        // The quit event passes the player, but listeners are given the game client instead.
        ClientPlayerEvent.CLIENT_PLAYER_QUIT.register(player -> IClientDisconnect.EVENT.raise().onDisconnect(GameUtils.getMC()));
        // A resource reload hands listeners a ResourceUtilities built on the reloaded resources,
        // tagged with the RESOURCES scope so they can tell it apart from the TAGS reload on join.
        ReloadListenerRegistry.register(PackType.CLIENT_RESOURCES, resources -> IReloadEvent.EVENT.raise().onResourceReload(new ResourceUtilities(resources), IReloadEvent.Scope.RESOURCES));
        // The level's tags arrive as the player joins it.
        ClientPlayerEvent.CLIENT_PLAYER_JOIN.register(player -> IReloadEvent.EVENT.raise().onResourceReload(new ResourceUtilities(GameUtils.getMC().getResourceManager()), IReloadEvent.Scope.TAGS));

        // Services and handlers are built at once: their constructors register their events.
        ContainerManager.resolve(ITickCount.class);
        // These resolves are done for their side effects: building each service is what makes it
        // subscribe to events.
        ContainerManager.resolve(IBlockLibrary.class);
        ContainerManager.resolve(IBiomeLibrary.class);
        ContainerManager.resolve(ISoundLibrary.class);
        // Resolving the loader builds it, and its reload method then handles every IReloadEvent,
        // both the RESOURCES and the TAGS scope.
        IReloadEvent.EVENT.register(ContainerManager.resolve(ScriptDefinitionLoader.class)::reload);
        ContainerManager.resolve(ISeasonalInformation.class);
        ContainerManager.resolve(IWeatherSimulation.class);
        ContainerManager.resolve(WindService.class);
        // Handlers is built here from the list of handler classes and the logger, then registered
        // as an instance, so any later resolve of Handlers returns this object.
        ContainerManager.registerInstance(Handlers.class, new Handlers(List.of(AuroraHandler.class, RecordDuckingHandler.class, CloudHandler.class, GroundFogHandler.class, WindowFrostHandler.class, WorldActorHandler.class, PrecipitationHandler.class, LightningHandler.class, FogHandler.class, HaloHandler.class, RainbowHandler.class, BoatRingHandler.class, ShoreWaveHandler.class, EntityEffectHandler.class), logger));
        // The overlay manager is resolved once, and its render method is hooked to every HUD
        // render.
        ClientGuiEvent.RENDER_HUD.register(ContainerManager.resolve(OverlayManager.class)::render);
        WorldChangeTracker.register();
        // The add-on links against Plasmo Voice's API, so it is only loaded when that mod is.
        if (KnownMod.PLASMO_VOICE.isInstalled())
            PlasmoVoiceAddon.load();

        ClientCommands.register();
        // Logs which features FeatureConflict has blocked; ClientCommands.register above checks
        // the same class for its own block.
        FeatureConflict.logBlocked(logger);
        // The hooked game classes have loaded once the client has started.
        ClientLifecycleEvent.CLIENT_STARTED.register(client -> OptionalHook.check(logger, Platform.isDevelopmentEnvironment()));
        if (Platform.isDevelopmentEnvironment())
            ClientLifecycleEvent.CLIENT_STOPPING.register(client -> DevExit.arm(logger));
    }

    /// Each option group of the configuration resolves to the configuration's own instance.
    private static void registerOptionGroups(final Object group) {
        // getFields returns only public fields. The filter keeps instance fields whose type is
        // nested directly in Configuration, which are the option group classes. Primitive fields
        // and enums such as SkyStyle are skipped, because their types are not nested in
        // Configuration. For example, config.weatherOptions registers WeatherOptions, and the
        // recursion into it then registers SkyOptions, PrecipitationOptions and StormOptions.
        for (final Field field : group.getClass().getFields())
            if (!Modifier.isStatic(field.getModifiers()) && field.getType().getEnclosingClass() == Configuration.class)
                try {
                    // Reads the group instance that is held by the configuration, so the container
                    // gives out the same object the configuration uses.
                    final Object value = field.get(group);
                    register(field.getType(), value);
                    // Recursing registers groups that are held inside other groups, such as
                    // CategoryVolumes inside SoundOptions.
                    registerOptionGroups(value);
                } catch (final IllegalAccessException e) {
                    // The checked exception is rethrown unchecked, so a failure stops init instead
                    // of leaving a group unregistered.
                    throw new IllegalStateException(e);
                }
    }

    /**
     * The type parameter links the Class token to the value so that registerInstance gets a
     * matching pair. The cast succeeds because the value was read from a field declared with that
     * type.
     */
    private static <T> void register(final Class<T> type, final Object value) {
        ContainerManager.registerInstance(type, type.cast(value));
    }
}

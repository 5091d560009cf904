package org.belnedex.dsurround.profiling;

import com.mojang.blaze3d.systems.RenderSystem;

import dev.architectury.platform.Platform;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

import net.minecraft.client.Minecraft;

import org.belnedex.dsurround.Configuration;
import org.belnedex.dsurround.lib.compat.IrisCompat;
import org.belnedex.dsurround.lib.di.ContainerManager;
import org.belnedex.dsurround.lib.platform.ModInformation;

/**
 * Static facts about the session: the game, the rendering device and the options
 * that affect its cost, and which features are switched on.
 *
 * @param mod          which build of the mod this is, branding and loader
 * @param mods         how many mods are loaded
 * @param gpu          the device the game renders on
 * @param gpuVendor    who made it
 * @param gpuType      the device type, lower case
 * @param driver       the driver's own version string
 * @param backend      the rendering backend's name
 * @param graphics     the graphics preset and whether improved transparency is on
 * @param shaderPack   whether a shader pack is in use
 * @param renderDistance effective render distance in chunks
 * @param width        window width
 * @param height       window height
 * @param frameRateLimit the frame rate limit option
 * @param vsync        whether vsync is on
 * @param devRun       the development run property, empty when unset
 * @param java         runtime version and vendor
 * @param os           name, version, architecture
 * @param features     what was switched on
 * @param modList      the installed mods
 */
record ProfileEnvironment(String mod, int mods, String gpu, String gpuVendor, String gpuType, String driver,
                          String backend, String graphics, boolean shaderPack, int renderDistance, int width,
                          int height, int frameRateLimit, boolean vsync, String devRun, String java, String os,
                          List<ProfileFeature> features, List<ProfileMod> modList) {

    /** System property naming a development run. */
    static final String DEV_RUN_PROPERTY = "dsurround.devRun";

    /**
     * Reads the running client, its window and render device, so it can only run once all three
     * exist.
     */
    static ProfileEnvironment capture() {
        final var mc = Minecraft.getInstance();
        final var options = mc.options;
        final var window   = mc.getWindow();
        final var device = RenderSystem.getDevice().getDeviceInfo();

        // Every platform other than Fabric is named NeoForge, and the loader mod ID below is
        // chosen the same way.
        final String platform = Platform.isFabric() ? "Fabric" : "NeoForge";
        final var loader = Platform.getOptionalMod(Platform.isFabric() ? "fabricloader" : "neoforge");
        // Gives "Fabric <cleaned version>" when the loader mod is found, and only "Fabric" when it
        // is not.
        final var loaderVersion = loader.map(l -> platform + " " + ProfileMod.clean(l.getVersion())).orElse(platform);

        // Arguments follow the record's component order. GPU type is lowercased with Locale.ROOT
        // so the text does not shift with the user's locale. Graphics reads like "<preset>,
        // improved transparency off". An unset dev-run property becomes "".
        return new ProfileEnvironment(String.format("%s (%s)", ContainerManager.resolve(ModInformation.class).getBranding(), loaderVersion),
                Platform.getMods().size(), device.name(), device.vendorName(), device.type().name().toLowerCase(Locale.ROOT), device.driverInfo(), device.backendName(), String.format("%s, improved transparency %s", options.graphicsPreset().get().getSerializedName(), options.improvedTransparency().get().booleanValue() ? "on" : "off"), IrisCompat.isShaderPackInUse(), options.getEffectiveRenderDistance(), window.getWidth(), window.getHeight(), options.framerateLimit().get().intValue(), options.enableVsync().get().booleanValue(), Objects.requireNonNullElse(System.getProperty(DEV_RUN_PROPERTY), ""), javaRuntime(), operatingSystem(), ProfileFeature.capture(ContainerManager.resolve(Configuration.class)), ProfileMod.capture());
    }

    /**
     * An unset property prints as "null", because %s formats a null that way.
     */
    static String javaRuntime() {
        return String.format("%s (%s)", System.getProperty("java.version"), System.getProperty("java.vendor"));
    }

    /**
     * Joined by single spaces, so an empty part leaves a doubled space.
     */
    static String operatingSystem() {
        return String.format("%s %s %s", System.getProperty("os.name"), System.getProperty("os.version"), System.getProperty("os.arch"));
    }
}

// Stand-in for the game's launcher. It does the loader's part (finds the mods by META-INF/neoforge.mods.toml,
// whose mixins the agent applies, and constructs each @Mod class), then the game's: a flat level, a player, a tick
// loop, played from the terminal. Lines come from a script file given as the last argument, or from standard input.
// Options: --gameDir DIR (default "run"; resource packs are the folders in DIR/resourcepacks), --mods id,id (other mods to
// count as installed), --dev (development run).
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.mojang.renderpearl.api.commands.FrameLog;

import dev.architectury.platform.Mod;
import dev.architectury.platform.Platform;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.locale.Language;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.vehicle.boat.AbstractBoat;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.jarcontents.JarContents;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforgespi.locating.IModFileInfo;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

import su.plo.voice.client.VoiceClient;

public final class Main {

    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    private static final String MOD_ANNOTATION = "Lnet/neoforged/fml/common/Mod;";

    private Main() {
    }

    public static void main(final String[] args) throws IOException {
        var gameDir = Path.of("run");
        final var installed = new ArrayList<String>();
        boolean development = false;
        Path script = null;
        for (int i = 0; i < args.length; i++)
            switch (args[i]) {
                case "--gameDir" -> gameDir = Path.of(args[++i]);
                case "--mods" -> installed.addAll(List.of(args[++i].split(",")));
                case "--dev" -> development = true;
                default -> script = Path.of(args[i]);
            }
        try (var input = script == null ? System.in : Files.newInputStream(script)) {
            run(gameDir, installed, development, input);
        }
    }

    public static void run(final Path gameDir, final List<String> installed, final boolean development, final InputStream input) throws IOException {
        final var mods = new LinkedHashMap<String, Mod>();
        final var files = new HashMap<String, IModFileInfo>();
        final var roots = new ArrayList<Path>();
        mods.put("minecraft", new Mod("minecraft", "stand-in", "Minecraft", List.of()));
        mods.put("neoforge", new Mod("neoforge", "stand-in", "NeoForge", List.of()));
        // FML finds mod jars in the game directory's mods folder; here a mod counts only if its
        // neoforge.mods.toml is on the JVM class path, and no mods folder is read.
        for (final var toml : Collections.list(ClassLoader.getSystemClassLoader().getResources(MODS_TOML))) {
            final var root = rootOf(toml);
            roots.add(root);
            final var contents = JarContents.ofPath(root);
            for (final var entry : readMods(toml)) {
                final var id = entry.get("modId");
                // FML replaces placeholders such as ${file.jarVersion} in the version; this reader
                // keeps the text as written, and a missing version becomes "0".
                mods.put(id, new Mod(id, entry.getOrDefault("version", "0"), entry.getOrDefault("displayName", id), List.of(root)));
                files.put(id, () -> () -> contents);
            }
        }
        installed.forEach(id -> mods.putIfAbsent(id, new Mod(id, "stand-in", id, List.of())));
        Platform.setUp(gameDir, development, mods.values());
        ModList.setUp(files);
        Language.load(mods.keySet());
        System.out.println("[host] Mods: " + String.join(", ", mods.keySet()));

        final var packs = new LinkedHashMap<String, Path>();
        for (final var root : roots)
            packs.put(root.getFileName().toString(), Files.isDirectory(root) ? root : FileSystems.newFileSystem(root).getPath("/"));
        // The player's resource packs, folders in the game directory, lie on top; their ids start with file/.
        if (Files.isDirectory(gameDir.resolve("resourcepacks")))
            try (var folders = Files.list(gameDir.resolve("resourcepacks"))) {
                // The game enables only the packs chosen in options.txt, in that order, and also
                // loads zipped packs; here every folder under resourcepacks is enabled, sorted by
                // name, and zip files are skipped.
                folders.filter(Files::isDirectory).sorted().forEach(folder -> packs.put("file/" + folder.getFileName(), folder));
            }
        final var minecraft = new Minecraft(gameDir, new MultiPackResourceManager(packs));
        final var containers = new HashMap<String, ModContainer>();
        for (final var root : roots)
            constructMods(root, containers);
        minecraft.reloadResourcePacks();
        minecraft.started();
        minecraft.joinLevel();
        play(minecraft, containers, new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8)));
        minecraft.disconnect();
        minecraft.stop();
    }

    private static void play(final Minecraft minecraft, final Map<String, ModContainer> containers, final BufferedReader lines) throws IOException {
        String line;
        while ((line = lines.readLine()) != null) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#"))
                continue;
            if (line.startsWith("/")) {
                minecraft.sendCommand(line.substring(1));
                continue;
            }
            final var words = line.split(" +");
            switch (words[0]) {
                case "tick" -> {
                    final int count = words.length > 1 ? Integer.parseInt(words[1]) : 1;
                    for (int i = 0; i < count; i++)
                        minecraft.tick();
                    System.out.println("[host] game time " + minecraft.level.getGameTime());
                }
                case "block" -> {
                    final var block = BuiltInRegistries.BLOCK.getValue(Identifier.parse(words[4]));
                    final var pos = new BlockPos(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]));
                    System.out.println(block != null && minecraft.level.setBlock(pos, block.defaultBlockState(), 3)
                            ? "[host] block " + words[4] + " at " + pos : "[host] block not placed: " + line);
                }
                case "biome" -> minecraft.level.registryAccess().lookupOrThrow(Registries.BIOME).get(ResourceKey.create(Registries.BIOME, Identifier.parse(words[1])))
                        .ifPresentOrElse(biome -> {
                            minecraft.level.setBiome(biome);
                            System.out.println("[host] biome " + words[1]);
                        }, () -> System.out.println("[host] Unknown biome: " + words[1]));
                case "reload" -> minecraft.reloadResourcePacks();
                case "sounds" -> {
                    final var engine = minecraft.getSoundManager().getSoundEngine();
                    engine.takePlayed().forEach(sound -> System.out.println("[sound] " + sound));
                    engine.describePlaying().forEach(sound -> System.out.println("[playing] " + sound));
                }
                case "music" -> minecraft.getSoundManager().play(SimpleSoundInstance.forMusic(new SoundEvent(Identifier.parse(words[1]))));
                case "jukebox" -> {
                    final var pos = new BlockPos(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]));
                    minecraft.level.setBlock(pos, Blocks.JUKEBOX.defaultBlockState(), 3);
                    minecraft.level.playJukeboxSong(pos, new SoundEvent(Identifier.withDefaultNamespace("music_disc.cat")));
                    System.out.println("[host] jukebox playing at " + pos);
                }
                case "equip" -> {
                    final var item = BuiltInRegistries.ITEM.getValue(Identifier.parse(words[2]));
                    minecraft.player.setItemSlot(EquipmentSlot.valueOf(words[1].toUpperCase(Locale.ROOT)), item == null ? ItemStack.EMPTY : new ItemStack(item));
                    System.out.println("[host] " + words[1] + ": " + (item == null ? "nothing" : words[2]));
                }
                case "walk" -> {
                    // Block by block, first along x, then along z, a tick each.
                    final int dx = Integer.parseInt(words[1]);
                    final int dz = Integer.parseInt(words[2]);
                    for (int i = 0; i < Math.abs(dx) + Math.abs(dz); i++) {
                        minecraft.player.step(i < Math.abs(dx) ? Math.signum(dx) : 0, i < Math.abs(dx) ? 0 : Math.signum(dz));
                        minecraft.tick();
                    }
                    System.out.println("[host] player at " + minecraft.player.blockPosition());
                }
                case "spawn" -> {
                    final var type = BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse(words[1]));
                    final var entity = type == null ? null : type.create(minecraft.level);
                    if (entity == null) {
                        System.out.println("[host] Unknown entity type: " + words[1]);
                        continue;
                    }
                    entity.setPos(Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
                    minecraft.level.addEntity(entity);
                    System.out.println("[host] spawned " + entity);
                }
                // A bolt the server adds to the level.
                case "lightning" -> {
                    final var bolt = EntityType.LIGHTNING_BOLT.create(minecraft.level);
                    bolt.setPos(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]));
                    minecraft.level.addEntity(bolt);
                    System.out.println("[host] lightning at " + bolt.blockPosition());
                }
                case "move" -> {
                    final var entity = minecraft.level.getEntity(Integer.parseInt(words[1]));
                    if (entity instanceof final AbstractBoat boat) {
                        boat.paddle(Double.parseDouble(words[2]), Double.parseDouble(words[3]));
                        System.out.println("[host] moving " + boat);
                    } else if (entity instanceof final Mob mob) {
                        mob.walk(Double.parseDouble(words[2]), Double.parseDouble(words[3]));
                        System.out.println("[host] moving " + mob);
                    } else
                        System.out.println("[host] No boat or mob " + words[1]);
                }
                // Sets an entity burning for 8 seconds, as a fire it walks into does.
                case "ignite" -> {
                    final var entity = minecraft.level.getEntity(Integer.parseInt(words[1]));
                    if (entity != null) {
                        entity.setRemainingFireTicks(160);
                        System.out.println("[host] burning " + entity);
                    } else
                        System.out.println("[host] No entity " + words[1]);
                }
                case "hurt" -> {
                    if (minecraft.level.getEntity(Integer.parseInt(words[1])) instanceof final LivingEntity living) {
                        living.setHealth(living.getHealth() - Float.parseFloat(words[2]));
                        System.out.println("[host] " + living + " health " + living.getHealth());
                    } else
                        System.out.println("[host] No living entity " + words[1]);
                }
                case "give" -> {
                    final var item = BuiltInRegistries.ITEM.getValue(Identifier.parse(words[1]));
                    System.out.println(item != null && minecraft.player.getInventory().add(new ItemStack(item))
                            ? "[host] gave " + words[1] : "[host] not given: " + line);
                }
                case "key" -> System.out.println(minecraft.keyboardHandler.keyPress(words[1]) ? "[host] key " + words[1] : "[host] Unknown key: " + words[1]);
                case "frame" -> {
                    final int count = words.length > 1 ? Integer.parseInt(words[1]) : 1;
                    for (int i = 0; i < count; i++)
                        minecraft.renderFrame();
                    System.out.print(FrameLog.describe());
                }
                case "particles" -> minecraft.particleEngine.countByClass().forEach((kind, count) -> System.out.println("[particles] " + kind + " " + count));
                case "fill" -> {
                    final var block = BuiltInRegistries.BLOCK.getValue(Identifier.parse(words[7]));
                    int placed = 0;
                    for (int x = Integer.parseInt(words[1]); x <= Integer.parseInt(words[4]); x++)
                        for (int y = Integer.parseInt(words[2]); y <= Integer.parseInt(words[5]); y++)
                            for (int z = Integer.parseInt(words[3]); z <= Integer.parseInt(words[6]); z++)
                                if (block != null && minecraft.level.setBlock(new BlockPos(x, y, z), block.defaultBlockState(), 3))
                                    placed++;
                    System.out.println("[host] filled " + placed + " blocks of " + words[7]);
                }
                case "voice" -> System.out.println(Platform.isModLoaded("plasmovoice") ? VoiceClient.INSTANCE.playVoice(Double.parseDouble(words[1]),
                        Double.parseDouble(words[2]), Double.parseDouble(words[3])) : "[host] Plasmo Voice is not installed");
                case "time" -> minecraft.sendCommand("time set " + words[1]);
                case "weather" -> minecraft.sendCommand("weather " + words[1]);
                // The mods list's config button: the mod's config screen from its extension point.
                case "screen" -> {
                    final var container = containers.get("dsurround");
                    final var factory = container == null ? null : container.getCustomExtension(IConfigScreenFactory.class).orElse(null);
                    if (factory == null)
                        System.out.println("[screen] dsurround has no config screen");
                    else
                        minecraft.setScreen(factory.createScreen(container, minecraft.screen));
                    printScreen(minecraft.screen);
                }
                case "press" -> {
                    final var label = line.substring(line.indexOf(' ') + 1);
                    if (minecraft.screen == null || !minecraft.screen.press(label))
                        System.out.println("[screen] nothing to press: " + label);
                    printScreen(minecraft.screen);
                }
                case "exit" -> {
                    return;
                }
                default -> System.out.println("[host] Unknown control: " + line);
            }
        }
    }

    /// The screen's title and widgets, a `[screen]` line each.
    private static void printScreen(final Screen screen) {
        if (screen == null) {
            System.out.println("[screen] none");
            return;
        }
        System.out.println("[screen] " + screen.getTitle().getString());
        screen.describe(text -> System.out.println("[screen]   " + text));
    }

    /// The folder or jar that holds a resource found on the class path.
    private static Path rootOf(final URL resource) {
        try {
            final var url = resource.toString();
            if (url.startsWith("jar:"))
                return Path.of(new URL(url.substring(4, url.indexOf("!/"))).toURI());
            return Path.of(resource.toURI()).getParent().getParent();
        } catch (final URISyntaxException | IOException e) {
            throw new IllegalStateException("Unable to locate " + resource, e);
        }
    }

    /// The `[[mods]]` tables of a mods.toml, as key-value maps.
    private static List<Map<String, String>> readMods(final URL toml) throws IOException {
        final var mods = new ArrayList<Map<String, String>>();
        Map<String, String> current = null;
        try (var reader = new BufferedReader(new InputStreamReader(toml.openStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.strip();
                if (line.startsWith("[")) {
                    current = line.equals("[[mods]]") ? new HashMap<>() : null;
                    if (current != null)
                        mods.add(current);
                } else if (current != null && line.contains("=") && !line.startsWith("#")) {
                    final var key = line.substring(0, line.indexOf('=')).strip();
                    final var value = line.substring(line.indexOf('=') + 1).strip();
                    // Unlike the TOML parser FML uses, this keeps only one-line key = value pairs
                    // under [[mods]], strips at most one quote at each end and handles no escapes,
                    // arrays or trailing comments, so version = "1.0" # note gives 1.0" # note.
                    current.put(key, value.replaceAll("^\"|\"$", ""));
                }
            }
        }
        return mods;
    }

    /// Constructs every class in the mod file marked @Mod for the client, given its mod's container when its
    /// constructor takes one.
    private static void constructMods(final Path root, final Map<String, ModContainer> containers) throws IOException {
        final var contents = JarContents.ofPath(root);
        final var modClasses = new ArrayList<String>();
        contents.visitContent("", (path, resource) -> {
            if (!path.endsWith(".class"))
                return;
            try (var in = resource.open()) {
                if (isMod(in.readAllBytes()))
                    modClasses.add(path.substring(0, path.length() - 6).replace('/', '.'));
            } catch (final IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        // Each @Mod class is constructed whatever its dist value says, while FML skips classes
        // marked only for the dedicated server when it runs a client.
        for (final var name : modClasses)
            try {
                final var type = Class.forName(name);
                // FML gives each mods.toml entry its own container; here containers are keyed by
                // the @Mod value, so classes naming the same id share one, and an id with no
                // mods.toml entry still gets one.
                final var container = containers.computeIfAbsent(type.getAnnotation(net.neoforged.fml.common.Mod.class).value(), ModContainer::new);
                try {
                    // FML passes any mix of the mod's IEventBus, ModContainer and Dist to the
                    // constructor; here only a constructor taking just a ModContainer, or else one
                    // with no arguments, is tried, and any other shape ends in
                    // IllegalStateException.
                    type.getDeclaredConstructor(ModContainer.class).newInstance(container);
                } catch (final NoSuchMethodException e) {
                    type.getDeclaredConstructor().newInstance();
                }
            } catch (final ReflectiveOperationException e) {
                throw new IllegalStateException("Unable to construct the mod class " + name, e);
            }
    }

    private static boolean isMod(final byte[] classFile) {
        final var found = new boolean[1];
        new ClassReader(classFile).accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(final String descriptor, final boolean visible) {
                found[0] |= descriptor.equals(MOD_ANNOTATION);
                return null;
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        return found[0];
    }
}

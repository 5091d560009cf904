// Part of the loader's stand-in: the java agent that boots Mixin and MixinExtras and applies the mods' mixins as classes load.
package net.neoforged.fml.loading.mixin;

import com.llamalad7.mixinextras.MixinExtrasBootstrap;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

/**
 * Boots Mixin in premain and adds a transformer that mixes every class the application class loader defines.
 * The agent argument is an optional comma-separated list of mixin configs; without it the configs are the
 * {@code config} values of the {@code [[mixins]]} tables of every {@code META-INF/neoforge.mods.toml} on the class path.
 */
public final class MixinAgent {
    /** Every error Mixin raised while transforming a class; the class concerned failed to load. */
    public static final List<Throwable> FAILURES = Collections.synchronizedList(new ArrayList<>());

    private static final String[] SKIPPED = {
        "java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/", "org/objectweb/asm/",
        "com/llamalad7/mixinextras/", "com/google/", "net/neoforged/fml/loading/mixin/", "org/junit/",
        "org/apache/maven/", "org/jetbrains/", "it/unimi/", "org/joml/", "org/lwjgl/"
    };
    /** A truncated class file: defining it throws ClassFormatError, so a class Mixin failed on never loads unmixed. */
    private static final byte[] BROKEN = {(byte) 0xCA, (byte) 0xFE, (byte) 0xBA, (byte) 0xBE, 0, 0};

    private MixinAgent() {}

    public static void premain(String args, Instrumentation inst) {
        MixinBootstrap.init();
        IMixinTransformer transformer = ((HostMixinService) MixinService.getService()).createTransformer();
        MixinExtrasBootstrap.init();
        for (String config : configs(args)) Mixins.addConfiguration(config);
        HostPlatformAgent.gotoPhase(MixinEnvironment.Phase.DEFAULT);
        inst.addTransformer(new Transformer(transformer), false);
    }

    public static void agentmain(String args, Instrumentation inst) {
        premain(args, inst);
    }

    private static List<String> configs(String args) {
        List<String> configs = new ArrayList<>();
        if (args != null && !args.isBlank()) {
            for (String config : args.split(",")) if (!config.isBlank()) configs.add(config.trim());
            return configs;
        }
        try {
            for (URL url : Collections.list(ClassLoader.getSystemResources("META-INF/neoforge.mods.toml"))) {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream(), StandardCharsets.UTF_8))) {
                    readMixinConfigs(in, configs);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return configs;
    }

    /** Adds the {@code config = "…"} value of each {@code [[mixins]]} table; a line-based reading of the TOML. */
    private static void readMixinConfigs(BufferedReader in, List<String> configs) throws IOException {
        boolean inMixins = false;
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.startsWith("[")) {
                int hash = line.indexOf('#');
                inMixins = (hash < 0 ? line : line.substring(0, hash)).trim().equals("[[mixins]]");
                continue;
            }
            int eq = line.indexOf('=');
            if (!inMixins || eq < 0 || !line.substring(0, eq).trim().equals("config")) continue;
            String value = line.substring(eq + 1).trim();
            if (value.isEmpty() || (value.charAt(0) != '"' && value.charAt(0) != '\'')) continue;
            int end = value.indexOf(value.charAt(0), 1);
            if (end > 0) configs.add(value.substring(1, end));
        }
    }

    private record Transformer(IMixinTransformer transformer) implements ClassFileTransformer {
        @Override
        public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
            if (loader == null || name == null || redefined != null) return null;
            for (String prefix : SKIPPED) if (name.startsWith(prefix)) return null;
            try {
                byte[] out = transformer.transformClass(MixinEnvironment.getCurrentEnvironment(), name.replace('/', '.'), bytes);
                return out == bytes ? null : out;
            } catch (Throwable t) {
                FAILURES.add(t);
                System.err.println("[mixin] " + name.replace('/', '.') + " failed to transform and will not load:");
                for (Throwable cause = t; cause != null; cause = cause.getCause()) System.err.println("  " + cause);
                if (HostMixinService.DEBUG) t.printStackTrace();
                return BROKEN.clone();
            }
        }
    }
}

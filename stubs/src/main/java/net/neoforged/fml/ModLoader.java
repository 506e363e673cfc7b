// Stand-in for NeoForge's class net.neoforged.fml.ModLoader: finds, constructs and wires the mods on the class path.
package net.neoforged.fml;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class ModLoader {
    private static final String MOD_DESCRIPTOR = "Lnet/neoforged/fml/common/Mod;";
    private static final String SUBSCRIBER_DESCRIPTOR = "Lnet/neoforged/fml/common/EventBusSubscriber;";

    /** Mod id -> its mod bus, in load order. Mods load once per JVM; a later boot reuses them. */
    private static final Map<String, IEventBus> MOD_BUSES = new LinkedHashMap<>();
    /** Subscribers for a side not loaded yet (the client's, on a dedicated server). */
    private static final List<Class<?>> PENDING_SUBSCRIBERS = new ArrayList<>();
    private static final Set<Dist> LOADED_SIDES = new LinkedHashSet<>();

    private ModLoader() {
    }

    /**
     * Stand-in loading, as FML does it: each @Mod class gets its own bus and is constructed with it,
     * each @EventBusSubscriber class of this side is registered on the game bus (or its mod's bus for
     * bus = MOD), then RegisterEvent is posted on every mod bus for each registry.
     */
    public static synchronized Map<String, IEventBus> load(Dist dist) {
        if (LOADED_SIDES.isEmpty()) {
            List<Class<?>> subscribers = new ArrayList<>();
            for (Class<?> type : findAnnotatedClasses()) {
                Mod mod = type.getAnnotation(Mod.class);
                if (mod != null) {
                    IEventBus modBus = BusBuilder.builder().build();
                    MOD_BUSES.put(mod.value(), modBus);
                    construct(type, modBus, dist);
                }
                if (type.isAnnotationPresent(EventBusSubscriber.class)) {
                    subscribers.add(type);
                }
            }
            PENDING_SUBSCRIBERS.addAll(subscribers);
            registerSubscribers(dist);
            for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
                MOD_BUSES.values().forEach(bus -> bus.post(new RegisterEvent(registry.key(), registry)));
            }
        } else if (!LOADED_SIDES.contains(dist)) {
            registerSubscribers(dist);
        }
        LOADED_SIDES.add(dist);
        return Collections.unmodifiableMap(MOD_BUSES);
    }

    private static void construct(Class<?> type, IEventBus modBus, Dist dist) {
        try {
            Constructor<?> constructor = type.getConstructors()[0];
            Object[] args = Arrays.stream(constructor.getParameterTypes())
                    .map(param -> param == IEventBus.class ? modBus : param == Dist.class ? dist : null)
                    .toArray();
            constructor.newInstance(args);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Failed to construct mod " + type.getName(), e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to construct mod " + type.getName(), e);
        }
    }

    private static void registerSubscribers(Dist dist) {
        PENDING_SUBSCRIBERS.removeIf(type -> {
            EventBusSubscriber sub = type.getAnnotation(EventBusSubscriber.class);
            if (!Arrays.asList(sub.value()).contains(dist)) {
                return false;
            }
            String modId = sub.modid().isEmpty() ? MOD_BUSES.keySet().iterator().next() : sub.modid();
            IEventBus bus = sub.bus() == EventBusSubscriber.Bus.MOD ? MOD_BUSES.get(modId) : NeoForge.EVENT_BUS;
            if (bus == null) {
                return false;
            }
            bus.register(type);
            return true;
        });
    }

    /** The classes on the class path annotated @Mod or @EventBusSubscriber, found by their bytes and not initialised. */
    private static List<Class<?>> findAnnotatedClasses() {
        Set<String> names = new LinkedHashSet<>();
        forEachResource("", ".class", (name, bytes) -> {
            String text = new String(bytes, StandardCharsets.ISO_8859_1);
            if (text.contains(MOD_DESCRIPTOR) || text.contains(SUBSCRIBER_DESCRIPTOR)) {
                names.add(name.substring(0, name.length() - ".class".length()).replace('/', '.'));
            }
        });
        List<Class<?>> classes = new ArrayList<>();
        for (String name : names) {
            try {
                Class<?> type = Class.forName(name, false, ModLoader.class.getClassLoader());
                if (type.isAnnotationPresent(Mod.class) || type.isAnnotationPresent(EventBusSubscriber.class)) {
                    classes.add(type);
                }
            } catch (ClassNotFoundException | LinkageError e) {
                // a class of another class loader or a broken jar: not a mod class
            }
        }
        return classes;
    }

    /**
     * Stand-in: gives each class path resource whose name starts with prefix and ends with suffix, with
     * its bytes, once per name (the first root that has it wins), from directory and jar roots.
     */
    public static void forEachResource(String prefix, String suffix, BiConsumer<String, byte[]> action) {
        Set<String> seen = new LinkedHashSet<>();
        for (Path root : classPathRoots()) {
            try {
                if (Files.isDirectory(root)) {
                    try (Stream<Path> files = Files.walk(root)) {
                        for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                            String name = root.relativize(file).toString().replace(File.separatorChar, '/');
                            if (name.startsWith(prefix) && name.endsWith(suffix) && seen.add(name)) {
                                action.accept(name, Files.readAllBytes(file));
                            }
                        }
                    }
                } else if (Files.isRegularFile(root) && root.toString().endsWith(".jar")) {
                    try (ZipFile jar = new ZipFile(root.toFile())) {
                        for (ZipEntry entry : Collections.list(jar.entries())) {
                            String name = entry.getName();
                            if (!entry.isDirectory() && name.startsWith(prefix) && name.endsWith(suffix) && seen.add(name)) {
                                try (InputStream in = jar.getInputStream(entry)) {
                                    action.accept(name, in.readAllBytes());
                                }
                            }
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException("Could not read class path root " + root, e);
            }
        }
    }

    /** java.class.path, the URLs of URL class loaders above this class (as under exec:java), and directory roots. */
    private static Set<Path> classPathRoots() {
        Set<Path> roots = new LinkedHashSet<>();
        ClassLoader loader = ModLoader.class.getClassLoader();
        try {
            Enumeration<URL> dirs = loader.getResources("");
            while (dirs.hasMoreElements()) {
                addRoot(roots, dirs.nextElement());
            }
            for (ClassLoader l = loader; l != null; l = l.getParent()) {
                if (l instanceof URLClassLoader urls) {
                    for (URL url : urls.getURLs()) {
                        addRoot(roots, url);
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
            if (!entry.isEmpty()) {
                roots.add(Path.of(entry).toAbsolutePath().normalize());
            }
        }
        return roots;
    }

    private static void addRoot(Set<Path> roots, URL url) {
        if ("file".equals(url.getProtocol())) {
            try {
                roots.add(Path.of(url.toURI()).toAbsolutePath().normalize());
            } catch (URISyntaxException e) {
                throw new IllegalArgumentException(url.toString(), e);
            }
        }
    }
}

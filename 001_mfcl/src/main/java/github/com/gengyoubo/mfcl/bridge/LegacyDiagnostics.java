/*
 * Collects process-wide diagnostics about legacy code. Missing mappings and legacy exceptions are
 * merged by key into a bounded concurrent map, and each entry keeps a hit count. Event classes
 * passed to posted() are remembered, so subscriptions() can mark each reflected listener method as
 * delivered or not. attach() must supply the legacy class loader first; until then subscriptions()
 * returns an empty list and blamed sources carry no archive suffix. clear() resets findings and
 * posted-event state but leaves the loader and the tracking flag as they are.
 */
package github.com.gengyoubo.mfcl.bridge;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class LegacyDiagnostics {
    public enum Kind { MISSING_MAPPING, LEGACY_EXCEPTION }

    /**
     * Immutable copy of an Entry, taken under that entry's lock; firstSeen is epoch milliseconds
     * from when the entry was created.
     */
    public record Finding(Kind kind, String key, String detail, String source, long count, long firstSeen) {}

    /**
     * delivered is true when the listener's parameter type name was in POSTED at the moment
     * subscriptions() ran.
     */
    public record Subscription(String bus, String event, String listener, String source, boolean delivered) {}

    /**
     * Caps distinct finding keys. Once 512 keys exist, new keys are dropped silently while
     * existing keys keep counting.
     */
    private static final int LIMIT = 512;
    /**
     * Class-name prefixes treated as host or library code when choosing which stack frame to
     * blame; matching is a plain startsWith.
     */
    private static final String[] HOST_PACKAGES = {"java.", "javax.", "jdk.", "sun.", "com.sun.", "github.com.gengyoubo.mfcl.", "net.minecraft.", "net.minecraftforge.", "cpw.mods.fml.", "com.google.", "com.mojang.", "org.apache.", "org.objectweb.", "io.netty.", "scala.", "kotlin."};

    /**
     * Keyed by finding key alone, so the kind, detail and source of the first record for a key are
     * kept for every later hit.
     */
    private static final Map<String, Entry> FINDINGS = new ConcurrentHashMap<>();
    /**
     * Names of every class in a posted event's superclass chain, so a listener on a parent event
     * type counts as delivered.
     */
    private static final Set<String> POSTED = ConcurrentHashMap.newKeySet();
    /**
     * Concrete event classes already walked, so each class's chain is expanded only once.
     */
    private static final Set<Class<?>> POSTED_TYPES = ConcurrentHashMap.newKeySet();
    private static volatile ClassLoader legacyLoader;
    /**
     * Set only by eventTrackingInstalled() and never reset, not even by clear().
     */
    private static volatile boolean eventTracking;

    private LegacyDiagnostics() {}

    public static void attach(ClassLoader loader) {
        legacyLoader = loader;
    }

    public static void missingMapping(String key, String detail) {
        record(Kind.MISSING_MAPPING, key, detail, null);
    }

    /**
     * The key combines the operation with the blamed source, so one operation failing in two
     * different mods yields two entries; the detail is the deepest cause's toString().
     */
    public static void legacyFailure(String operation, Throwable failure) {
        if (failure == null) return;
        String source = source(failure);
        Throwable root = failure;
        while (root.getCause() != null && root.getCause() != root) root = root.getCause();
        record(Kind.LEGACY_EXCEPTION, operation + " @ " + source, root.toString(), source);
    }

    public static void posted(Object event) {
        // Set.add returns false for a class seen before, so repeated events of one class cost a
        // single set lookup.
        if (event == null || !POSTED_TYPES.add(event.getClass())) return;
        // Example: posting an instance of B, where B extends A, adds the names of both B and A.
        for (Class<?> type = event.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            POSTED.add(type.getName());
        }
    }

    public static List<Finding> findings(Kind kind) {
        ArrayList<Finding> result = new ArrayList<>();
        for (Entry entry : FINDINGS.values()) {
            // A null kind matches every entry.
            if (kind != null && entry.kind != kind) continue;
            // Locks the entry so the count read is consistent with the increments made in
            // record().
            synchronized (entry) {
                result.add(new Finding(entry.kind, entry.key, entry.detail, entry.source, entry.count, entry.firstSeen));
            }
        }
        // Highest count first, with ties ordered by key; counts 7, 7, 3 under keys "b", "a", "c"
        // come out as a, b, c.
        result.sort(Comparator.comparingLong(Finding::count).reversed().thenComparing(Finding::key));
        return result;
    }

    public static void eventTrackingInstalled() {
        eventTracking = true;
    }

    public static boolean eventTracking() {
        return eventTracking;
    }

    public static Set<String> postedEvents() {
        return Set.copyOf(POSTED);
    }

    /**
     * Reflects into the legacy loader's three static buses plus the bus returned by the common
     * handler. On any reflective or linkage failure, rows already collected are kept and one
     * placeholder row describing the failure is appended.
     */
    public static List<Subscription> subscriptions() {
        ClassLoader loader = legacyLoader;
        if (loader == null) return List.of();
        ArrayList<Subscription> result = new ArrayList<>();
        try {
            // initialize=false, so the lookup does not run the class's static initializers.
            Class<?> forge = Class.forName("net.minecraftforge.common.MinecraftForge", false, loader);
            for (String bus : List.of("EVENT_BUS", "TERRAIN_GEN_BUS", "ORE_GEN_BUS")) {
                subscriptions(bus, forge.getField(bus).get(null), loader, result);
            }
            Object handler = Class.forName("cpw.mods.fml.common.FMLCommonHandler", false, loader).getMethod("instance").invoke(null);
            subscriptions("FML", handler.getClass().getMethod("bus").invoke(handler), loader, result);
        } catch (ReflectiveOperationException | LinkageError unavailable) {
            result.add(new Subscription("?", "?", "old event buses unavailable: " + unavailable, "?", false));
        }
        // Undelivered rows come first because Boolean false orders before true; then rows are
        // ordered by event and listener name.
        result.sort(Comparator.comparing(Subscription::delivered).thenComparing(Subscription::event).thenComparing(Subscription::listener));
        return result;
    }

    public static void clear() {
        FINDINGS.clear();
        POSTED.clear();
        POSTED_TYPES.clear();
    }

    /**
     * Builds the cause chain with the innermost cause first by inserting each cause at index 0, so
     * the search starts where the failure began; for a wrapper W caused by C, C's frames are
     * scanned before W's. Returns "Class.method:line [archive]" for the first non-host frame, or
     * "host" when every frame matches a host prefix.
     */
    static String source(Throwable failure) {
        ArrayList<Throwable> chain = new ArrayList<>();
        // The contains check ends the walk if a cause repeats, so a cyclic chain cannot loop
        // forever.
        for (Throwable current = failure; current != null && !chain.contains(current); current = current.getCause()) {
            chain.add(0, current);
        }
        for (Throwable current : chain) {
            for (StackTraceElement frame : current.getStackTrace()) {
                if (!host(frame.getClassName())) {
                    return frame.getClassName() + "." + frame.getMethodName() + ":" + frame.getLineNumber()
                            + archive(frame.getClassName());
                }
            }
        }
        return "host";
    }

    private static boolean host(String type) {
        for (String prefix : HOST_PACKAGES) {
            if (type.startsWith(prefix)) return true;
        }
        return false;
    }

    /**
     * Resolves the name through the legacy loader without initializing the class; the suffix is
     * empty when there is no loader or the class cannot be loaded.
     */
    private static String archive(String type) {
        ClassLoader loader = legacyLoader;
        if (loader == null) return "";
        try {
            return archive(Class.forName(type, false, loader));
        } catch (ReflectiveOperationException | LinkageError absent) {
            return "";
        }
    }

    /**
     * Takes the last path segment of the code source location after cutting everything from the
     * first '!'. Searching from length-2 keeps a trailing slash, so "/mods/foo.jar" gives "
     * [foo.jar]" and "/build/classes/" gives " [classes/]".
     */
    private static String archive(Class<?> type) {
        try {
            CodeSource code = type.getProtectionDomain().getCodeSource();
            if (code == null || code.getLocation() == null) return "";
            String path = code.getLocation().getPath();
            int bang = path.indexOf('!');
            if (bang >= 0) path = path.substring(0, bang);
            return " [" + path.substring(path.lastIndexOf('/', path.length() - 2) + 1) + "]";
        } catch (SecurityException hidden) {
            return "";
        }
    }

    /**
     * Reads the bus's private "listeners" map, whose keys are either Class objects or listener
     * instances. It walks each owner's class hierarchy for one-parameter methods carrying the
     * SubscribeEvent annotation loaded from the same legacy loader, so the annotation identity
     * matches.
     */
    private static void subscriptions(String bus, Object eventBus, ClassLoader loader, List<Subscription> result)
            throws ReflectiveOperationException {
        Field field = eventBus.getClass().getDeclaredField("listeners");
        field.setAccessible(true);
        Map<Object, ?> listeners = (Map<Object, ?>) field.get(eventBus);
        Class<? extends Annotation> annotation = (Class<? extends Annotation>)
                Class.forName("cpw.mods.fml.common.eventhandler.SubscribeEvent", false, loader);
        // Iterates over a copy of the keys rather than the live map.
        for (Object listener : List.copyOf(listeners.keySet())) {
            Class<?> owner = listener instanceof Class<?> type ? type : listener.getClass();
            for (Class<?> type = owner; type != null && type != Object.class; type = type.getSuperclass()) {
                for (Method method : type.getDeclaredMethods()) {
                    if (!method.isAnnotationPresent(annotation) || method.getParameterCount() != 1) continue;
                    String event = method.getParameterTypes()[0].getName();
                    result.add(new Subscription(bus, event, owner.getName() + "." + method.getName(),
                            archive(owner).trim(), POSTED.contains(event)));
                }
            }
        }
    }

    /**
     * A plain get handles keys already present. computeIfAbsent then makes racing threads share
     * one Entry, so no increment is lost, and the lock guards the count itself.
     */
    private static void record(Kind kind, String key, String detail, String source) {
        try {
            Entry entry = FINDINGS.get(key);
            if (entry == null) {
                if (FINDINGS.size() >= LIMIT) return;
                entry = FINDINGS.computeIfAbsent(key, ignored -> new Entry(kind, key,
                        detail == null ? "" : truncate(detail), source));
            }
            synchronized (entry) {
                entry.count++;
            }
        } catch (RuntimeException ignored) {
            // Diagnostics must never turn into a second failure for the caller.
        }
    }

    private static String truncate(String value) {
        return value.length() <= 512 ? value : value.substring(0, 512);
    }

    /**
     * Mutable record behind each Finding: count is guarded by the entry's own monitor, and
     * firstSeen is fixed when the entry is constructed.
     */
    private static final class Entry {
        final Kind kind;
        final String key;
        final String detail;
        final String source;
        final long firstSeen = System.currentTimeMillis();
        long count;

        Entry(Kind kind, String key, String detail, String source) {
            this.kind = kind;
            this.key = key;
            this.detail = detail;
            this.source = source;
        }
    }
}

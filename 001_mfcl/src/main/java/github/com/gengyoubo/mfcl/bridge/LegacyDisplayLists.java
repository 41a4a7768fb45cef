/*
 * Records legacy display lists on the CPU so they can be replayed later. Each owner class gets its
 * own Domain, holding an ID counter, the finished lists and a per-thread in-progress Recording, so
 * IDs and lists of different owners stay separate. Calls must run begin, then record or geometry,
 * then end on one thread. record() checks glBegin/glEnd pairing, and end() freezes the entries
 * under the list ID. call() either records a nested glCallList while compiling or hands the stored
 * entries to LegacyWorldGraphics for replay. ACTIVE mirrors the current Recording per thread, so
 * geometry() and compiling() work without an owner.
 */
package github.com.gengyoubo.mfcl.bridge;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.lwjgl.opengl.GL11;

/** CPU-side compatibility recorder for complete glBegin/glEnd display lists. */
public final class LegacyDisplayLists {
    /**
     * A stored list mixes raw GL command calls with captured vertex primitives, in recording
     * order.
     */
    public sealed interface Entry permits CommandEntry, GeometryEntry {}
    public record CommandEntry(String operation, List<Double> arguments) implements Entry {
        /**
         * Copies the arguments so a stored command cannot change later; List.copyOf rejects null
         * elements.
         */
        public CommandEntry { arguments = List.copyOf(arguments); }
    }
    public record GeometryEntry(LegacyVertexStream.Primitive primitive, boolean inheritTexture,
                                boolean inheritColor, boolean inheritNormal) implements Entry {}

    private static final ThreadLocal<Recording> ACTIVE = new ThreadLocal<>();
    /**
     * ClassValue creates one Domain per owner class on first use and reuses it afterwards.
     */
    private static final ClassValue<Domain> DOMAINS = new ClassValue<>() {
        @Override protected Domain computeValue(Class<?> type) { return new Domain(); }
    };

    private LegacyDisplayLists() {}

    /**
     * Reserves a block of range IDs and returns the first. The counter starts at 1, so 0 means
     * nothing was reserved. Example: a first generate(o, 3) returns 1 and moves the counter to 4,
     * and a following generate(o, 2) returns 4. addExact throws instead of wrapping past
     * Integer.MAX_VALUE.
     */
    public static int generate(Class<?> owner, int range) {
        if (range < 0) throw new IllegalArgumentException("Negative display list range");
        if (range == 0) return 0;
        return DOMAINS.get(owner).next.getAndUpdate(next -> Math.addExact(next, range));
    }

    public static void begin(Class<?> owner, int id, int mode) {
        if (id <= 0) throw new IllegalArgumentException("Invalid display list ID");
        // The list is only recorded, never executed immediately, which is why GL_COMPILE is the
        // only mode accepted.
        if (mode != GL11.GL_COMPILE) {
            throw new UnsupportedOperationException("Only GL_COMPILE is available without a host world renderer");
        }
        Domain domain = DOMAINS.get(owner);
        // Nesting is checked per owner and per thread.
        if (domain.recording.get() != null) throw new IllegalStateException("Nested display list compilation");
        Recording recording = new Recording(id);
        domain.recording.set(recording);
        ACTIVE.set(recording);
    }

    public static void end(Class<?> owner) {
        Domain domain = DOMAINS.get(owner);
        Recording recording = domain.recording.get();
        if (recording == null) throw new IllegalStateException("No display list compilation");
        if (recording.primitive) throw new IllegalStateException("Unclosed display list primitive");
        // Stores an immutable copy; compiling the same ID again replaces the earlier list.
        domain.lists.put(recording.id, List.copyOf(recording.entries));
        domain.recording.remove();
        ACTIVE.remove();
    }

    public static boolean compiling() { return ACTIVE.get() != null; }

    /**
     * Returns false when this owner is not compiling on the current thread, so the caller runs the
     * call directly. Otherwise the call is validated against the glBegin/glEnd state and stored
     * instead of executed. A failed check throws but leaves the recording open.
     */
    public static boolean record(Class<?> owner, String operation, double[] arguments) {
        Recording recording = DOMAINS.get(owner).recording.get();
        if (recording == null) return false;
        if (operation.equals("glBegin(I)V")) {
            if (recording.primitive) throw new IllegalStateException("Nested display list primitive");
            recording.primitive = true;
        } else if (operation.equals("glEnd()V")) {
            if (!recording.primitive) throw new IllegalStateException("Display list primitive was not started");
            recording.primitive = false;
        } else if (operation.startsWith("glVertex") && !recording.primitive) {
            throw new IllegalStateException("Display list vertex outside a primitive");
        }
        // Hard cap of one million entries per list, counting geometry entries as well.
        if (recording.entries.size() >= 1_000_000) throw new IllegalStateException("Display list command limit exceeded");
        ArrayList<Double> values = new ArrayList<>(arguments.length);
        for (double value : arguments) values.add(value);
        recording.entries.add(new CommandEntry(operation, values));
        return true;
    }

    /**
     * Attaches to whatever recording is active on this thread, whichever owner started it; it does
     * nothing when not compiling.
     */
    public static void geometry(LegacyVertexStream.Primitive primitive) {
        geometry(primitive, false, false, false);
    }

    public static void geometry(LegacyVertexStream.Primitive primitive, boolean inheritTexture,
                                boolean inheritColor, boolean inheritNormal) {
        Recording recording = ACTIVE.get();
        if (recording != null) {
            recording.entries.add(new GeometryEntry(primitive, inheritTexture, inheritColor, inheritNormal));
        }
    }

    /**
     * While compiling, the call is stored as a command rather than run. An unknown ID is ignored;
     * a known one needs an active world renderer or throws.
     */
    public static void call(Class<?> owner, int id) {
        if (record(owner, "glCallList(I)V", new double[]{id})) return;
        List<Entry> entries = DOMAINS.get(owner).lists.get(id);
        if (entries == null) return;
        if (LegacyWorldGraphics.active()) {
            LegacyWorldGraphics.replayEntries(owner, entries);
            return;
        }
        throw new UnsupportedOperationException("Legacy display list " + id + " requires a connected host world renderer");
    }

    public static boolean exists(Class<?> owner, int id) {
        return DOMAINS.get(owner).lists.containsKey(id);
    }

    /**
     * Removes IDs in [first, first+range): delete(o, 4, 2) drops 4 and 5. Freed IDs are not handed
     * back to generate().
     */
    public static void delete(Class<?> owner, int first, int range) {
        if (range < 0) throw new IllegalArgumentException("Negative display list range");
        int limit = Math.addExact(first, range);
        DOMAINS.get(owner).lists.keySet().removeIf(id -> id >= first && id < limit);
    }

    public static List<Entry> entries(Class<?> owner, int id) {
        // Unknown IDs yield an empty list.
        return DOMAINS.get(owner).lists.getOrDefault(id, List.of());
    }
    public static List<CommandEntry> commands(Class<?> owner, int id) {
        return entries(owner, id).stream().filter(CommandEntry.class::isInstance)
                .map(CommandEntry.class::cast).toList();
    }
    /**
     * "commands" counts every entry, geometry entries included.
     */
    public static Map<String, Integer> statistics(Class<?> owner) {
        Map<Integer, List<Entry>> lists = DOMAINS.get(owner).lists;
        return Map.of("lists", lists.size(), "commands",
                lists.values().stream().mapToInt(List::size).sum());
    }

    private static final class Recording {
        /**
         * primitive is true between glBegin and glEnd.
         */
        final int id; final List<Entry> entries = new ArrayList<>(); boolean primitive;
        Recording(int id) { this.id = id; }
    }
    private static final class Domain {
        final AtomicInteger next = new AtomicInteger(1);
        final Map<Integer, List<Entry>> lists = new ConcurrentHashMap<>();
        final ThreadLocal<Recording> recording = new ThreadLocal<>();
    }
}

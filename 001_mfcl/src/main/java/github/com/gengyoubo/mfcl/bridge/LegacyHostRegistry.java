/*
 * Gives host-supplied items and blocks numeric ids and names inside the legacy registries of one
 * class loader. Each loader gets a Domain, created on first registration, which marks every id the
 * two legacy registries already use and then hands out free ids counting down from a ceiling.
 * Lookups such as itemId and blockById check the Domain first, by object identity or id. Otherwise
 * they call a static mfcl$original$ method on the class passed in. Domains also hold translation
 * label suppliers with a revision counter, and all access to DOMAINS happens inside methods
 * synchronized on the class.
 */
package github.com.gengyoubo.mfcl.bridge;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Supplier;

/** Per-loader identities for host items and blocks, reserved from ids free in the legacy registries. */
public final class LegacyHostRegistry {
    /**
     * Weakly keyed, so a Domain goes away once its loader is unreachable; close() drops it
     * earlier.
     */
    private static final Map<ClassLoader, Domain> DOMAINS = new WeakHashMap<>();

    private static final class Domain {
        /**
         * Identity maps compare items and blocks by reference, not equals().
         */
        final Map<Object, Integer> ids = new IdentityHashMap<>();
        final Map<Integer, Object> items = new HashMap<>();
        final Map<Integer, Object> blocks = new HashMap<>();
        final Map<String, Object> itemNames = new HashMap<>();
        final Map<String, Object> blockNames = new HashMap<>();
        final Map<Object, String> names = new IdentityHashMap<>();
        final Map<Object, Object> blockItems = new IdentityHashMap<>();
        final Map<String, Supplier<String>> labels = new HashMap<>();
        /**
         * Incremented on each label() call, so callers can tell when translations() may have
         * changed.
         */
        long revision;
        final Set<Integer> occupied = new HashSet<>();

        /**
         * Reads the two static registry fields reflectively and marks each registered value's id
         * as occupied. Reflective failures propagate out of the register or label call that
         * created the Domain.
         */
        Domain(ClassLoader loader) throws Exception {
            for (String[] entry : List.of(
                    new String[] {"net.minecraft.item.Item", "field_150901_e"},
                    new String[] {"net.minecraft.block.Block", "field_149771_c"})) {
                Object registry = loader.loadClass(entry[0]).getField(entry[1]).get(null);
                Method id = registry.getClass().getMethod("func_148757_b", Object.class);
                for (Object value : (Iterable<?>) registry) {
                    occupied.add((Integer) id.invoke(registry, value));
                }
            }
        }

        int reserve(int maximum) {
            // Scans down from maximum and takes the first unoccupied id; for example, with 32767
            // and 32766 taken, 32765 is returned. Reserved ids stay occupied for the Domain's
            // life, and 0 is never handed out.
            for (int id = maximum; id > 0; id--) if (occupied.add(id)) return id;
            throw new IllegalStateException("No free read-only host identity below " + maximum);
        }
    }

    private LegacyHostRegistry() {}

    private static Domain create(ClassLoader loader) throws Exception {
        // Created lazily; it is called only from synchronized methods.
        Domain value = DOMAINS.get(loader);
        if (value == null) {
            value = new Domain(loader);
            DOMAINS.put(loader, value);
        }
        return value;
    }

    public static synchronized void registerItem(ClassLoader loader, String id, Object item) throws Exception {
        if (!id.startsWith("mfcl_host:")) throw new IllegalArgumentException("Host identity namespace required");
        Domain domain = create(loader);
        // Only item names are checked here, while registerBlock checks both name maps.
        if (domain.itemNames.containsKey(id)) throw new IllegalArgumentException("Duplicate host identity: " + id);
        // Items reserve from 32767 down; blocks reserve from the lower ceiling 4095.
        int key = domain.reserve(32767);
        domain.ids.put(item, key);
        domain.items.put(key, item);
        domain.itemNames.put(id, item);
        domain.names.put(item, id);
    }

    public static synchronized void registerBlock(ClassLoader loader, String id,
                                                  Object block, Object item) throws Exception {
        if (!id.startsWith("mfcl_host:")) throw new IllegalArgumentException("Host identity namespace required");
        Domain domain = create(loader);
        if (domain.itemNames.containsKey(id) || domain.blockNames.containsKey(id)) {
            throw new IllegalArgumentException("Duplicate host identity: " + id);
        }
        int key = domain.reserve(4095);
        domain.ids.put(block, key);
        // A block and its item share one id, so itemById and blockById with that id return the
        // pair.
        domain.ids.put(item, key);
        domain.items.put(key, item);
        domain.blocks.put(key, block);
        domain.itemNames.put(id, item);
        domain.blockNames.put(id, block);
        domain.names.put(item, id);
        domain.names.put(block, id);
        // Lets itemFromBlock return the paired item without using the fallback.
        domain.blockItems.put(block, item);
    }

    public static synchronized Object item(ClassLoader loader, String id) {
        Domain domain = DOMAINS.get(loader);
        return domain == null ? null : domain.itemNames.get(id);
    }

    public static synchronized Object block(ClassLoader loader, String id) {
        Domain domain = DOMAINS.get(loader);
        return domain == null ? null : domain.blockNames.get(id);
    }

    public static synchronized String name(ClassLoader loader, Object value) {
        Domain domain = DOMAINS.get(loader);
        return domain == null ? null : domain.names.get(value);
    }

    public static synchronized void label(ClassLoader loader,
                                          String key,
                                          Supplier<String> name) throws Exception {
        Domain domain = create(loader);
        // Replaces any earlier supplier for the same key.
        domain.labels.put(key, name);
        domain.revision++;
    }

    public static synchronized long revision(ClassLoader loader) {
        Domain domain = DOMAINS.get(loader);
        // Returns zero when no Domain exists, the same as a Domain with no labels.
        return domain == null ? 0 : domain.revision;
    }

    public static synchronized Map<String, String> translations(ClassLoader loader) {
        Domain domain = DOMAINS.get(loader);
        Map<String, String> result = new HashMap<>();
        // Suppliers are invoked on every call while holding the class lock, so the map reflects
        // their current values. A loader without a Domain yields an empty map.
        if (domain != null) domain.labels.forEach((key, name) -> result.put(key, name.get()));
        return result;
    }

    public static synchronized void close(ClassLoader loader) { DOMAINS.remove(loader); }

    private static Object original(Class<?> owner, String name,
                                   Class<?> type, Object value) {
        try {
            // Finds a static one-argument method named mfcl$original$ plus name declared on owner
            // and invokes it with no receiver. Any reflective failure, including one thrown by the
            // target, becomes IllegalStateException.
            Method method = owner.getDeclaredMethod("mfcl$original$" + name, type);
            method.setAccessible(true);
            return method.invoke(null, value);
        } catch (ReflectiveOperationException failure) {
            throw new IllegalStateException("Original registry lookup failed: " + name, failure);
        }
    }

    public static synchronized int itemId(Class<?> item, Object value) {
        // The Domain is chosen by the loader of the class passed in, so a lookup sees only
        // registrations made for that loader.
        Domain domain = DOMAINS.get(item.getClassLoader());
        if (domain != null && domain.ids.containsKey(value)) return domain.ids.get(value);
        return (Integer) original(item, "func_150891_b", item, value);
    }

    public static synchronized Object itemById(Class<?> item, int id) {
        Domain domain = DOMAINS.get(item.getClassLoader());
        if (domain != null && domain.items.containsKey(id)) return domain.items.get(id);
        return original(item, "func_150899_d", int.class, id);
    }

    public static synchronized int blockId(Class<?> block, Object value) {
        Domain domain = DOMAINS.get(block.getClassLoader());
        if (domain != null && domain.ids.containsKey(value)) return domain.ids.get(value);
        return (Integer) original(block, "func_149682_b", block, value);
    }

    public static synchronized Object blockById(Class<?> block, int id) {
        Domain domain = DOMAINS.get(block.getClassLoader());
        if (domain != null && domain.blocks.containsKey(id)) return domain.blocks.get(id);
        return original(block, "func_149729_e", int.class, id);
    }

    public static synchronized Object itemFromBlock(Class<?> block, Object value) {
        Domain domain = DOMAINS.get(block.getClassLoader());
        if (domain != null && domain.blockItems.containsKey(value)) return domain.blockItems.get(value);
        try {
            // The parameter type is the Block class loaded through the owner's own loader.
            return original(block, "func_150898_a",
                    block.getClassLoader().loadClass("net.minecraft.block.Block"), value);
        } catch (ClassNotFoundException failure) {
            throw new IllegalStateException(failure);
        }
    }

    private static Object uniqueName(Class<?> owner, Object value, String target) {
        // A host-registered value gets a new UniqueIdentifier built from its full mfcl_host: id.
        // Any other value goes to the original getUniqueName overload that takes target.
        String id = name(owner.getClassLoader(), value);
        try {
            if (id != null) {
                return owner.getClassLoader()
                        .loadClass("cpw.mods.fml.common.registry.GameRegistry$UniqueIdentifier")
                        .getConstructor(String.class)
                        .newInstance(id);
            }
            return original(owner, "getUniqueName",
                    owner.getClassLoader().loadClass(target), value);
        } catch (ReflectiveOperationException failure) {
            throw new IllegalStateException(failure);
        }
    }

    public static Object uniqueItemName(Class<?> item, Object value) {
        return uniqueName(item, value, "net.minecraft.item.Item");
    }

    public static Object uniqueBlockName(Class<?> block, Object value) {
        return uniqueName(block, value, "net.minecraft.block.Block");
    }
}

/*
 * Collects a legacy runtime's creative tabs through reflection and turns each into an immutable
 * Tab with a unique key. Tabs come from the static tab array and from every registered item's
 * getCreativeTabs, deduplicated by identity in encounter order. Tabs held in static
 * CreativeTabs-typed fields count as built-in. The built-in search and inventory tabs are dropped,
 * and the other built-in tabs keep only items whose key is in customItems, disappearing when none
 * remain. Other tabs take an owner namespace from their contents or from the mod archive that
 * holds their class.
 */
package github.com.gengyoubo.mfcl.bridge;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Path;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public final class LegacyCreativeTabs {
    /**
     * The compact constructor copies contents, so a Tab cannot be changed through the list passed
     * in.
     */
    public record Tab(String key, String label, String nameKey, LegacyClientData.Stack icon,
                      List<LegacyClientData.Stack> contents, boolean builtin, boolean showTitle,
                      boolean scroll, boolean searchBar, int searchWidth) {
        public Tab {
            contents = List.copyOf(contents);
        }
    }
    private LegacyCreativeTabs() {
    }
    @SuppressWarnings("unchecked")
    public static List<Tab> read(LegacyClientData data, Set<String> customItems) throws Exception {
        return data.inLegacy(() -> {
            Class<?> type = data.loader().loadClass(
                    "net.minecraft.creativetab.CreativeTabs");
            // Identity sets compare tab objects by reference. Only public static fields whose
            // declared type is exactly CreativeTabs mark a tab as built-in.
            Set<Object> builtins = Collections.newSetFromMap(new IdentityHashMap<>());
            for (Field field : type.getFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    builtins.add(field.get(null));
                }
            }
            List<Object> sources = new ArrayList<>();
            Set<Object> seen = Collections.newSetFromMap(new IdentityHashMap<>());
            for (Object tab : (Object[]) type.getField("field_78032_a").get(null)) {
                if (tab != null && seen.add(tab)) sources.add(tab);
            }
            Class<?> itemType = data.loader().loadClass("net.minecraft.item.Item");
            Object registry = itemType.getField("field_150901_e").get(null);
            for (Object item : (Iterable<Object>) registry) {
                for (Object tab : (Object[]) itemType.getMethod("getCreativeTabs")
                        .invoke(item)) {
                    if (tab != null && seen.add(tab)) sources.add(tab);
                }
            }
            List<Tab> result = new ArrayList<>();
            Set<String> keys = new HashSet<>();
            for (Object source : sources) {
                boolean builtin = builtins.contains(source);
                String label = (String) type.getMethod("func_78013_b").invoke(source);
                // The label filter applies only to built-ins. A mod tab labelled "search" is kept.
                if (builtin && (label.equals("search") || label.equals("inventory"))) {
                    continue;
                }
                List<Object> originals = new ArrayList<>();
                type.getMethod("func_78018_a", List.class).invoke(source, originals);
                List<LegacyClientData.Stack> contents = new ArrayList<>();
                for (Object stack : originals) {
                    LegacyClientData.Stack snapshot = data.snapshot(stack);
                    // Built-in tabs only carry the custom items added to them
                    if (builtin && !customItems.contains(snapshot.key())) continue;
                    contents.add(snapshot);
                }
                if (builtin && contents.isEmpty()) continue;
                // Built-in tabs are always keyed under "minecraft".
                String owner = builtin ? "minecraft" : owner(data, source, contents);
                String key = owner + ":" + label;
                // The first clash appends the class name and the second appends the func_78021_a
                // value. For example, a third tab "m:tools" of class a.T becomes "m:tools/a.T/"
                // plus that value once "m:tools" and "m:tools/a.T" are both taken. A further clash
                // throws.
                if (keys.contains(key)) {
                    key += "/" + source.getClass().getName();
                    if (keys.contains(key)) {
                        key += "/" + type.getMethod("func_78021_a").invoke(source);
                    }
                }
                if (!keys.add(key)) {
                    throw new IllegalStateException("Ambiguous old creative tab " + label);
                }
                Object icon = type.getMethod("func_151244_d").invoke(source);
                LegacyClientData.Stack iconStack = icon == null ? null : data.snapshot(icon);
                result.add(new Tab(key, label,
                        (String) type.getMethod("func_78024_c").invoke(source), iconStack,
                        contents, builtin,
                        (Boolean) type.getMethod("func_78019_g").invoke(source),
                        (Boolean) type.getMethod("func_78017_i").invoke(source),
                        (Boolean) type.getMethod("hasSearchBar").invoke(source),
                        (Integer) type.getMethod("getSearchbarWidth").invoke(source)));
            }
            return List.copyOf(result);
        });
    }
    /**
     * Uses the single non-vanilla namespace among the contents when exactly one exists, so mixed
     * or empty contents fall through. It then compares the canonical location of the class's code
     * source with each loaded mod's source file, returning that mod's id. It returns "mfcl" when
     * there is no file location or no mod matches.
     */
    private static String owner(LegacyClientData data, Object source,
                                List<LegacyClientData.Stack> contents) throws Exception {
        Set<String> namespaces = new TreeSet<>();
        for (LegacyClientData.Stack stack : contents) {
            if (stack.key() != null && stack.key().contains(":")
                    && !stack.key().startsWith("minecraft:")) {
                namespaces.add(stack.key().split(":", 2)[0]);
            }
        }
        if (namespaces.size() == 1) return namespaces.iterator().next();
        // Fall back to the mod whose archive contains the tab's class
        CodeSource code = source.getClass().getProtectionDomain().getCodeSource();
        if (code == null || code.getLocation() == null
                || !code.getLocation().getProtocol().equals("file")) {
            return "mfcl";
        }
        File file = Path.of(code.getLocation().toURI()).toFile().getCanonicalFile();
        Class<?> loader = data.loader().loadClass("cpw.mods.fml.common.Loader");
        Class<?> container = data.loader().loadClass("cpw.mods.fml.common.ModContainer");
        for (Object mod : (Iterable<?>) loader.getMethod("getModList")
                .invoke(loader.getMethod("instance").invoke(null))) {
            Object archive = container.getMethod("getSource").invoke(mod);
            if (archive instanceof File jar && jar.getCanonicalFile().equals(file)) {
                return (String) container.getMethod("getModId").invoke(mod);
            }
        }
        return "mfcl";
    }
}

/*
 * Bridges a separate class loader that holds a legacy game runtime to callers outside it, using
 * reflection only. Live item stacks are turned into immutable Stack records by snapshot and
 * rebuilt by materialize; both share the originals map, so a record that was seen once maps back
 * to a copy of its live stack. The expected order is to construct, then call initializeContext
 * (which sets up the resource context that language and missingKeys read), then fill the catalog
 * with loadRegistryCatalog or replaceCatalog before catalog, importHostItems or
 * projectHostRecipes, which require it. Almost every reflective call runs through inLegacy, which
 * holds this object's monitor and swaps the thread's context class loader for the duration.
 */
package github.com.gengyoubo.mfcl.bridge;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

public final class LegacyClientData {
    /**
     * Immutable view of one stack: snapshot fills key from the registry or host name, name from
     * the display name, and tag from the NBT text, with an empty string when the stack has no NBT.
     */
    public record Stack(String key, int metadata, int count, String name, String tag) {}

    public record Ingredient(int x, int y, List<Stack> alternatives) {
        public Ingredient {
            // List.copyOf detaches the record from the caller's list and rejects null
            // alternatives.
            alternatives = List.copyOf(alternatives);
        }
    }

    public record Recipe(String handler, String name, List<Ingredient> ingredients, Stack result, List<Ingredient> other) {
        public Recipe {
            ingredients = List.copyOf(ingredients);
            other = List.copyOf(other);
        }
    }

    /**
     * Ingredient groups hold alternatives for one slot; for a shaped recipe they run row by row
     * and must number width times height.
     */
    public record HostRecipe(String id, String kind, int width, int height, List<List<Stack>> ingredients, Stack result, float experience) {
        public HostRecipe {
            // Copies each inner list as well as the outer one, so no group can change after
            // construction.
            ingredients = ingredients.stream().map(List::copyOf).toList();
        }
        /**
         * Shorthand for recipes that carry no experience, which is then 0.
         */
        public HostRecipe(String id, String kind, int width, int height, List<List<Stack>> ingredients, Stack result) {
            this(id, kind, width, height, ingredients, result, 0.0F);
        }
    }

    public record HostItem(String key, String name, int stackLimit, int maxDamage) {}

    private final ClassLoader loader;
    private final Class<?> stackType, itemType;
    private final Object registry;
    private final Method itemOfStack, nameOfItem, itemByName, copyStack;
    /**
     * Live stacks of the legacy runtime, in catalog order; it is replaced as a whole rather than
     * changed in place.
     */
    private List<Object> catalog = List.of();
    /**
     * Cached snapshots of catalog; null means stale and is set whenever catalog is replaced.
     */
    private List<Stack> catalogSnapshots;
    /**
     * Keyed by the full Stack record, count and display name included, so one item seen at two
     * counts produces two entries.
     */
    private final Map<Stack, Object> originals = new HashMap<>();
    private final List<String> diagnostics = new ArrayList<>();
    private boolean ready;
    private List<Object> ownCrafting;
    private List<FurnaceRecipe> ownFurnace;
    private record FurnaceRecipe(Object input, Object output, float experience) {}
    /**
     * Keyed by object identity of the facade item, so lookups never depend on the item's own
     * equals.
     */
    private final Map<Object, HostItem> hostItems = new IdentityHashMap<>();
    private final Map<String, Object> hostItemsByKey = new HashMap<>();
    private Class<?> facadeType;
    /**
     * Icon name to {u0, v0, u1, v1} texture coordinates, rebuilt by prepareIconMetadata.
     */
    private Map<String, float[]> iconLayout = Map.of();
    private boolean contextInitialized;
    private LegacyClientResources.Context resourceContext;
    private final List<Path> resourcePacks;
    private final List<Consumer<List<Object>>> catalogListeners = new ArrayList<>();
    private String currentLanguage;
    /**
     * Together with currentLanguage and appliedSupplementRevision, lets language() skip work when
     * nothing changed; the initial values never match, so the first call always loads.
     */
    private long hostLanguageRevision = -1L;
    private final Map<String, Map<String, String>> supplements = new HashMap<>();
    private final Map<String, Map<String, String>> overrides = new HashMap<>();
    private long supplementRevision, appliedSupplementRevision = -1L;

    public LegacyClientData(ClassLoader loader) throws Exception { this(loader, List.of()); }
    /**
     * Every class and method handle is resolved here, so a loader lacking any of these members
     * fails at construction rather than on first use.
     */
    public LegacyClientData(ClassLoader loader, List<Path> resourcePacks) throws Exception {
        this.loader = loader;
        this.resourcePacks = List.copyOf(resourcePacks);
        stackType = loader.loadClass("net.minecraft.item.ItemStack");
        itemType = loader.loadClass("net.minecraft.item.Item");
        registry = itemType.getField("field_150901_e").get(null);
        itemOfStack = stackType.getMethod("func_77973_b");
        copyStack = stackType.getMethod("func_77946_l");
        nameOfItem = registry.getClass().getMethod("func_148750_c", Object.class);
        itemByName = registry.getClass().getMethod("func_82594_a", String.class);
    }

    public ClassLoader loader() { return loader; }

    /**
     * Host registry items take priority; only when it returns null is the legacy item registry
     * asked by name.
     */
    public Object legacyItem(String key) throws Exception {
        Object item = LegacyHostRegistry.item(loader, key);
        return item != null ? item : itemByName.invoke(registry, key);
    }

    public Map<String, float[]> iconLayout() { return iconLayout; }
    /**
     * Returns the first icon whose rectangle contains (u, v); the 0.0001 tolerance lets
     * coordinates on a cell edge still match, so a point on an edge shared by two cells can match
     * either.
     */
    public String iconAt(float u, float v) {
        for (Map.Entry<String, float[]> entry : iconLayout.entrySet()) {
            float[] rect = entry.getValue();
            if (u >= rect[0] - 0.0001F && u <= rect[2] + 0.0001F && v >= rect[1] - 0.0001F && v <= rect[3] + 0.0001F) return entry.getKey();
        }
        return null;
    }

    /**
     * Builds a client object and its renderers without running the client's constructor, so only
     * the fields set here are filled. A second call only loads extra language resources, because
     * contextInitialized is set as the last step; a call that fails midway leaves it false and the
     * next call starts over.
     */
    public synchronized void initializeContext(Path gameDir, List<String> languageResources) throws Exception {
        inLegacy(() -> {
            if (contextInitialized) { addLanguages(languageResources); return null; }
            Class<?> mc = loader.loadClass("net.minecraft.client.Minecraft");
            // allocateInstance creates the objects with no constructor run, so every later field
            // must be assigned by hand.
            java.lang.reflect.Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
            unsafeField.setAccessible(true); Object unsafe = unsafeField.get(null);
            Object client = unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, mc);
            // The new client is stored into its own field_71432_P and given the game directory as
            // a File.
            setField(mc, client, "field_71432_P", client); setField(mc, client, "field_71412_D", gameDir.toFile());
            resourceContext = LegacyClientResources.create(loader, resourcePacks);
            setField(mc, client, "field_110451_am", resourceContext.manager());
            Class<?> fmlClient = loader.loadClass("cpw.mods.fml.client.FMLClientHandler");
            setField(fmlClient, fmlClient.getMethod("instance").invoke(null), "client", client);
            setField(mc, client, "field_71474_y", loader.loadClass("net.minecraft.client.settings.GameSettings").getConstructor().newInstance());
            setField(mc, client, "field_71428_T", loader.loadClass("net.minecraft.util.Timer").getConstructor(float.class).newInstance(20f));
            setField(mc, client, "field_71443_c", 854); setField(mc, client, "field_71440_d", 480);
            Class<?> fontRendererType = loader.loadClass("net.minecraft.client.gui.FontRenderer");
            Object font = unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, fontRendererType);
            // Derives each glyph width from the font image: the scan moves right to left over a
            // cell's columns until a pixel with alpha above 16 is found. With a 128-pixel-wide
            // image the cell is 8; if column 4 is the rightmost opaque one, right ends at 4 and
            // the width is 5 * 8 / 8 + 1 = 6. A glyph with no opaque pixel leaves right at -1 and
            // gets width 1.
            int[] charWidth = new int[256];
            try (var stream = loader.getResourceAsStream("assets/minecraft/textures/font/ascii.png")) {
                if (stream == null) throw new IllegalStateException("Legacy font texture missing");
                BufferedImage image = javax.imageio.ImageIO.read(stream); int cell = image.getWidth() / 16;
                for (int code = 0; code < 256; code++) {
                    int right = cell - 1; outer:
                    for (; right >= 0; right--) for (int y = 0; y < cell; y++)
                        if ((image.getRGB(code % 16 * cell + right, code / 16 * cell + y) >>> 24) > 16) break outer;
                    charWidth[code] = (right + 1) * 8 / cell + 1;
                }
                // Code 32 has no opaque pixels, so its scanned width is replaced by 4.
                charWidth[32] = 4;
            }
            setField(fontRendererType, font, "field_78286_d", charWidth); setField(fontRendererType, font, "field_78288_b", 9);
            try (var stream = loader.getResourceAsStream("assets/minecraft/font/glyph_sizes.bin")) {
                // When glyph_sizes.bin is absent, an all-zero array of 65536 bytes is stored
                // instead.
                setField(fontRendererType, font, "field_78287_e", stream == null ? new byte[65536] : stream.readAllBytes());
            }
            setField(mc, client, "field_71466_p", font); setField(mc, client, "field_71464_q", font);
            setField(mc, client, "field_71456_v", loader.loadClass("net.minecraft.client.gui.GuiIngame").getConstructor(mc).newInstance(client));
            Object textureManager = loader.loadClass("net.minecraft.client.renderer.texture.TextureManager")
                    .getConstructor(loader.loadClass("net.minecraft.client.resources.IResourceManager"))
                    .newInstance(mc.getMethod("func_110442_L").invoke(client));
            setField(mc, client, "field_71446_o", textureManager);
            Class<?> renderManagerType = loader.loadClass("net.minecraft.client.renderer.entity.RenderManager"); Object renderManager = renderManagerType.getField("field_78727_a").get(null);
            Object itemRenderer = loader.loadClass("net.minecraft.client.renderer.ItemRenderer").getConstructor(mc).newInstance(client);
            Class<?> entityRenderer = loader.loadClass("net.minecraft.client.renderer.EntityRenderer");
            // The renderer is also allocated without a constructor and given only the item
            // renderer.
            Object renderer = unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, entityRenderer);
            setField(entityRenderer, renderer, "field_78516_c", itemRenderer); setField(mc, client, "field_71460_t", renderer);
            if (renderManager != null) { setField(renderManagerType, renderManager, "field_78721_f", itemRenderer); setField(renderManagerType, renderManager, "field_78724_e", textureManager);
                setField(renderManagerType, renderManager, "field_78736_p", font); setField(renderManagerType, renderManager, "field_78733_k", mc.getField("field_71474_y").get(client)); }
            Class<?> dispatcher = loader.loadClass("net.minecraft.client.renderer.tileentity.TileEntityRendererDispatcher");
            Object teDispatcher = dispatcher.getField("field_147556_a").get(null);
            setField(dispatcher, teDispatcher, "field_147553_e", textureManager); setField(dispatcher, teDispatcher, "field_147557_n", font);
            setField(mc, client, "field_147127_av", unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, loader.loadClass("net.minecraft.client.audio.SoundHandler")));
            setField(mc, client, "field_135017_as", loader.loadClass("net.minecraft.client.resources.LanguageManager")
                    .getConstructor(loader.loadClass("net.minecraft.client.resources.data.IMetadataSerializer"), String.class).newInstance(null, "en_US"));
            Class<?> localeType = loader.loadClass("net.minecraft.client.resources.Locale"); Object locale = localeType.getConstructor().newInstance();
            Method load = localeType.getDeclaredMethod("func_135021_a", InputStream.class); load.setAccessible(true);
            // Each resource is opened twice because the first read consumes the stream; one copy
            // fills the new locale and the other is passed to StringTranslate.inject.
            for (String resource : languageResources) {
                try (InputStream input = loader.getResourceAsStream(resource)) { if (input != null) load.invoke(locale, input); }
                try (InputStream input = loader.getResourceAsStream(resource)) {
                    if (input != null) loader.loadClass("net.minecraft.util.StringTranslate").getMethod("inject", InputStream.class).invoke(null, input);
                }
            }
            setField(loader.loadClass("net.minecraft.client.resources.I18n"), null, "field_135054_a", locale);
            // Icon metadata is collected before the flag is set, so a failure there also makes the
            // next call redo everything.
            prepareIconMetadata(); contextInitialized = true; return null; });
    }

    /**
     * Adds resources to the locale already stored in I18n instead of creating a new one, loading
     * each stream into both the locale and StringTranslate like initializeContext does.
     */
    private void addLanguages(List<String> resources) throws Exception {
        Class<?> i18n = loader.loadClass("net.minecraft.client.resources.I18n");
        var field = i18n.getDeclaredField("field_135054_a"); field.setAccessible(true); Object locale = field.get(null);
        Method load = locale.getClass().getDeclaredMethod("func_135021_a", InputStream.class); load.setAccessible(true);
        for (String resource : resources) {
            try (InputStream input = loader.getResourceAsStream(resource)) { if (input != null) load.invoke(locale, input); }
            try (InputStream input = loader.getResourceAsStream(resource)) {
                if (input != null) loader.loadClass("net.minecraft.util.StringTranslate").getMethod("inject", InputStream.class).invoke(null, input);
            }
        }
    }

    /**
     * Collects every registry item's variants by calling its variants method with a null tab; an
     * item that adds none is still listed once as a stack of count 1 and metadata 0.
     */
    public synchronized void loadRegistryCatalog() throws Exception {
        inLegacy(() -> {
            List<Object> values = new ArrayList<>();
            Class<?> tab = loader.loadClass("net.minecraft.creativetab.CreativeTabs");
            Method variants = itemType.getMethod("func_150895_a", itemType, tab, List.class);
            for (Object item : (Iterable<?>) registry) {
                List<Object> entries = new ArrayList<>(); variants.invoke(item, item, null, entries);
                if (entries.isEmpty()) entries.add(stackType.getConstructor(itemType, int.class, int.class).newInstance(item, 1, 0));
                values.addAll(entries);
            }
            replaceCatalog(values); return null;
        });
    }

    /** Replaces the catalog with stacks that belong to this runtime. */
    public synchronized void replaceCatalog(List<?> values) {
        // Every element is checked before anything is assigned, so a rejected list leaves the
        // previous catalog in place; catalog listeners are not called here.
        for (Object value : values) if (!stackType.isInstance(value)) throw new IllegalArgumentException("Stack belongs to a different runtime");
        // Sets ready, which the methods guarded by requireReady need.
        catalog = new ArrayList<>(values); catalogSnapshots = null; ready = true;
    }

    /** Registers a listener that is notified when host items are added to the catalog. */
    public synchronized void onCatalogChanged(Consumer<List<Object>> listener) {
        // Listeners run inside importHostItems while this object's lock is held, and each gets its
        // own immutable copy of the catalog.
        catalogListeners.add(Objects.requireNonNull(listener));
    }

    /**
     * Snapshots are built once per catalog and reused; building them also records each stack in
     * originals for later materialize calls.
     */
    public synchronized List<Stack> catalog() throws Exception { requireReady();
        return inLegacy(() -> { if (catalogSnapshots == null) { List<Stack> snapshots = new ArrayList<>();
            for (Object value : catalog) snapshots.add(snapshot(value)); catalogSnapshots = List.copyOf(snapshots); } return catalogSnapshots; });
    }

    public synchronized boolean ready() { return ready; }

    /**
     * Counts items and blocks per namespace; for example "foo:bar" counts under "foo", while a
     * name with no colon or a null name counts under "minecraft".
     */
    public Map<String, Object> registrySummary() throws Exception {
        return inLegacy(() -> {
            Object blocks = loader.loadClass("net.minecraft.block.Block").getField("field_149771_c").get(null);
            return Map.of("itemsByNamespace", namespaces(registry), "blocksByNamespace", namespaces(blocks),
                    "catalogStacks", catalog.size());
        });
    }

    private Map<String, Integer> namespaces(Object registry) throws Exception {
        Map<String, Integer> result = new TreeMap<>();
        Method name = registry.getClass().getMethod("func_148750_c", Object.class);
        for (Object value : (Iterable<?>) registry) {
            String key = (String) name.invoke(registry, value);
            String namespace = key != null && key.contains(":") ? key.substring(0, key.indexOf(':')) : "minecraft";
            result.merge(namespace, 1, Integer::sum);
        }
        // TreeMap sorts namespaces before Map.copyOf makes the result immutable.
        return Map.copyOf(result);
    }

    /**
     * Releases the host registry entries for this loader and the resource context if
     * initializeContext created one.
     */
    public void close() throws IOException {
        LegacyHostRegistry.close(loader);
        if (resourceContext != null) resourceContext.close();
    }

    /**
     * Copies with the stack's own copy method, so the caller can change the result without
     * touching the source.
     */
    public Object copyLegacyStack(Object stack) throws Exception { return copyStack.invoke(stack); }

    /**
     * The stack is rebuilt from the record, so the name reflects the record's key, metadata and
     * tag rather than any cached snapshot name.
     */
    public String displayName(Stack stack) throws Exception { return inLegacy(() -> (String) stackType.getMethod("func_82833_r").invoke(materialize(stack))); }

    /**
     * The player object is passed through unchecked and must belong to the legacy runtime; the
     * returned lines are copied into an immutable list.
     */
    public List<String> tooltip(Stack stack, Object player, boolean advanced) throws Exception {
        return inLegacy(() -> {
            Object value = materialize(stack);
            @SuppressWarnings("unchecked")
            List<String> lines = (List<String>) stackType.getMethod("func_82840_a", loader.loadClass("net.minecraft.entity.player.EntityPlayer"), boolean.class)
                    .invoke(value, player, advanced);
            return List.copyOf(lines);
        });
    }

    /**
     * Calls the item's colour method with the rebuilt stack and the given layer.
     */
    public int itemColor(Stack stack, int layer) throws Exception {
        return inLegacy(() -> {
            Object value = materialize(stack);
            return (int) itemType.getMethod("func_82790_a", stackType, int.class)
                    .invoke(itemOfStack.invoke(value), value, layer);
        });
    }

    /** Adds translations that are used only for keys the original language files do not define. */
    public synchronized void supplement(String language, Map<String, String> translations) {
        // These keys are applied by language() only where neither the language file nor the mod
        // language data defines them.
        addTranslations(supplements, language, translations);
    }

    /** Adds translations applied over the language table, before the host registry translations. */
    public synchronized void override(String language, Map<String, String> translations) {
        addTranslations(overrides, language, translations);
    }

    /**
     * Map.copyOf rejects null keys and values; an empty map returns early without bumping
     * supplementRevision, so it never forces language() to reload.
     */
    private void addTranslations(
            Map<String, Map<String, String>> target,
            String language,
            Map<String, String> translations
    ) {
        var copy = Map.copyOf(translations);
        if (copy.isEmpty()) return;
        // The language code is normalised first, so "EN_us" and "en_US" share one table, and a
        // later key replaces an earlier value for the same language.
        target.computeIfAbsent(legacyCode(language), __ -> new HashMap<>()).putAll(copy);
        supplementRevision++;
    }

    /**
     * Returns keys defined in en_US but absent from the given language's files, sorted; for en_US
     * itself the result is empty. It reads through resourceContext, so initializeContext must have
     * run.
     */
    public synchronized java.util.Set<String> missingKeys(String language) throws Exception {
        return inLegacy(() -> {
            var fallback = new java.util.TreeSet<>(originalLanguage("en_US").keySet());
            fallback.removeAll(originalLanguage(legacyCode(language)).keySet());
            return java.util.Collections.unmodifiableSet(fallback);
        });
    }

    /**
     * Lower-cases the part before the first underscore and upper-cases the rest: "EN_us" becomes
     * "en_US" and "zh_cn" becomes "zh_CN"; a code with no underscore, such as "en", is returned
     * unchanged.
     */
    private static String legacyCode(String language) {
        int separator = language.indexOf('_');
        return separator < 0 ? language : language.substring(0, separator).toLowerCase(Locale.ROOT)
                + "_" + language.substring(separator + 1).toUpperCase(Locale.ROOT);
    }

    /**
     * Loads only the named language into a throwaway locale and returns its raw key table, leaving
     * the locale in I18n untouched.
     */
    private Map<String, String> originalLanguage(String oldCode) throws Exception {
        Class<?> locale = loader.loadClass("net.minecraft.client.resources.Locale");
        Object temporary = locale.getConstructor().newInstance();
        locale.getMethod("func_135022_a", loader.loadClass("net.minecraft.client.resources.IResourceManager"), List.class)
                .invoke(temporary, resourceContext.manager(), List.of(oldCode));
        var field = locale.getDeclaredField("field_135032_a"); field.setAccessible(true);
        return (Map<String, String>) field.get(temporary);
    }

    /**
     * Skips the reload only when the code, the host registry revision and the supplement revision
     * all match the last successful load. The stored values are updated as the last step, so a
     * failed load is retried on the next call.
     */
    public synchronized void language(String code) throws Exception {
        long hostRevision = LegacyHostRegistry.revision(loader);
        // Comparing code, not its normalised form, means "en_us" after "en_US" still triggers a
        // reload.
        if (code.equals(currentLanguage) && hostRevision == hostLanguageRevision
                && supplementRevision == appliedSupplementRevision) return;
        inLegacy(() -> {
            String oldCode = legacyCode(code);
            Class<?> localeType = loader.loadClass("net.minecraft.client.resources.Locale");
            Object newLocale = localeType.getConstructor().newInstance();
            // en_US is loaded first and the chosen language second, so keys it lacks fall back to
            // English text.
            localeType.getMethod("func_135022_a", loader.loadClass("net.minecraft.client.resources.IResourceManager"), List.class)
                    .invoke(newLocale, resourceContext.manager(), oldCode.equals("en_US") ? List.of("en_US") : List.of("en_US", oldCode));
            setField(loader.loadClass("net.minecraft.client.resources.I18n"), null, "field_135054_a", newLocale);
            var field = localeType.getDeclaredField("field_135032_a"); field.setAccessible(true);
            // The table is changed in place below, so every later step edits the map held by the
            // locale now stored in I18n.
            Map<String, String> table = (Map<String, String>) field.get(newLocale);
            Class<?> registry = loader.loadClass("cpw.mods.fml.common.registry.LanguageRegistry");
            Object fmlRegistry = registry.getMethod("instance").invoke(null);
            registry.getMethod("mergeLanguageTable", Map.class, String.class).invoke(fmlRegistry, table, oldCode);
            // Supplements fill only gaps: a key is skipped if the original language files or the
            // mod language data for this code define it.
            var mine = supplements.get(oldCode);
            if (mine != null) {
                // For en_US the merged table stands in for the original keys; other languages
                // reload their own files so English fallback entries do not count as defined.
                var original = new java.util.HashSet<>(oldCode.equals("en_US") ? table.keySet() : originalLanguage(oldCode).keySet());
                var modLanguageData = registry.getDeclaredField("modLanguageData"); modLanguageData.setAccessible(true);
                var existing = (Map<?, ?>) ((Map<?, ?>) modLanguageData.get(fmlRegistry)).get(oldCode);
                if (existing != null) existing.keySet().forEach(value -> original.add(value.toString()));
                mine.forEach((key, value) -> { if (!original.contains(key)) table.put(key, value); });
            }
            // Later writes win: overrides replace file and supplement values, then host registry
            // translations replace overrides.
            table.putAll(overrides.getOrDefault(oldCode, Map.of()));
            table.putAll(LegacyHostRegistry.translations(loader));
            // The finished table is handed to StringTranslate so both lookup paths see the same
            // entries.
            loader.loadClass("net.minecraft.util.StringTranslate").getMethod("func_135063_a", Map.class).invoke(null, table);
            currentLanguage = code;
            hostLanguageRevision = hostRevision;
            appliedSupplementRevision = supplementRevision;
            return null;
        });
    }

    /**
     * Asks every block and item to register its icons through a proxy register, placing each new
     * icon name in the next cell of a 16-wide grid. Counter and maps are fresh on each call, so a
     * refresh rebuilds the layout from scratch.
     */
    private void prepareIconMetadata() throws Exception {
        Class<?> iconType = loader.loadClass("net.minecraft.util.IIcon");
        Class<?> registerType = loader.loadClass("net.minecraft.client.renderer.texture.IIconRegister");
        Map<String, Object> icons = new HashMap<>();
        Map<String, float[]> layout = new LinkedHashMap<>();
        AtomicInteger next = new AtomicInteger();
        // computeIfAbsent keeps one icon per name: registering the same name twice returns the
        // same proxy and uses no new cell.
        Object register = java.lang.reflect.Proxy.newProxyInstance(loader, new Class<?>[]{registerType}, (proxy, method, args) ->
                icons.computeIfAbsent((String) args[0], name -> {
                    // Cell index 17 gives x = 1, y = 1, so the icon spans u and v from 0.0625 to
                    // 0.125.
                    int index = next.getAndIncrement(); int x = index % 16, y = index / 16;
                    float u0 = x / 16f, v0 = y / 16f, u1 = (x + 1) / 16f, v1 = (y + 1) / 16f;
                    layout.put(name, new float[] { u0, v0, u1, v1 });
                    return java.lang.reflect.Proxy.newProxyInstance(loader, new Class<?>[]{iconType}, (icon, current, parameters) -> switch (current.getName()) {
                        case "func_94209_e" -> u0; case "func_94212_f" -> u1; case "func_94206_g" -> v0; case "func_94210_h" -> v1;
                        // Interpolates within the cell by a position in 0 to 16; a position of 8
                        // on an icon from 0.0625 to 0.125 gives 0.09375.
                        case "func_94214_a" -> u0 + (u1 - u0) * (((Double) parameters[0]).floatValue() / 16f); case "func_94207_b" -> v0 + (v1 - v0) * (((Double) parameters[0]).floatValue() / 16f);
                        case "func_94211_a", "func_94216_b" -> 16; case "func_94215_i", "toString" -> name; case "hashCode" -> name.hashCode();
                        // Equality is identity, matching the hashCode derived from the name only
                        // because each name has one proxy; any other method throws.
                        case "equals" -> icon == parameters[0]; default -> throw new UnsupportedOperationException("Legacy icon metadata: " + current);
                    });
                }));
        Class<?> blockType = loader.loadClass("net.minecraft.block.Block");
        for (Object block : (Iterable<?>) blockType.getField("field_149771_c").get(null))
            blockType.getMethod("func_149651_a", registerType).invoke(block, register);
        for (Object candidate : (Iterable<?>) registry)
            itemType.getMethod("func_94581_a", registerType).invoke(candidate, register);
        // Stored as an immutable copy, so iteration order of iconLayout is not the registration
        // order.
        iconLayout = Map.copyOf(layout);
    }

    /**
     * Rebuilds iconLayout after blocks or items change; it reads the registries directly and so
     * does not need the catalog.
     */
    public void refreshIconMetadata() throws Exception {
        inLegacy(() -> { prepareIconMetadata(); return null; });
    }

    /**
     * The field is looked up with getDeclaredField on the given owner, so it must be declared on
     * that exact class; a null receiver sets a static field.
     */
    private void setField(Class<?> owner, Object receiver, String name, Object value) throws Exception {
        loader.loadClass("github.com.gengyoubo.mfcl.legacy1710.ModernEnumSupport")
                .getMethod("setFailsafeFieldValue", java.lang.reflect.Field.class, Object.class, Object.class)
                .invoke(null, owner.getDeclaredField(name), receiver, value);
    }

    /**
     * Creates one facade item per new host item and appends a stack of count 1 and metadata 0 for
     * it, returning how many were added. The facade class is defined on first use and kept.
     */
    public synchronized int importHostItems(List<HostItem> requested) throws Exception {
        requireReady();
        return inLegacy(() -> {
            if (facadeType == null) facadeType = LegacyItemFacades.define(loader);
            // Works on a copy and assigns catalog only after the loop, so a failing constructor
            // leaves catalog unchanged.
            List<Object> next = new ArrayList<>(catalog); int imported = 0;
            for (HostItem descriptor : requested) {
                // Every colon is replaced: "mod:a:b" becomes "mfcl_host:mod/a/b".
                String key = "mfcl_host:" + descriptor.key().replace(':', '/');
                // Keys already imported, including duplicates within this same request, are
                // skipped and not counted.
                if (hostItemsByKey.containsKey(key)) continue;
                Object item = facadeType.getConstructor(String.class, int.class, int.class).newInstance(
                        descriptor.name(), descriptor.stackLimit(), descriptor.maxDamage());
                HostItem normalized = new HostItem(key, descriptor.name(), descriptor.stackLimit(), descriptor.maxDamage());
                hostItems.put(item, normalized); hostItemsByKey.put(key, item);
                Object stack = stackType.getConstructor(itemType, int.class, int.class).newInstance(item, 1, 0);
                next.add(stack); imported++;
            }
            catalog = List.copyOf(next); catalogSnapshots = null;
            // Listeners are called even when nothing was imported.
            catalogListeners.forEach(listener -> listener.accept(List.copyOf(catalog)));
            return imported;
        });
    }

    /** Keeps the given crafting recipes as the base that host recipes are projected onto. */
    public synchronized void preserveCrafting(List<Object> shapedAndShapeless) { ownCrafting = List.copyOf(shapedAndShapeless); }

    /**
     * Both records are rebuilt into stacks and compared with the runtime's static comparison
     * method.
     */
    public boolean tagsEqual(Stack first, Stack second) throws Exception {
        return inLegacy(() -> (boolean) stackType.getMethod("func_77970_a", stackType, stackType)
                .invoke(null, materialize(first), materialize(second)));
    }

    /**
     * Rebuilds the runtime's crafting list and smelting map from kept base recipes plus the given
     * host recipes, so each call replaces the previous projection instead of adding to it. Every
     * recipe is checked and built before either collection is cleared, so an invalid recipe leaves
     * both untouched.
     */
    public synchronized int projectHostRecipes(List<HostRecipe> hostRecipes) throws Exception {
        requireReady();
        return inLegacy(() -> {
            Class<?> managerType = loader.loadClass("net.minecraft.item.crafting.CraftingManager");
            Object manager = managerType.getMethod("func_77594_a").invoke(null);
            List<Object> recipes = (List<Object>) managerType.getMethod("func_77592_b").invoke(manager);
            // Unless preserveCrafting ran first, the base is captured on the first call as every
            // recipe whose output key does not start with "minecraft:".
            if (ownCrafting == null) {
                ownCrafting = new ArrayList<>();
                for (Object recipe : recipes) {
                    Object output = loader.loadClass("net.minecraft.item.crafting.IRecipe").getMethod("func_77571_b").invoke(recipe);
                    if (output != null && !snapshot(output).key().startsWith("minecraft:")) ownCrafting.add(recipe);
                }
            }
            List<Object> replacement = new ArrayList<>(ownCrafting); List<FurnaceRecipe> ownedFurnace = new ArrayList<>();
            for (HostRecipe recipe : hostRecipes) {
                Object result = materialize(recipe.result());
                // Each alternative in the first ingredient group becomes its own smelting entry
                // with a copy of the result; inputs [A, B] yield two entries, and an empty first
                // group yields none.
                if (recipe.kind().equals("smelting")) {
                    if (!recipe.ingredients().isEmpty() && !recipe.ingredients().get(0).isEmpty()) {
                        for (Stack input : recipe.ingredients().get(0))
                            ownedFurnace.add(new FurnaceRecipe(materialize(input), copyStack.invoke(result), recipe.experience()));
                    }
                    continue;
                }
                if (recipe.kind().equals("shaped")) {
                    // Width and height must each be 1 to 3 and the groups must fill the grid
                    // exactly: a 2 by 3 recipe needs 6 groups.
                    if (recipe.width() < 1 || recipe.width() > 3 || recipe.height() < 1 || recipe.height() > 3
                            || recipe.ingredients().size() != recipe.width() * recipe.height())
                        throw new IllegalArgumentException("Invalid crafting grid: " + recipe.id());
                    Class<?> type = loader.loadClass("net.minecraftforge.oredict.ShapedOreRecipe");
                    // The constructor is given a one-cell pattern that uses the result itself; its
                    // input, width and height fields are then overwritten with the real grid.
                    Object object = type.getConstructor(stackType, Object[].class).newInstance(result, new Object[] {"a", 'a', result});
                    Object[] input = new Object[recipe.ingredients().size()];
                    // An empty group becomes a null cell here, whereas the shapeless branch
                    // rejects it.
                    for (int i = 0; i < input.length; i++) input[i] = alternatives(recipe.ingredients().get(i));
                    setField(type, object, "input", input); setField(type, object, "width", recipe.width()); setField(type, object, "height", recipe.height());
                    replacement.add(object); continue;
                }
                if (recipe.kind().equals("shapeless")) {
                    Class<?> type = loader.loadClass("net.minecraftforge.oredict.ShapelessOreRecipe");
                    Object object = type.getConstructor(stackType, Object[].class).newInstance(result, new Object[] {result});
                    List<Object> input = new ArrayList<>();
                    for (List<Stack> group : recipe.ingredients()) { Object value = alternatives(group); if (value == null) throw new IllegalArgumentException("Empty shapeless ingredient"); input.add(value); }
                    setField(type, object, "input", input); replacement.add(object); continue;
                }
                // Any kind other than smelting, shaped or shapeless stops the whole projection.
                throw new IllegalArgumentException("Unsupported host recipe: " + recipe.kind());
            }
            Class<?> furnaceType = loader.loadClass("net.minecraft.item.crafting.FurnaceRecipes");
            Object furnace = furnaceType.getMethod("func_77602_a").invoke(null);
            Map<Object, Object> smelting = (Map<Object, Object>) furnaceType.getMethod("func_77599_b").invoke(furnace);
            // Existing smelting entries and their experience are captured once, as copies, on the
            // first projection.
            if (ownFurnace == null) {
                List<FurnaceRecipe> captured = new ArrayList<>(); Method xp = furnaceType.getMethod("func_151398_b", stackType);
                for (Map.Entry<Object, Object> entry : smelting.entrySet()) if (entry.getKey() != null && entry.getValue() != null)
                    captured.add(new FurnaceRecipe(copyStack.invoke(entry.getKey()), copyStack.invoke(entry.getValue()), ((Float) xp.invoke(furnace, entry.getValue())).floatValue()));
                ownFurnace = captured;
            }
            var expField = furnaceType.getDeclaredField("field_77605_c"); expField.setAccessible(true);
            Map<Object, Object> xp = (Map<Object, Object>) expField.get(furnace);
            Method addSmelt = furnaceType.getMethod("func_151394_a", stackType, stackType, float.class);
            // The lists are cleared and refilled in place because the runtime's own collections
            // are being edited, not replaced.
            recipes.clear(); recipes.addAll(replacement); smelting.clear(); xp.clear();
            // Base entries are copied again on every call so the captured stacks are never handed
            // to the runtime directly.
            for (FurnaceRecipe owned : ownFurnace) addSmelt.invoke(furnace, copyStack.invoke(owned.input()), copyStack.invoke(owned.output()), owned.experience());
            for (FurnaceRecipe projected : ownedFurnace) addSmelt.invoke(furnace, projected.input(), projected.output(), projected.experience());
            // Counts every input recipe, including smelting recipes that produced no entries.
            return hostRecipes.size();
        });
    }

    /**
     * The catalog becomes ready only through replaceCatalog, which loadRegistryCatalog also calls.
     */
    private void requireReady() { if (!ready) throw new IllegalStateException("Legacy item catalog is not ready"); }

    /**
     * Empty gives null, one alternative gives a single stack, and several give a list of stacks.
     */
    private Object alternatives(List<Stack> ingredient) throws Exception {
        if (ingredient.isEmpty()) return null;
        if (ingredient.size() == 1) return materialize(ingredient.get(0));
        List<Object> values = new ArrayList<>(); for (Stack candidate : ingredient) values.add(materialize(candidate));
        return values;
    }

    /**
     * Looks for a stored original first by exact record, then by key, metadata and tag alone, so
     * the same item at another count or name still reuses its stored stack. Found stacks are
     * copied so callers never change the stored original, and the requested count is applied at
     * the end.
     */
    public synchronized Object materialize(Stack requested) throws Exception {
        Object stack = originals.get(requested);
        if (stack == null) stack = originals.entrySet().stream().filter(entry -> entry.getKey().key().equals(requested.key()) && entry.getKey().metadata() == requested.metadata() && entry.getKey().tag().equals(requested.tag())).map(Map.Entry::getValue).findFirst().orElse(null);
        if (stack != null) {
            stack = copyStack.invoke(stack);
        } else {
            // Host facade items can be rebuilt only without NBT; with a tag the call throws.
            Object item = hostItemsByKey.get(requested.key());
            if (item != null && !requested.tag().isEmpty()) throw new UnsupportedOperationException("Host item NBT needs a host-specific mapping: " + requested.key());
            if (item == null) item = legacyItem(requested.key());
            if (item == null) throw new IllegalArgumentException("Unknown legacy item " + requested.key());
            // A new stack is built from count and metadata, and a non-empty tag is parsed from
            // text into NBT.
            stack = stackType.getConstructor(itemType, int.class, int.class).newInstance(item, requested.count(), requested.metadata());
            if (!requested.tag().isEmpty()) {
                Object nbt = loader.loadClass("net.minecraft.nbt.JsonToNBT").getMethod("func_150315_a", String.class).invoke(null, requested.tag());
                stackType.getField("field_77990_d").set(stack, nbt);
            }
        }
        stackType.getField("field_77994_a").setInt(stack, requested.count());
        return stack;
    }

    /** Applies repair cost, color and custom name through Minecraft's own NBT methods and returns the resulting snapshot. */
    public Stack renderTags(Stack requested, Integer repairCost, Integer color, String customName) throws Exception {
        return inLegacy(() -> {
            Object stack = materialize(requested);
            Class<?> nbtType = loader.loadClass("net.minecraft.nbt.NBTTagCompound");
            var tagField = stackType.getField("field_77990_d"); Object nbt = tagField.get(stack);
            // A stack without NBT gets a new empty compound so the keys below have somewhere to
            // go.
            if (nbt == null) { nbt = nbtType.getConstructor().newInstance(); tagField.set(stack, nbt); }
            if (repairCost != null)
                nbtType.getMethod("func_74768_a", String.class, int.class).invoke(nbt, "RepairCost", repairCost);
            if (color != null || customName != null) {
                // The "display" compound is fetched, edited and written back under the same key.
                Object display = nbtType.getMethod("func_74775_l", String.class).invoke(nbt, "display");
                if (color != null) nbtType.getMethod("func_74768_a", String.class, int.class).invoke(display, "color", color);
                if (customName != null) nbtType.getMethod("func_74778_a", String.class, String.class).invoke(display, "Name", customName);
                nbtType.getMethod("func_74782_a", String.class, loader.loadClass("net.minecraft.nbt.NBTBase"))
                        .invoke(nbt, "display", display);
            }
            return snapshot(stack);
        });
    }

    /**
     * Builds the record and stores a copy of the live stack under it the first time that record is
     * seen; later stacks mapping to an equal record keep the first copy.
     */
    public synchronized Stack snapshot(Object live) throws Exception {
        Object item = itemOfStack.invoke(live); Object nbt = stackType.getField("field_77990_d").get(live);
        HostItem host = hostItems.get(item);
        // The key comes from the host registry name first, then the imported host item key, then
        // the legacy registry name.
        String hostKey = LegacyHostRegistry.name(loader, item);
        Stack stack = new Stack(hostKey != null ? hostKey : (host == null ? (String) nameOfItem.invoke(registry, item) : host.key()), (Integer) stackType.getMethod("func_77960_j").invoke(live),
                stackType.getField("field_77994_a").getInt(live), host == null ? (String) stackType.getMethod("func_82833_r").invoke(live) : host.name(), nbt == null ? "" : nbt.toString());
        if (!originals.containsKey(stack)) originals.put(stack, copyStack.invoke(live));
        return stack;
    }

    /** Runs the action with the legacy loader as the thread's context class loader. */
    public synchronized <T> T inLegacy(Callable<T> action) throws Exception {
        // The previous context loader is restored in finally, even when the action throws; because
        // this method is synchronized, every action run through it holds this object's lock.
        Thread thread = Thread.currentThread(); ClassLoader previous = thread.getContextClassLoader();
        try { thread.setContextClassLoader(loader); return action.call(); } finally { thread.setContextClassLoader(previous); }
    }
}

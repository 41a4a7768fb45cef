/*
 * Reads the mod-added blocks, items and creative tabs out of a legacy game's registries by
 * reflection, then renders their inventory geometry for later use. The constructor needs a fixed
 * order: read runs inside the legacy context and fills the declaration lists and oldBlocks, then
 * captureStaticGeometry and then captureItemRenderers use those lists. Both capture passes write
 * to the shared geometry, customItems and captureDiagnostics collections, and item renderers run
 * second, so they replace a block capture stored under the same key. Capture failures are recorded
 * as diagnostic strings instead of being thrown, and drops queries the stored block objects
 * afterwards.
 */
package github.com.gengyoubo.mfcl.bridge;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

public final class LegacyContent {
    /**
     * Source of the legacy class loader, stack catalog, icon layout and the inLegacy context that
     * every reflective call here runs through.
     */
    private final LegacyClientData data;
    private final List<Item> items;
    private final List<Block> blocks;
    private final List<LegacyCreativeTabs.Tab> tabs;

    /**
     * One render pass of an item variant, holding the icon name and the tint colour for that pass.
     */
    public record Layer(String icon, int color) {
    }

    public record Variant(int metadata, String nameKey, String icon, int color, List<Layer> layers) {
        public Variant {
            // List.copyOf gives an immutable copy and throws on a null list or a null element.
            layers = List.copyOf(layers);
        }
    }

    /**
     * blockKey is null unless the item is an ItemBlock, and read clamps stackLimit to the range 1
     * to 64.
     */
    public record Item(String key, String blockKey, int stackLimit, int maxDamage, boolean creative,
            List<Variant> variants) {
        public Item {
            variants = List.copyOf(variants);
        }
    }

    /**
     * faces always has 16 rows, one per metadata value, each with 6 side icon names, and "" marks
     * metadata that was not queried.
     */
    public record Block(String key, float hardness, float resistance, int light, boolean opaque, boolean tileEntity,
            int renderType, boolean inventory3D, List<List<String>> faces, List<Integer> tileMetas) {
        public Block {
            // Copies each row as well as the outer list, so later changes to the caller's lists
            // cannot reach the record.
            faces = faces.stream().map(List::copyOf).toList();
            tileMetas = List.copyOf(tileMetas);
        }

        /** Plain cube without a custom renderer or tile entity. */
        public boolean simple() {
            // tileEntity is true when at least one metadata value reported a tile entity.
            return renderType == 0 && !tileEntity;
        }

        public boolean hasTile(int metadata) {
            return tileMetas.contains(metadata);
        }

        public boolean blockModel() {
            // Holds the answer read got from the RenderBlocks lookup for this block's render type.
            return inventory3D;
        }
    }

    /**
     * Legacy block objects keyed by registry name; read fills it before its item pass looks up
     * block icons, and drops depends on it later.
     */
    private final Map<String, Object> oldBlocks = new HashMap<>();
    /**
     * Inventory geometry keyed as geometryKey builds it, with insertion order kept for callers
     * that iterate.
     */
    private final Map<String, List<LegacyVertexStream.Primitive>> geometry = new LinkedHashMap<>();
    /**
     * Geometry for every item render type, keyed as the render type name, a "|" and the geometry
     * key, for example "EQUIPPED|mod:wand@0".
     */
    private final Map<String, List<LegacyVertexStream.Primitive>> contextGeometry = new LinkedHashMap<>();
    /**
     * Keys of items that got at least one captured shape, from either capture pass.
     */
    private final Set<String> customItems = new LinkedHashSet<>();
    private final List<String> captureDiagnostics = new ArrayList<>();

    public LegacyContent(LegacyClientData data) throws Exception {
        this.data = data;
        // read must run inside the legacy context, so it is passed as a callback and its result is
        // unpacked below.
        Declarations declarations = data.inLegacy(this::read);
        this.items = declarations.items;
        this.blocks = declarations.blocks;
        this.tabs = declarations.tabs;
        captureStaticGeometry();
        captureItemRenderers();
    }

    /**
     * Any failure outside the per-stack handling, for example a missing Forge class, ends the
     * whole pass with a single diagnostic and no exception.
     */
    private void captureItemRenderers() {
        try {
            ClassLoader loader = data.loader();
            Class<?> forgeClient = loader.loadClass("net.minecraftforge.client.MinecraftForgeClient");
            loader.loadClass("net.minecraftforge.client.IItemRenderer");
            Class<?> renderType = loader.loadClass("net.minecraftforge.client.IItemRenderer$ItemRenderType");
            Class<?> stackType = loader.loadClass("net.minecraft.item.ItemStack");
            Method getRenderer = forgeClient.getMethod("getItemRenderer", stackType, renderType);
            LegacyItemRendering pipeline = new LegacyItemRendering(loader);
            List<Object> itemRenderTypes = new ArrayList<>();
            // The four render types are tried in this order for each stack, and the INVENTORY
            // result also feeds the plain geometry map.
            for (String name : List.of("INVENTORY", "EQUIPPED", "EQUIPPED_FIRST_PERSON", "ENTITY")) {
                itemRenderTypes.add(renderType.getField(name).get(null));
            }
            Object inventoryRenderType = renderType.getField("INVENTORY").get(null);
            // Candidates are the catalog plus every tab's contents and icon, with duplicates
            // removed by key, metadata and tag.
            List<LegacyClientData.Stack> candidates = new ArrayList<>(data.catalog());
            for (LegacyCreativeTabs.Tab tab : tabs) {
                for (LegacyClientData.Stack stack : tab.contents()) {
                    if (!contains(candidates, stack)) candidates.add(stack);
                }
                if (tab.icon() != null && !contains(candidates, tab.icon())) candidates.add(tab.icon());
            }
            for (LegacyClientData.Stack descriptor : candidates) {
                // Vanilla stacks are never captured.
                if (descriptor.key().startsWith("minecraft:")) continue;
                Object stack, inventoryRenderer;
                try {
                    stack = data.materialize(descriptor);
                    inventoryRenderer = getRenderer.invoke(null, stack, inventoryRenderType);
                } catch (Exception e) {
                    captureDiagnostics.add("item renderer lookup failed " + descriptor.key() + "@" + descriptor.metadata() + ": " + e);
                    continue;
                }
                // A stack with no inventory renderer is skipped, and its other render types are
                // not tried.
                if (inventoryRenderer == null) {
                    // The "no renderer" diagnostic is written only for keys containing "Wand",
                    // which keeps the log short.
                    if (descriptor.key().contains("Wand")) captureDiagnostics.add("no item renderer for " + descriptor.key() + "@" + descriptor.metadata());
                    continue;
                }
                for (Object type : itemRenderTypes) {
                    String definitionName = ((Enum<?>) type).name();
                    Object renderer = getRenderer.invoke(null, stack, type);
                    if (renderer == null) continue;
                    List<LegacyVertexStream.Primitive> primitives;
                    boolean capturedFrame = false;
                    // The frame opens before rendering so it collects whatever the renderer emits,
                    // even when the renderer throws part way through.
                    LegacyWorldGraphics.Frame frame = LegacyWorldGraphics.begin();
                    try {
                        data.inLegacy(() -> {
                            pipeline.render(type, renderer, stack);
                            return null;
                        });
                        capturedFrame = true;
                    } catch (Throwable e) {
                         // Walks to the root cause and stops if a throwable names itself as its
                         // cause, which would otherwise loop forever.
                         Throwable cause = e; while (cause.getCause() != null && cause != cause.getCause()) cause = cause.getCause();
                        captureDiagnostics.add(definitionName + " item renderer failed " + descriptor.key() + "@" + descriptor.metadata() + ": " + cause);
                    }
                    try {
                        // Primitives are read before the frame is closed, and close runs in
                        // finally so the frame is released even if reading fails.
                        primitives = frame.primitives();
                    } finally {
                        try {
                            frame.close();
                        } catch (IllegalStateException e) {
                            // A frame that fails to close invalidates the capture even if
                            // rendering itself succeeded.
                            capturedFrame = false;
                            captureDiagnostics.add("item capture failed to close " + descriptor.key() + "@" + descriptor.metadata() + ": " + e);
                        }
                    }
                    if (!capturedFrame) continue;
                    // Icons are resolved before the empty check, so a shape whose primitives all
                    // drop out of resolution is not stored.
                    primitives = resolveIcons(primitives);
                    if (definitionName.equals("INVENTORY") && descriptor.key().contains("Wand")) {
                        captureDiagnostics.add("wand renderer " + descriptor.key() + "@" + descriptor.metadata() + " -> " + primitives.size() + " primitives");
                    }
                    if (primitives.isEmpty()) continue;
                    // Example: key "mod:wand", metadata 2 and tag "" give "mod:wand@2", so a stack
                    // with no tag shares its key with the block capture.
                    String key = geometryKey(descriptor.key(), descriptor.metadata(), descriptor.tag());
                    contextGeometry.put(definitionName + "|" + key, primitives);
                    if (definitionName.equals("INVENTORY")) {
                        // Only INVENTORY captures go into geometry and customItems; the other
                        // render types are kept only in contextGeometry.
                        geometry.put(key, primitives);
                        captureDiagnostics.add("captured item renderer " + descriptor.key() + "@" + descriptor.metadata()
                                + ": " + primitives.size() + " primitives, "
                                + primitives.stream().mapToInt(p -> p.vertices().size()).sum() + " vertices");
                        customItems.add(descriptor.key());
                    } else {
                        captureDiagnostics.add("captured " + definitionName + " " + descriptor.key() + "@" + descriptor.metadata()
                                + ": " + primitives.size() + " primitives, bounds " + bounds(primitives));
                    }
                }
            }
        } catch (Throwable t) {
            captureDiagnostics.add("item renderer bridge unavailable: " + t);
        }
        }

    /**
     * Linear scan comparing key, metadata and tag, so building the candidate list costs time
     * proportional to its size squared.
     */
    private static boolean contains(List<LegacyClientData.Stack> stacks, LegacyClientData.Stack value) {
        return stacks.stream().anyMatch(stack -> stack.key().equals(value.key()) && stack.metadata() == value.metadata() && stack.tag().equals(value.tag()));
    }

    /**
     * Renders inventory shapes for blocks whose render type is positive, using a helper class
     * loaded through the legacy loader.
     */
    private void captureStaticGeometry() {
        Object renderer;
        Method render;
        try {
            Class<?> type = data.loader().loadClass("github.com.gengyoubo.mfcl.legacy1710.LegacyBlockRenderer");
            renderer = type.getConstructor().newInstance();
            render = type.getMethod("renderInventory", String.class, int.class, int.class);
        } catch (Exception e) {
            // If the helper class or its method cannot be loaded, the pass ends without a
            // diagnostic and geometry stays empty.
            return;
        }
        for (Block block : blocks) {
            // Render type 0 and negative types are skipped.
            if (block.renderType() == 0 || block.renderType() < 0) continue;
            for (Item item : items) {
                // Pairs each block with every item whose blockKey names it, so one block can feed
                // several items.
                if (!block.key().equals(item.blockKey())) continue;
                boolean rendered = false;
                for (Variant variant : item.variants()) {
                    boolean drawn = false;
                    LegacyWorldGraphics.Frame frame = LegacyWorldGraphics.begin();
                    try {
                        // A capture counts as drawn only when renderInventory returns
                        // Boolean.TRUE; a null or false result discards the frame.
                        drawn = Boolean.TRUE.equals(data.inLegacy(() -> render.invoke(renderer, block.key(), variant.metadata(), 0)));
                    } catch (Throwable e) {
                        Throwable cause = e; while (cause.getCause() != null && cause != cause.getCause()) cause = cause.getCause(); captureDiagnostics.add("capture failed " + block.key() + "@" + variant.metadata() + " renderType=" + block.renderType() + ": " + cause);
                    }
                    List<LegacyVertexStream.Primitive> primitives;
                    try {
                        primitives = frame.primitives();
                    } finally {
                        try {
                            frame.close();
                        } catch (IllegalStateException e) {
                            drawn = false;
                            captureDiagnostics.add("block capture failed to close " + block.key() + "@" + variant.metadata() + ": " + e);
                        }
                    }
                    // Frames that were not drawn or came back empty are dropped silently, while
                    // resolution failures below are logged.
                    if (!drawn || primitives.isEmpty()) continue;
                    List<LegacyVertexStream.Primitive> resolved = resolveIcons(primitives);
                    if (resolved.isEmpty()) {
                        captureDiagnostics.add("unresolved icons " + block.key() + "@" + variant.metadata() + " (" + primitives.size() + " primitives)");
                        continue;
                    }
                    // Stored without a tag part, which matches geometryKey for stacks with a null
                    // or empty tag.
                    geometry.put(item.key() + "@" + variant.metadata(), resolved);
                    captureDiagnostics.add("captured " + item.key() + "@" + variant.metadata() + ": " + resolved.size()
                            + " primitives, " + resolved.stream().mapToInt(p -> p.vertices().size()).sum() + " vertices, bounds "
                            + bounds(resolved));
                    rendered = true;
                }
                // An item is marked custom once any one of its variants was captured.
                if (rendered) customItems.add(item.key());
            }
        }
    }

    private List<LegacyVertexStream.Primitive> resolveIcons(List<LegacyVertexStream.Primitive> primitives) {
        // The icon layout comes from data on each call, so both capture passes resolve against the
        // same layout.
        return LegacyIconResolver.resolve(primitives, data.iconLayout());
    }

    /**
     * Returns the internal map itself, not a copy, so changes by the caller reach this object;
     * contextGeometry and customItems below do the same.
     */
    public Map<String, List<LegacyVertexStream.Primitive>> geometry() { return geometry; }

    public Map<String, List<LegacyVertexStream.Primitive>> contextGeometry() { return contextGeometry; }

    public static String geometryKey(String key, int metadata, String tag) {
        // A null tag and an empty tag both leave out the "#" part, for example ("mod:x", 0, null)
        // gives "mod:x@0".
        return key + "@" + metadata + (tag == null || tag.isEmpty() ? "" : "#" + tag);
    }

    public Set<String> customItems() { return customItems; }

    /**
     * Unlike the other getters, this returns an immutable snapshot of the diagnostics.
     */
    public List<String> captureDiagnostics() { return List.copyOf(captureDiagnostics); }

    private static String bounds(List<LegacyVertexStream.Primitive> primitives) {
        // Minimum values start at MAX_VALUE and maximum values at -MAX_VALUE, so an empty list
        // prints those extremes.
        double[] b = { Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE,
                -Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE };
        for (LegacyVertexStream.Primitive p : primitives) for (LegacyVertexStream.Vertex v : p.vertices()) {
            b[0] = Math.min(b[0], v.x()); b[1] = Math.min(b[1], v.y()); b[2] = Math.min(b[2], v.z());
            b[3] = Math.max(b[3], v.x()); b[4] = Math.max(b[4], v.y()); b[5] = Math.max(b[5], v.z());
        }
        // Locale.ROOT keeps the decimal point as ".", for example
        // "[0.00,0.00,0.00]-[1.00,1.00,1.00]" for a unit cube.
        return String.format(Locale.ROOT, "[%.2f,%.2f,%.2f]-[%.2f,%.2f,%.2f]", b[0], b[1], b[2], b[3], b[4], b[5]);
    }

    private record Declarations(List<Item> items, List<Block> blocks, List<LegacyCreativeTabs.Tab> tabs) {
    }

    /**
     * Makes two passes over the item registry around one pass over the block registry; blocks must
     * come first because item icons look up oldBlocks.
     */
    private Declarations read() throws Exception {
        ClassLoader loader = data.loader();
        Class<?> blockClass = loader.loadClass("net.minecraft.block.Block");
        Class<?> itemClass = loader.loadClass("net.minecraft.item.Item");
        Class<?> stackClass = loader.loadClass("net.minecraft.item.ItemStack");
        Class<?> itemBlockClass = loader.loadClass("net.minecraft.item.ItemBlock");
        Class<?> iconClass = loader.loadClass("net.minecraft.util.IIcon");
        // Both registries are static fields, and each is iterated directly and asked for names
        // through its own class's lookup method.
        Object blockRegistry = blockClass.getField("field_149771_c").get(null);
        Object itemRegistry = itemClass.getField("field_150901_e").get(null);
        Method blockKey = blockRegistry.getClass().getMethod("func_148750_c", Object.class);
        Method itemKey = itemRegistry.getClass().getMethod("func_148750_c", Object.class);
        Set<String> itemKeys = new HashSet<>();
        Map<String, Object> oldItems = new HashMap<>();
        // The first item pass keeps only non-vanilla keys with their objects, for tab reading and
        // for mapping stacks to their blocks.
        for (Object old : (Iterable<?>) itemRegistry) {
            String key = (String) itemKey.invoke(itemRegistry, old);
            if (key != null && !key.startsWith("minecraft:")) {
                itemKeys.add(key);
                oldItems.put(key, old);
            }
        }
        List<LegacyCreativeTabs.Tab> loadedTabs = LegacyCreativeTabs.read(data, itemKeys);
        // For each block, the metadata values that its ItemBlock is shown with in the catalog or
        // the tabs.
        Map<String, Set<Integer>> declaredBlockMeta = new HashMap<>();
        for (LegacyClientData.Stack catalogStack : data.catalog()) addDeclaredBlockMeta(declaredBlockMeta, catalogStack, oldItems, itemBlockClass, blockRegistry, blockKey);
        for (LegacyCreativeTabs.Tab tab : loadedTabs) for (LegacyClientData.Stack value : tab.contents())
            addDeclaredBlockMeta(declaredBlockMeta, value, oldItems, itemBlockClass, blockRegistry, blockKey);

        List<Block> readBlocks = new ArrayList<>();
        for (Object old : (Iterable<?>) blockRegistry) {
            String key = (String) blockKey.invoke(blockRegistry, old);
            if (key == null || key.startsWith("minecraft:")) continue;
            Set<Integer> declared = declaredBlockMeta.get(key);
            List<List<String>> faces = new ArrayList<>();
            for (int metadata = 0; metadata < 16; metadata++) {
                List<String> row = new ArrayList<>();
                // Metadata 0 is always queried, and a block with no declared stacks queries all
                // 16; for example, declared {3} fills rows 0 and 3 and leaves the rest as "".
                boolean declaredMetadata = metadata == 0 || declared == null || declared.contains(metadata);
                for (int side = 0; side < 6; side++) row.add(declaredMetadata ? icon(blockClass, old, side, metadata, iconClass) : "");
                faces.add(row);
            }
            List<Integer> tileMetas = new ArrayList<>();
            // hasTileEntity is called for each of the 16 metadata values, and the matching values
            // go into tileMetas.
            for (int metadata = 0; metadata < 16; metadata++) if ((Boolean) blockClass.getMethod("hasTileEntity", int.class).invoke(old, metadata)) tileMetas.add(metadata);
            // Arguments follow the record order: hardness from a private float field, resistance
            // from a call given a null entity, then light, opacity, the tile flag, the render
            // type, and the RenderBlocks answer for that render type.
            readBlocks.add(new Block(key,
                    floatField(blockClass, old, "field_149782_v"),
                    ((Number) blockClass.getMethod("func_149638_a", loader.loadClass("net.minecraft.entity.Entity")).invoke(old, new Object[] { null })).floatValue(),
                    ((Integer) blockClass.getMethod("func_149750_m").invoke(old)),
                    ((Boolean) blockClass.getMethod("func_149662_c").invoke(old)),
                    !tileMetas.isEmpty(),
                    ((Integer) blockClass.getMethod("func_149645_b").invoke(old)),
                    ((Boolean) data.loader().loadClass("net.minecraft.client.renderer.RenderBlocks")
                            .getMethod("func_147739_a", int.class).invoke(null, blockClass.getMethod("func_149645_b").invoke(old))),
                    faces,
                    tileMetas));
            // Stored after the Block record is built, so a block whose reflective calls throw is
            // never registered here.
            oldBlocks.put(key, old);
        }

        List<Item> readItems = new ArrayList<>();
        for (Object old : (Iterable<?>) itemRegistry) {
            String key = (String) itemKey.invoke(itemRegistry, old);
            if (key == null || key.startsWith("minecraft:")) continue;
            String blockName = null;
            if (itemBlockClass.isInstance(old)) {
                Object block = itemBlockClass.getField("field_150939_a").get(old);
                blockName = (String) blockKey.invoke(blockRegistry, block);
            }
            List<Variant> variants = new ArrayList<>();
            // TreeSet keeps the variants sorted and unique, and an item shown nowhere still gets a
            // single variant for metadata 0.
            Set<Integer> visualMetas = new TreeSet<>();
            for (LegacyClientData.Stack catalogStack : data.catalog()) if (catalogStack.key().equals(key)) visualMetas.add(catalogStack.metadata());
            for (LegacyCreativeTabs.Tab tab : loadedTabs) for (LegacyClientData.Stack value : tab.contents()) if (value.key().equals(key)) visualMetas.add(value.metadata());
            if (visualMetas.isEmpty()) visualMetas.add(0);
            // Across variants the stack limit keeps the smallest value and the damage keeps the
            // largest, starting from 64 and 0.
            int stackLimit = 64, maxDamage = 0;
            for (int metadata : visualMetas) {
                // Each variant is probed with its own stack of size 1 at that metadata.
                Object stack = stackClass.getConstructor(itemClass, int.class, int.class).newInstance(old, 1, metadata);
                String unlocalizedName; String iconName; int colour;
                try {
                    unlocalizedName = (String) itemClass.getMethod("func_77667_c", stackClass).invoke(old, stack);
                    Object block = blockName == null ? null : oldBlocks.get(blockName);
                    Object icon;
                    if (block != null) {
                        // Block-backed items take their icon from the block's side 2 at this
                        // metadata.
                        icon = blockClass.getMethod("func_149691_a", int.class, int.class).invoke(block, 2, metadata);
                    } else {
                        icon = itemClass.getMethod("getIcon", stackClass, int.class).invoke(old, stack, 0);
                        // Falls back to the metadata-only icon lookup when the stack-aware lookup
                        // returns null.
                        if (icon == null) icon = itemClass.getMethod("func_77617_a", int.class).invoke(old, metadata);
                    }
                    iconName = icon == null ? "" : (String) iconClass.getMethod("func_94215_i").invoke(icon);
                    colour = (Integer) itemClass.getMethod("func_82790_a", stackClass, int.class).invoke(old, stack, 0);
                    stackLimit = Math.min(stackLimit, (Integer) itemClass.getMethod("getItemStackLimit", stackClass).invoke(old, stack));
                    maxDamage = Math.max(maxDamage, (Integer) itemClass.getMethod("getMaxDamage", stackClass).invoke(old, stack));
                } catch (ReflectiveOperationException optional) {
                    unlocalizedName = (String) itemClass.getMethod("func_77658_a").invoke(old); iconName = ""; colour = 0xFFFFFF;
                }
                List<Layer> layers = new ArrayList<>();
                try {
                    // Block items always use a single pass with the variant colour, while other
                    // items ask getRenderPasses for the number of passes.
                    int passes = blockName == null ? (Integer) itemClass.getMethod("getRenderPasses", int.class).invoke(old, metadata) : 1;
                    for (int pass = 0; pass < passes; pass++) {
                        Object icon = blockName == null ? itemClass.getMethod("getIcon", stackClass, int.class).invoke(old, stack, pass) : null;
                        // A pass with no icon of its own reuses the variant's icon name.
                        layers.add(new Layer(icon == null ? iconName : (String) iconClass.getMethod("func_94215_i").invoke(icon),
                                blockName == null ? (Integer) itemClass.getMethod("func_82790_a", stackClass, int.class).invoke(old, stack, pass) : colour));
                    }
                } catch (ReflectiveOperationException optional) { layers.clear(); layers.add(new Layer(iconName, colour)); }
                // The name key is the unlocalized name with ".name" added, for example "item.foo"
                // becomes "item.foo.name".
                variants.add(new Variant(metadata, unlocalizedName + ".name", iconName, colour, layers));
            }
            // The item counts as creative when getCreativeTabs returns at least one non-null tab.
            boolean onCreativeTab = Arrays.stream((Object[]) itemClass.getMethod("getCreativeTabs").invoke(old)).anyMatch(Objects::nonNull);
            // Example: variants reporting limits 16 and 64 give 16, and a reported 0 is raised to
            // 1.
            readItems.add(new Item(key, blockName, Math.max(1, Math.min(64, stackLimit)), maxDamage, onCreativeTab, variants));
        }
        // Sorting by key makes both lists independent of the registry's iteration order.
        readBlocks.sort(Comparator.comparing(Block::key));
        readItems.sort(Comparator.comparing(Item::key));
        return new Declarations(List.copyOf(readItems), List.copyOf(readBlocks), loadedTabs);
    }

    private static void addDeclaredBlockMeta(Map<String, Set<Integer>> out, LegacyClientData.Stack value, Map<String, Object> oldItems, Class<?> itemBlockClass,
            Object blockRegistry, Method blockKey) throws Exception {
        // Vanilla stacks, unknown keys and items that are not ItemBlocks add nothing, because
        // isInstance returns false for null.
        if (value.key().startsWith("minecraft:")) return;
        Object old = oldItems.get(value.key());
        if (!itemBlockClass.isInstance(old)) return;
        Object block = itemBlockClass.getField("field_150939_a").get(old);
        String key = (String) blockKey.invoke(blockRegistry, block);
        // computeIfAbsent creates a sorted set the first time a block is seen, and repeated
        // metadata values collapse.
        if (key != null && !key.startsWith("minecraft:")) out.computeIfAbsent(key, ignored -> new TreeSet<>()).add(value.metadata());
    }

    private static String icon(Class<?> blockClass, Object block, int side, int meta, Class<?> iconClass) throws Exception {
        // Returns "" both when the block has no icon and when the reflective lookup fails, so one
        // bad side never aborts the block.
        try { Object icon = blockClass.getMethod("func_149691_a", int.class, int.class).invoke(block, side, meta);
            return icon == null ? "" : (String) iconClass.getMethod("func_94215_i").invoke(icon); } catch (ReflectiveOperationException e) { return ""; }
    }

    private static float floatField(Class<?> type, Object value, String name) throws Exception {
        // getDeclaredField searches only the given class, not its superclasses; setAccessible is
        // needed because the field is not public.
        Field field = type.getDeclaredField(name); field.setAccessible(true); return field.getFloat(value);
    }

    public List<Item> items() { return items; }
    public List<Block> blocks() { return blocks; }
    public List<LegacyCreativeTabs.Tab> tabs() { return tabs; }
    public ClassLoader loader() { return data.loader(); }
    /**
     * Returns an immutable copy of the icon names in the current layout.
     */
    public Set<String> registeredIcons() { return Set.copyOf(data.iconLayout().keySet()); }

    /**
     * Simulates a block's drops inside the legacy context; the key must be in oldBlocks, or
     * requireNonNull throws.
     */
    public List<LegacyClientData.Stack> drops(String key, int metadata, long seed) throws Exception {
        return data.inLegacy(() -> {
            Object block = Objects.requireNonNull(oldBlocks.get(key));
            Class<?> blockClass = data.loader().loadClass("net.minecraft.block.Block");
            // Seeding Random makes the count and item calls below draw the same random sequence
            // for the same seed.
            Random random = new Random(seed);
            // The count comes from a call given 0 and the seeded Random, and a single dropped
            // metadata value is computed once for all stacks.
            int count = (Integer) blockClass.getMethod("func_149679_a", int.class, Random.class).invoke(block, 0, random);
            int droppedMeta = (Integer) blockClass.getMethod("func_149692_a", int.class).invoke(block, metadata);
            Class<?> itemClass = data.loader().loadClass("net.minecraft.item.Item");
            Class<?> stackClass = data.loader().loadClass("net.minecraft.item.ItemStack");
            List<LegacyClientData.Stack> result = new ArrayList<>();
            for (int index = 0; index < count; index++) {
                Object item = blockClass.getMethod("func_149650_a", int.class, Random.class, int.class).invoke(block, metadata, random, 0);
                // Draws that return no item are skipped, so the list can be shorter than the count
                // and each entry is a stack of size 1.
                if (item != null) {
                    Object stack = stackClass.getConstructor(itemClass, int.class, int.class).newInstance(item, 1, droppedMeta);
                    result.add(data.snapshot(stack));
                }
            }
            return List.copyOf(result);
        });
    }
}

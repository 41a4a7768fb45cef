/*
 * Probes every declared block with a non-zero render type at construction, renders each metadata
 * value in a one-block scene, and keeps only results made entirely of textured quads; later
 * queries are answered from the recorded sets. Each probe opens a LegacyBlockScene around a View
 * and checks the origin tile entity for update logic and for a tile renderer. It then calls
 * capture, which drives the legacy renderer through passes 0 and 1 and collects geometry per pass.
 * Block lookups are cached in blockCache, and probe failures become diagnostics instead of
 * aborting construction. Probing and capture run inside data.inLegacy.
 */
package github.com.gengyoubo.mfcl.bridge;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.lwjgl.opengl.GL11;

/**
 * Executes Forge's legacy block renderer against a render snapshot and records
 * the resulting geometry independently from any world or player.
 */
public final class LegacyBlockRendering {

    /**
     * One pass's geometry. The compact constructor copies the list, so later changes to the
     * caller's list do not reach the layer, and List.copyOf rejects null primitives.
     */
    public record Layer(int pass, List<LegacyVertexStream.Primitive> geometry) {
        public Layer {
            geometry = List.copyOf(geometry);
        }
    }

    /**
     * Read-only world source for a scene. Only block must be implemented; the defaults describe a
     * scene with no saved tile data, time zero and a plains biome everywhere.
     */
    @FunctionalInterface
    public interface View {
        /**
         * Returns an immutable snapshot coordinate; implementations must not expose live world state.
         */
        HostWorldAccess.Block block(int x, int y, int z);

        /**
         * Null or an empty array means the tile at that cell is built without loading saved data
         * (see LegacyBlockScene.tile).
         */
        default byte[] tileData(int x, int y, int z) {
            return null;
        }

        default long time() {
            return 0;
        }

        default String biome(int x, int z) {
            return "minecraft:plains";
        }
    }

    private final LegacyServices services;
    private final LegacyClientData data;
    private final LegacyTileRendering tiles;
    /**
     * Key-to-metadata sets filled by the constructor probe. TreeSet keeps metadata sorted and
     * LinkedHashMap keeps blocks in declaration order. tileSupported holds accepted states that
     * also have a tile renderer; pendingLogic holds states whose origin tile reports canUpdate.
     */
    private final Map<String, Set<Integer>> tileSupported = new LinkedHashMap<>();
    private final Map<String, Set<Integer>> pendingLogic = new LinkedHashMap<>();
    /**
     * Tile renderer output from every probe that found a tile renderer, appended in probe order.
     */
    private final List<LegacyVertexStream.Primitive> tilePreviews = new ArrayList<>();

    /**
     * Reflective handles resolved once in the constructor through the item data's class loader and
     * reused for every capture.
     */
    private final Class<?> blockType;
    private final Class<?> accessType;
    private final Class<?> rendererType;
    private final Object registry;
    private final Object rendering;
    private final Object tessellator;
    private final Method lookup;
    private final Method render;
    private final Method start;
    private final Method draw;
    private final Method canRender;
    private final Method getPass;
    private final Method setPass;

    /**
     * supported lists accepted states, isolated maps "key@meta" to the captured layers for that
     * state, and diagnostics collects one line per failed probe.
     */
    private final Map<String, Set<Integer>> supported = new LinkedHashMap<>();
    private final Map<String, List<Layer>> isolated = new HashMap<>();
    private final Map<String, Object> blockCache = new HashMap<>();
    private final List<String> diagnostics = new ArrayList<>();

    /**
     * All reflective handles are resolved first, so a missing class or method makes construction
     * throw before any probing. After that, failures for a single state are caught and recorded.
     */
    public LegacyBlockRendering(LegacyServices services, LegacyContent content) throws Exception {
        this.services = services;
        this.data = services.items();
        this.tiles = new LegacyTileRendering(services);
        ClassLoader loader = data.loader();
        blockType = loader.loadClass("net.minecraft.block.Block");
        accessType = loader.loadClass("net.minecraft.world.IBlockAccess");
        rendererType = loader.loadClass("net.minecraft.client.renderer.RenderBlocks");
        registry = blockType.getField("field_149771_c").get(null);
        lookup = registry.getClass().getMethod("func_82594_a", String.class);
        Class<?> renderingType = loader.loadClass("cpw.mods.fml.client.registry.RenderingRegistry");
        rendering = renderingType.getMethod("instance").invoke(null);
        render = rendererType.getMethod("func_147805_b", blockType, int.class, int.class, int.class);
        Class<?> tessType = loader.loadClass("net.minecraft.client.renderer.Tessellator");
        tessellator = tessType.getField("field_78398_a").get(null);
        start = tessType.getMethod("func_78382_b");
        draw = tessType.getMethod("func_78381_a");
        canRender = blockType.getMethod("canRenderInPass", int.class);
        getPass = loader.loadClass("net.minecraftforge.client.MinecraftForgeClient").getMethod("getRenderPass");
        setPass = loader.loadClass("net.minecraftforge.client.ForgeHooksClient").getMethod("setRenderPass", int.class);

        // Fail early if the tile entity renderer dispatcher is not available.
        Class<?> dispatcherType = loader.loadClass(
                "net.minecraft.client.renderer.tileentity.TileEntityRendererDispatcher");
        // The dispatcher field and method are looked up only so that their absence throws here;
        // the results are discarded.
        dispatcherType.getField("field_147556_a").get(null);
        dispatcherType.getMethod("func_147547_b",
                loader.loadClass("net.minecraft.tileentity.TileEntity"));

        for (LegacyContent.Block declaration : content.blocks()) {
            // Blocks with render type 0 are skipped and never appear in supported.
            if (declaration.renderType() == 0) {
                continue;
            }
            // Metadata comes from the variants of items that place this block. A block that no
            // item places gets an empty set and is never probed.
            Set<Integer> metas = new TreeSet<>();
            for (LegacyContent.Item item : content.items()) {
                if (declaration.key().equals(item.blockKey())) {
                    for (LegacyContent.Variant variant : item.variants()) {
                        metas.add(variant.metadata());
                    }
                }
            }
            // Custom renderers may branch on metadata, so probe the full 16-state range.
            if (!metas.isEmpty()) {
                // Example: variants 0 and 3 give {0..15}. An out-of-range variant such as 20 also
                // stays in the set and is dropped by the range check below.
                for (int meta = 0; meta < 16; meta++) metas.add(meta);
            }
            for (int meta : metas) {
                if (meta < 0 || meta > 15) {
                    continue;
                }
                try {
                    // Returning null from the lambda ends this state's probe without recording it
                    // as supported. Exceptions thrown inside reach the catch below.
                    data.inLegacy(() -> {
                        // Resolves the block first, so a failing registry lookup aborts the probe
                        // before a scene is built.
                        block(declaration.key());
                        View view = previewView(declaration.key(), meta, declaration.renderType());
                        boolean hasTile = false;
                        // This scene is only used to inspect the origin tile. It closes before
                        // capture, which opens its own scene over the same view.
                        try (LegacyBlockScene scene = new LegacyBlockScene(services, view)) {
                            Object tile = loader.loadClass("net.minecraft.world.World")
                                    .getMethod("func_147438_o", int.class, int.class, int.class)
                                    .invoke(scene.world(), 0, 0, 0);
                            // pendingLogic is recorded here, before any geometry check, so a state
                            // can require logic even if it is later rejected.
                            if (tile != null && (Boolean) loader.loadClass(
                                    "net.minecraft.tileentity.TileEntity")
                                    .getMethod("canUpdate").invoke(tile)) {
                                pendingLogic.computeIfAbsent(declaration.key(), ignored ->
                                        new TreeSet<>()).add(meta);
                            }
                            if (tiles.hasRenderer(tile)) {
                                // Preview geometry is appended at once and is kept even if the
                                // state is rejected further down.
                                List<LegacyVertexStream.Primitive> preview = tiles.capture(tile, 0.0F);
                                tilePreviews.addAll(preview);
                                hasTile = true;
                            }
                        }
                        List<Layer> layers;
                        // A renderer failure is tolerated only when a tile renderer has already
                        // produced output; in that case the state is kept with no block layers.
                        try {
                            layers = capture(declaration.key(), meta, view);
                        } catch (Exception e) {
                            if (!hasTile) {
                                throw e;
                            }
                            layers = List.of();
                        }
                        // If neither the block renderer nor a tile renderer drew anything, there
                        // is nothing to show, so the state is dropped without a diagnostic.
                        if (layers.isEmpty() && !hasTile) {
                            return null;
                        }
                        for (Layer layer : layers) {
                            for (LegacyVertexStream.Primitive primitive : layer.geometry()) {
                                // Every primitive must be GL_QUADS with a whole number of quads. A
                                // single triangle primitive, or a quad primitive with 6 vertices,
                                // rejects the whole state.
                                if (primitive.mode() != GL11.GL_QUADS || primitive.vertices().size() % 4 != 0) {
                                    return null;
                                }
                                // Each texture must resolve in the icon layout and must not carry
                                // the missing-icon prefix, so an accepted state only references
                                // known atlas icons.
                                if (!data.iconLayout().containsKey(primitive.texture())
                                        || primitive.texture().startsWith("MISSING_ICON_")) {
                                    return null;
                                }
                            }
                        }
                        // On acceptance the state is added to supported, and to tileSupported when
                        // a tile renderer ran. Its layers are stored under "key@meta", for example
                        // "mod:lamp@3".
                        supported.computeIfAbsent(declaration.key(), ignored ->
                                new TreeSet<>()).add(meta);
                        if (hasTile) {
                            tileSupported.computeIfAbsent(declaration.key(), ignored ->
                                    new TreeSet<>()).add(meta);
                        }
                        isolated.put(declaration.key() + "@" + meta, layers);
                        return null;
                    });
                } catch (Exception e) {
                    // Walks to the innermost cause so that reflective wrappers such as
                    // InvocationTargetException do not hide the real error.
                    Throwable cause = e;
                    while (cause.getCause() != null) {
                        cause = cause.getCause();
                    }
                    diagnostics.add(declaration.key() + "@" + meta + ": " + cause);
                }
            }
        }
    }

    /**
     * Unknown keys fall back to an empty set, so this query and the two below return false instead
     * of throwing.
     */
    public boolean supports(String key, int metadata) {
        return supported.getOrDefault(key, Set.of()).contains(metadata);
    }

    public boolean hasTileRenderer(String key, int metadata) {
        return tileSupported.getOrDefault(key, Set.of()).contains(metadata);
    }

    public boolean requiresLogic(String key, int metadata) {
        return pendingLogic.getOrDefault(key, Set.of()).contains(metadata);
    }

    public LegacyTileRendering tiles() {
        return tiles;
    }

    public List<LegacyVertexStream.Primitive> tilePreviews() {
        // Returns a copy, so callers cannot alter the recorded previews.
        return List.copyOf(tilePreviews);
    }

    public Map<String, Set<Integer>> supported() {
        // Read-only view backed by the live map; blocks appear in declaration order and metadata
        // is sorted.
        return Collections.unmodifiableMap(supported);
    }

    public List<String> diagnostics() {
        return List.copyOf(diagnostics);
    }

    public List<Layer> isolated(String key, int metadata) {
        // Returns empty when the state was never accepted. The stored list is already immutable.
        return isolated.getOrDefault(key + "@" + metadata, List.of());
    }

    public static View isolatedView(String key, int metadata) {
        // Only the origin holds the block; every other coordinate is air with metadata 0.
        return (x, y, z) -> new HostWorldAccess.Block(x == 0 && y == 0 && z == 0 ? key : "minecraft:air",
                x == 0 && y == 0 && z == 0 ? metadata : 0);
    }

    private static View previewView(String key, int metadata, int renderType) {
        View isolated = isolatedView(key, metadata);
        return (x, y, z) -> {
            // For render type 7, a second cell of the same block is placed next to the origin.
            // Metadata below 8 adds metadata 8 at y=1; otherwise metadata 0 is added at y=-1. For
            // example, metadata 2 gives a block at y=1 with metadata 8, and metadata 9 gives one
            // at y=-1 with metadata 0.
            if (renderType == 7 && x == 0 && z == 0 && y == (metadata < 8 ? 1 : -1)) {
                return new HostWorldAccess.Block(key, metadata < 8 ? 8 : 0);
            }
            return isolated.block(x, y, z);
        };
    }

    /**
     * Renders the block at the origin of a scene built from view, once for each of passes 0 and 1
     * that canRenderInPass allows. It returns one Layer per pass that produced geometry, so zero
     * to two layers, and saves and restores the global render pass around the loop.
     */
    public List<Layer> capture(String key, int metadata, View view) throws Exception {
        return data.inLegacy(() -> {
            Object block = block(key);
            try (LegacyBlockScene scene = new LegacyBlockScene(services, view)) {
                Object access = scene.world();
                // The renderer reads through the scene's bound world object, so neighbour lookups
                // go to the view.
                Object renderer = rendererType.getConstructor(accessType).newInstance(access);
                blockType.getMethod("func_149645_b").invoke(block);
                // Saved so the finally block can put back whatever pass was active before this
                // call.
                int previousPass = (Integer) getPass.invoke(null);
                ArrayList<Layer> result = new ArrayList<>();
                try {
                    for (int pass = 0; pass <= 1; pass++) {
                        if (!(Boolean) canRender.invoke(block, pass)) {
                            continue;
                        }
                        setPass.invoke(null, pass);
                        try (LegacyWorldGraphics.Frame frame = LegacyWorldGraphics.begin()) {
                            LegacyWorldGraphics.texture("minecraft:textures/atlas/blocks.png");

                            // start and draw bracket each pass. draw runs in finally, so the
                            // tessellator is finished even when the renderer throws.
                            start.invoke(tessellator);
                            try {
                                render.invoke(renderer, block, 0, 0, 0);
                            } finally {
                                draw.invoke(tessellator);
                            }

                            // Frame primitives are resolved against the icon layout, and a pass
                            // that drew nothing is left out of the result.
                            List<LegacyVertexStream.Primitive> geometry =
                                    LegacyIconResolver.resolve(frame.primitives(), data.iconLayout());
                            if (!geometry.isEmpty()) {
                                result.add(new Layer(pass, geometry));
                            }
                        }
                    }
                } finally {
                    // The nested finally makes setPass restore the previous pass even if the
                    // canRender call throws. A negative previous pass is given to canRender as 0
                    // but passed to setPass unchanged.
                    try {
                        canRender.invoke(block, previousPass < 0 ? 0 : previousPass);
                    } finally {
                        setPass.invoke(null, previousPass);
                    }
                }
                return List.copyOf(result);
            }
        });
    }

    private Object block(String key) throws Exception {
        // Registry lookups are cached per key for the life of this object.
        Object found = blockCache.get(key);
        if (found == null) {
            found = lookup.invoke(registry, key);
            blockCache.put(key, found);
        }
        return found;
    }

    private Object access(View view) {
        return Proxy.newProxyInstance(
                data.loader(),
                new Class<?>[]{accessType},
                (proxy, method, args) -> {
                    String name = method.getName();
                    if (name.equals("toString")) return "MFCL read-only render region";
                    if (name.equals("hashCode")) return System.identityHashCode(proxy);
                    if (name.equals("equals")) return proxy == args[0];
                    if (name.equals("func_147439_a")) {
                        return block(view.block((Integer) args[0], (Integer) args[1],
                                (Integer) args[2]).legacyKey());
                    }
                    if (name.equals("func_72805_g")) {
                        return view.block((Integer) args[0], (Integer) args[1], (Integer) args[2]).metadata();
                    }
                    if (name.equals("func_147438_o")) {
                        return null;
                    }
                    if (name.equals("func_72802_i")) {
                        return 0xF000F0;
                    }
                    if (name.equals("func_72800_K")) {
                        return 256;
                    }
                    if (name.equals("func_72806_s")) {
                        return view.block((Integer) args[0], (Integer) args[1],
                                (Integer) args[2]).legacyKey().equals("minecraft:air");
                    }
                    if (name.equals("func_72807_a")) {
                        return services.biomes().resolve(view.biome((Integer) args[0], (Integer) args[1]));
                    }
                    if (name.equals("func_72879_k")) {
                        return false;
                    }
                    if (name.equals("isSideSolid")) {
                        Object targetBlock = block(view.block((Integer) args[0], (Integer) args[1],
                                (Integer) args[2]).legacyKey());
                        return blockType.getMethod("func_149662_c").invoke(targetBlock);
                    }
                    if (name.equals("func_72849_a")) {
                        return 0;
                    }
                    throw new UnsupportedOperationException(
                            "Unmapped read-only block access: " + method);
                });
    }
}

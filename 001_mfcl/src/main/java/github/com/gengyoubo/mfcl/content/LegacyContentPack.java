/*
 * Builds a resource pack on disk from legacy content. It first copies non-minecraft sound
 * definitions, ogg audio and textures out of the content loader's jar archives, converting each
 * sounds.json with LegacySounds. It then writes block and item models, blockstates, merged
 * language files and a manifest. Texture lookups go through texturePath and texture, which copy
 * images under SHA-256 names into assets/mfcl/textures/block/legacy and record results in the
 * shared textures cache and misses in missingIcons. After construction, worldTexture and
 * worldResource read that cache, the recipe methods add more JSON, and findPacks exposes the
 * directory as a pack.
 */
package github.com.gengyoubo.mfcl.content;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import github.com.gengyoubo.mfcl.bridge.LegacyBlockRendering;
import github.com.gengyoubo.mfcl.bridge.LegacyContent;
import github.com.gengyoubo.mfcl.bridge.LegacySounds;
import github.com.gengyoubo.mfcl.bridge.LegacyVertexStream;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Collectors;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraftforge.event.AddPackFindersEvent;

public final class LegacyContentPack {
    /**
     * Root of the generated pack, a fresh temporary directory under mfcl/generated-packs per
     * instance; json and the jar copy loop both reject any target that normalizes to a path
     * outside it.
     */
    private final Path directory;
    private final LegacyContent content;
    /**
     * Cache shared by texturePath and texture, keyed "path:<resource>" or "<folder>:<icon>";
     * values are the generated id, "" for a missing resource path, or the barrier fallback for a
     * missing icon.
     */
    private final Map<String, String> textures = new HashMap<>();
    /**
     * Holds the cache keys of failed lookups, kept sorted by TreeSet so the manifest lists them in
     * a stable order.
     */
    private final Set<String> missingIcons = new TreeSet<>();
    /**
     * Filled once by resolveGeometry; LinkedHashMap keeps the source map's iteration order.
     */
    private final Map<String, List<LegacyVertexStream.Primitive>> geometry = new LinkedHashMap<>();
    private final Map<String, List<LegacyVertexStream.Primitive>> contextGeometry = new LinkedHashMap<>();

    public LegacyContentPack(Path gameDirectory, LegacyContent content,
                             LegacyBlockRendering worldRendering) throws Exception {
        this.content = content;
        Path parent = gameDirectory.resolve("mfcl/generated-packs");
        Files.createDirectories(parent);
        // createTempDirectory adds a unique suffix to the prefix, so earlier generated packs in
        // the parent are not overwritten.
        directory = Files.createTempDirectory(parent, "content-1.7.10-");
        // Assets are copied only from a URLClassLoader, and only from its file URLs that point at
        // regular files; any other loader copies nothing here.
        if (content.loader() instanceof URLClassLoader urls) for (URL url : urls.getURLs()) {
            if (!url.getProtocol().equals("file")) continue;
            Path archive = Path.of(url.toURI());
            if (!Files.isRegularFile(archive)) continue;
            try (JarFile jar = new JarFile(archive.toFile())) {
                Enumeration<JarEntry> entries = jar.entries();
                while (entries.hasMoreElements()) {
                    JarEntry entry = entries.nextElement();
                    String entryPath = entry.getName();
                    // The lookahead skips the minecraft namespace. For example
                    // "assets/foo/sounds.json" is a definition, "assets/foo/sounds/step/a.ogg" is
                    // audio, and "assets/minecraft/sounds.json" is ignored.
                    boolean definition = entryPath.matches("assets/(?!minecraft/)[^/]+/sounds\\.json");
                    boolean audio = entryPath.matches("assets/(?!minecraft/)[^/]+/sounds/.*\\.ogg");
                    if (entry.isDirectory() || !(definition || audio || entryPath.matches(
                            "assets/(?!minecraft/)[^/]+/textures/.*\\.(png|mcmeta)"))) continue;
                    // Only audio paths are lower-cased, e.g. "assets/Foo/sounds/Step.ogg" becomes
                    // "assets/foo/sounds/step.ogg". The normalize plus startsWith check makes an
                    // entry containing ".." that lands outside the pack throw.
                    Path target = directory.resolve(audio ? entryPath.toLowerCase(Locale.ROOT) : entryPath).normalize();
                    if (!target.startsWith(directory)) throw new IllegalArgumentException(entryPath);
                    Files.createDirectories(target.getParent());
                    try (InputStream input = jar.getInputStream(entry)) {
                        if (definition) {
                            // The namespace is the second path segment, "foo" for
                            // "assets/foo/sounds.json".
                            JsonObject converted = LegacySounds.definitions(entryPath.split("/")[1],
                                    new String(input.readAllBytes(), StandardCharsets.UTF_8));
                            // The same namespace can ship sounds.json in several archives;
                            // top-level keys from the later archive replace equal keys already
                            // written, and other keys are kept.
                            if (Files.exists(target)) {
                                JsonObject prior = JsonParser.parseString(Files.readString(target)).getAsJsonObject();
                                converted.entrySet().forEach(property -> prior.add(property.getKey(), property.getValue()));
                                converted = prior;
                            }
                            Files.writeString(target, converted.toString(), StandardCharsets.UTF_8);
                        } else Files.copy(input, target, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
        // Only called to fill the cache and copy files, so that worldResource later finds these
        // preview textures; the returned ids are discarded.
        for (LegacyVertexStream.Primitive primitive : worldRendering.tilePreviews())
            if (primitive.texture().contains("textures/")) texturePath(primitive.texture());
        json("pack.mcmeta", Map.of("pack", Map.of("pack_format", 15,
                "description", "MFCL original 1.7.10 content resources")));
        // Adds every texture under textures/block/legacy to the block atlas, which is where
        // texture and texturePath write their hashed files.
        json("assets/mfcl/atlases/blocks.json", Map.of("sources",
                List.of(Map.of("type", "minecraft:directory", "source", "block/legacy"))));
        // Blank names and names starting with MISSING_ICON_ are skipped; every other icon is
        // resolved with the blocks folder first, which creates the "blocks:" keys worldTexture
        // needs.
        for (String icon : content.registeredIcons()) if (!icon.isBlank() && !icon.startsWith("MISSING_ICON_"))
            texture(icon, "blocks");
        for (LegacyContent.Block block : content.blocks()) {
            ResourceLocation id = ModernContentBridge.id(block.key());
            LinkedHashMap<String, Object> variants = new LinkedHashMap<>();
            // Each block gets 16 models, one per metadata 0 to 15, so block.faces() must have at
            // least 16 entries of 6 textures each.
            for (int meta = 0; meta < 16; meta++) {
                String model = id.m_135827_() + ":block/" + id.m_135815_() + "_" + meta;
                LinkedHashMap<String, String> sides = new LinkedHashMap<>();
                String[] names = {"down", "up", "north", "south", "west", "east"};
                // Side index maps in order to down, up, north, south, west, east.
                for (int side = 0; side < 6; side++) sides.put(names[side],
                        texture(block.faces().get(meta).get(side), "blocks"));
                // The particle texture reuses the north face.
                sides.put("particle", sides.get("north"));
                json("assets/" + id.m_135827_() + "/models/block/" + id.m_135815_() + "_" + meta + ".json",
                        Map.of("parent", "minecraft:block/cube", "textures", sides));
                // Blockstate keys take the form legacy_meta=N, e.g. "legacy_meta=3" points at the
                // model ending "_3".
                variants.put("legacy_meta=" + meta, Map.of("model", model));
            }
            json("assets/" + id.m_135827_() + "/blockstates/" + id.m_135815_() + ".json",
                    Map.of("variants", variants));
        }
        for (LegacyContent.Item item : content.items()) {
            ResourceLocation id = ModernContentBridge.id(item.key());
            // Custom items only get a builtin/entity model with no textures, overrides or metadata
            // models.
            if (content.customItems().contains(item.key())) {
                json("assets/" + id.m_135827_() + "/models/item/" + id.m_135815_() + ".json",
                        Map.of("parent", "builtin/entity"));
                continue;
            }
            ArrayList<Object> overrides = new ArrayList<>();
            // orElse evaluates get(0) eagerly, so an item with an empty variants list throws
            // IndexOutOfBoundsException here.
            LegacyContent.Variant base = item.variants().stream().filter(variant -> variant.metadata() == 0)
                    .findFirst().orElse(item.variants().get(0));
            Map<String, Object> model = itemModel(item, base);
            for (LegacyContent.Variant variant : item.variants()) {
                // Metadata 0 is covered by the base model; every other variant gets its own
                // "_meta_N" model and an override whose mfcl:metadata predicate equals N.
                if (variant.metadata() == 0) continue;
                String path = "item/" + id.m_135815_() + "_meta_" + variant.metadata();
                json("assets/" + id.m_135827_() + "/models/" + path + ".json", itemModel(item, variant));
                overrides.add(Map.of("predicate", Map.of("mfcl:metadata", variant.metadata()),
                        "model", id.m_135827_() + ":" + path));
            }
            // itemModel returns a mutable LinkedHashMap, so overrides can be added even to a model
            // that only names a block parent.
            model.put("overrides", overrides);
            json("assets/" + id.m_135827_() + "/models/item/" + id.m_135815_() + ".json", model);
        }
        // Geometry is resolved after the icon loop, so icons already looked up are served from the
        // cache.
        resolveGeometry(content.geometry(), geometry);
        resolveGeometry(content.contextGeometry(), contextGeometry);
        languages();
        // The manifest sits at the pack root; Collectors.toMap throws IllegalStateException if two
        // blocks or two items share a key.
        json("mfcl-content-manifest.json", Map.of("blocks", content.blocks(), "items", content.items(),
                "creativeTabs", content.tabs(), "missingIcons", missingIcons,
                "customItems", List.copyOf(content.customItems()), "registryIds", Map.of(
                        "blocks", content.blocks().stream().collect(Collectors.toMap(
                                LegacyContent.Block::key, block -> ModernContentBridge.id(block.key()).toString())),
                        "items", content.items().stream().collect(Collectors.toMap(
                                LegacyContent.Item::key, item -> ModernContentBridge.id(item.key()).toString()))),
                "simpleBlocks", content.blocks().stream().filter(LegacyContent.Block::simple).map(LegacyContent.Block::key).toList()));
    }

    /**
     * Rewrites each primitive's texture to a generated id. The player skin id is kept as is,
     * strings containing "textures/" go through texturePath, and anything else is treated as an
     * icon name with blocks preferred. Only texturePath can return "", so only primitives whose
     * resource file was not found are dropped; unknown icons keep the barrier fallback.
     */
    private void resolveGeometry(Map<String, List<LegacyVertexStream.Primitive>> source,
                                 Map<String, List<LegacyVertexStream.Primitive>> target) throws Exception {
        for (var entry : source.entrySet()) {
            ArrayList<LegacyVertexStream.Primitive> resolved = new ArrayList<>();
            for (LegacyVertexStream.Primitive primitive : entry.getValue()) {
                String texture = primitive.texture();
                String id = texture.equals("mfcl:textures/bridge/player_skin.png") ? texture :
                        (texture.contains("textures/") ? texturePath(texture) : texture(texture, "blocks"));
                if (id.isEmpty()) continue;
                resolved.add(new LegacyVertexStream.Primitive(primitive.mode(), id,
                        primitive.vertices(), primitive.state()));
            }
            // Stored lists are immutable copies.
            target.put(entry.getKey(), List.copyOf(resolved));
        }
    }

    /**
     * Items tied through blockKey to a block with blockModel set reuse that block's model for
     * metadata & 15; e.g. metadata 18 gives 18 & 15 = 2 and parent "..._2". Otherwise each render
     * layer becomes "layerN" on item/generated, resolved with the items folder first.
     */
    private Map<String, Object> itemModel(LegacyContent.Item item, LegacyContent.Variant variant) throws Exception {
        // Linear search over all blocks on each call; a blockKey with no matching block falls
        // through to the layered model.
        LegacyContent.Block block = item.blockKey() == null ? null :
                content.blocks().stream().filter(candidate -> candidate.key().equals(item.blockKey()))
                        .findFirst().orElse(null);
        if (block != null && block.blockModel()) {
            ResourceLocation id = ModernContentBridge.id(block.key());
            return new LinkedHashMap<>(Map.of("parent", id.m_135827_() + ":block/" +
                    id.m_135815_() + "_" + (variant.metadata() & 15)));
        }
        LinkedHashMap<String, String> layers = new LinkedHashMap<>();
        for (int pass = 0; pass < variant.layers().size(); pass++)
            layers.put("layer" + pass, texture(variant.layers().get(pass).icon(), "items"));
        return new LinkedHashMap<>(Map.of("parent", "minecraft:item/generated", "textures", layers));
    }

    /**
     * Resolves a full resource path such as "foo:textures/blocks/a.png"; with no colon the
     * namespace is minecraft. The hash covers "namespace:path", and the returned id keeps the
     * "textures/" prefix and ".png" suffix, unlike texture's ids. A miss is cached as "" and
     * recorded under its "path:" key.
     */
    private String texturePath(String resource) throws Exception {
        String cacheKey = "path:" + resource;
        if (textures.containsKey(cacheKey)) return textures.get(cacheKey);
        int colon = resource.indexOf(':');
        String namespace = colon < 0 ? "minecraft" : resource.substring(0, colon);
        String path = colon < 0 ? resource : resource.substring(colon + 1);
        try (InputStream input = content.loader().getResourceAsStream("assets/" + namespace + "/" + path)) {
            if (input == null) {
                missingIcons.add(cacheKey);
                textures.put(cacheKey, "");
                return "";
            }
            byte[] bytes = input.readAllBytes();
            String hash = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256")
                    .digest((namespace + ":" + path).getBytes(StandardCharsets.UTF_8)));
            // The output always gets a .png extension, whatever the source resource's extension.
            Path file = directory.resolve("assets/mfcl/textures/block/legacy/" + hash + ".png");
            Files.createDirectories(file.getParent());
            Files.write(file, bytes);
            // Animation metadata, if present, is copied as "<hash>.png.mcmeta" beside the image.
            try (InputStream meta = content.loader().getResourceAsStream("assets/" + namespace + "/" + path + ".mcmeta")) {
                if (meta != null) Files.write(file.resolveSibling(file.getFileName() + ".mcmeta"), meta.readAllBytes());
            }
            String id = "mfcl:textures/block/legacy/" + hash + ".png";
            textures.put(cacheKey, id);
            return id;
        }
    }

    /**
     * Resolves an icon name to an atlas id "mfcl:block/legacy/<hash>". The cache key includes the
     * preferred folder, so one icon asked for as items and as blocks gets two entries. Because the
     * hash covers the resource path actually found, both entries resolve to the same file.
     */
    private String texture(String icon, String preferred) throws Exception {
        String cacheKey = preferred + ":" + icon;
        if (textures.containsKey(cacheKey)) return textures.get(cacheKey);
        String namespace = icon.contains(":") ? icon.substring(0, icon.indexOf(':')) : "minecraft";
        String name = icon.contains(":") ? icon.substring(icon.indexOf(':') + 1) : icon;
        // Tries the preferred folder, then the other one; e.g. "foo:gear" with items first tries
        // assets/foo/textures/items/gear.png, then assets/foo/textures/blocks/gear.png.
        for (String folder : List.of(preferred, preferred.equals("items") ? "blocks" : "items")) {
            String resource = "assets/" + namespace + "/textures/" + folder + "/" + name + ".png";
            try (InputStream input = content.loader().getResourceAsStream(resource)) {
                if (input == null) continue;
                byte[] bytes = input.readAllBytes();
                String hash = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256")
                        .digest(resource.getBytes(StandardCharsets.UTF_8)));
                String id = "mfcl:block/legacy/" + hash;
                Path file = directory.resolve("assets/mfcl/textures/block/legacy/" + hash + ".png");
                Files.createDirectories(file.getParent());
                Files.write(file, bytes);
                try (InputStream meta = content.loader().getResourceAsStream(resource + ".mcmeta")) {
                    if (meta != null) Files.write(file.resolveSibling(file.getFileName() + ".mcmeta"), meta.readAllBytes());
                }
                textures.put(cacheKey, id);
                return id;
            }
        }
        // When neither folder has the image, the barrier texture is returned and cached, so repeat
        // lookups do not record the miss twice.
        missingIcons.add(cacheKey);
        textures.put(cacheKey, "minecraft:item/barrier");
        return "minecraft:item/barrier";
    }

    /**
     * Merges .lang files from every non-minecraft namespace into one map per language, taking the
     * code from the lower-cased file name, e.g. en_US.lang becomes en_us. Lines split at the first
     * '=', so values may contain '='. Blank lines, lines starting with # and lines without '=' are
     * skipped, and later files overwrite equal keys.
     */
    private void languages() throws Exception {
        Map<String, Map<String, String>> languages = new TreeMap<>();
        if (content.loader() instanceof URLClassLoader urls) for (URL url : urls.getURLs()) {
            if (!url.getProtocol().equals("file")) continue;
            Path file = Path.of(url.toURI());
            if (!Files.isRegularFile(file)) continue;
            try (JarFile jar = new JarFile(file.toFile())) {
                Enumeration<JarEntry> entries = jar.entries();
                while (entries.hasMoreElements()) {
                    JarEntry entry = entries.nextElement();
                    String name = entry.getName();
                    if (!name.matches("assets/[^/]+/lang/[^/]+\\.lang") ||
                            name.startsWith("assets/minecraft/")) continue;
                    String language = name.substring(name.lastIndexOf('/') + 1,
                            name.length() - 5).toLowerCase(Locale.ROOT);
                    Map<String, String> values = languages.computeIfAbsent(language, ignored -> new TreeMap<>());
                    try (BufferedReader reader = new BufferedReader(
                            new InputStreamReader(jar.getInputStream(entry), StandardCharsets.UTF_8))) {
                        String line;
                        while ((line = reader.readLine()) != null) {
                            int split = line.indexOf('=');
                            if (line.isBlank() || line.startsWith("#") || split < 0) continue;
                            // Numeric printf placeholders become %s placeholders
                            values.put(line.substring(0, split),
                                    line.substring(split + 1).replaceAll("%(\\d+\\$)?[\\d.]*[df]", "%$1s"));
                        }
                    }
                }
            }
        }
        // Built-in entries are added after the jar values, so they replace any jar line with the
        // same key; en_us and zh_cn files are always written.
        languages.computeIfAbsent("en_us", ignored -> new TreeMap<>()).putAll(Map.of(
                "itemGroup.mfcl.unclassified_1_7_10", "Other 1.7.10 items",
                "mfcl.content.special_block_pending",
                "This block needs special rendering or placement support, which is not available yet.",
                "mfcl.content.machine_logic_pending",
                "Placement and saved data are supported. Machine operation and interaction are pending.",
                "mfcl.content.placement_failed",
                "This block could not be initialized. Details are in the game log."));
        languages.computeIfAbsent("zh_cn", ignored -> new TreeMap<>()).putAll(Map.of(
                "itemGroup.mfcl.unclassified_1_7_10", "其他 1.7.10 物品",
                "mfcl.content.special_block_pending",
                "此方块需要特殊渲染或放置支持，暂不能放置。",
                "mfcl.content.machine_logic_pending",
                "已支持放置和保存数据；机器运行与交互尚未接通。",
                "mfcl.content.placement_failed",
                "无法初始化此方块，详细信息见游戏日志。"));
        // Every language, whatever namespace its keys came from, is written to the mfcl namespace
        // as assets/mfcl/lang/<code>.json.
        for (Map.Entry<String, Map<String, String>> entry : languages.entrySet())
            json("assets/mfcl/lang/" + entry.getKey() + ".json", entry.getValue());
    }

    /**
     * Writes any value as pretty-printed Gson JSON, replacing an existing file. Disabling HTML
     * escaping keeps characters such as '<', '=' and '&' literal in text. A resource that
     * normalizes outside the pack throws before anything is written.
     */
    void json(String resource, Object value) throws IOException {
        Path file = directory.resolve(resource).normalize();
        if (!file.startsWith(directory)) throw new IllegalArgumentException(
                "Generated resource escapes pack: " + resource);
        Files.createDirectories(file.getParent());
        Files.writeString(file, new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create().toJson(value),
                StandardCharsets.UTF_8);
    }

    public Map<String, List<LegacyVertexStream.Primitive>> geometry() { return geometry; }
    public Map<String, List<LegacyVertexStream.Primitive>> contextGeometry() { return contextGeometry; }
    /**
     * Reads only entries created with blocks as the preferred folder. An icon never resolved that
     * way throws, while an icon that was resolved but missing returns the barrier fallback.
     */
    public String worldTexture(String icon) {
        String value = textures.get("blocks:" + icon);
        if (value == null) throw new IllegalArgumentException("World renderer referenced an unregistered icon: " + icon);
        return value;
    }
    /** Maps an original texture resource to its generated id, or returns it unchanged if none was generated. */
    public String worldResource(String resource) {
        // A resource that was looked up but not found maps to "", because texturePath caches
        // misses that way.
        return textures.getOrDefault("path:" + resource, resource);
    }
    public Path directory() { return directory; }
    /**
     * The hash becomes the file name under data/mfcl/recipes/legacy_crafting, and json rejects a
     * hash whose path would escape the pack.
     */
    public void craftingRecipe(String hash) throws IOException {
        json("data/mfcl/recipes/legacy_crafting/" + hash + ".json", Map.of("type",
                "mfcl:legacy_crafting", "original", hash));
    }
    public void smeltingRecipe(String hash) throws IOException {
        json("data/mfcl/recipes/legacy_smelting/" + hash + ".json", Map.of("type",
                "mfcl:legacy_smelting", "original", hash));
    }

    /**
     * Read-only view of the live set, so it also shows misses recorded later.
     */
    public Set<String> missingIcons() { return Collections.unmodifiableSet(missingIcons); }

    /**
     * Registers a repository source that builds the pack from the generated directory each time
     * the repository is scanned, placing it at the top position.
     */
    public void findPacks(AddPackFindersEvent event) {
        event.addRepositorySource(consumer -> {
            Pack pack = Pack.m_245429_("mfcl_legacy_1_7_10", Component.m_237113_("MFCL 1.7.10"), true,
                    name -> new PathPackResources(name, directory, false), event.getPackType(),
                    Pack.Position.TOP, PackSource.f_10528_);
            // A null pack fails here with a NullPointerException carrying this message instead of
            // being passed to the consumer.
            consumer.accept(Objects.requireNonNull(pack, "Generated legacy pack metadata"));
        });
    }
}

/*
 * Scans a folder of jar archives and describes each legacy mod in them by reading the manifest,
 * the class bytes through ASM and the JSON descriptors, without loading or running any class. scan
 * lists the jars in name order and passes each to inspect; any failure becomes an error
 * diagnostic, so one bad jar does not stop the rest. inspect walks the entries once, with ASM
 * visitors that fill local collections. It then checks the core plugin and FMLAT references,
 * merges mods from metadata files with @Mod-annotated classes by ID, and hashes the file before
 * and after to reject a jar that changed while it was read.
 */
package github.com.gengyoubo.mfcl.legacy;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.LookupSwitchInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TableSwitchInsnNode;
import org.objectweb.asm.tree.TypeInsnNode;

/** Reads Forge/1.7.10 archives without executing mod code. */
public final class LegacyDiscovery {
    /**
     * Per-entry read cap of 8 MiB (8,388,608 bytes), enforced by read().
     */
    private static final long MAX_ENTRY_BYTES = 8L * 1024 * 1024;
    /**
     * Accepts a mod ID made of letters, digits, '_', '.', '|' and '-', optionally followed by '@'
     * and a version with no ';' or whitespace; for example "Forge@[10.13,)" matches.
     */
    private static final Pattern MOD_REFERENCE = Pattern.compile("[A-Za-z0-9_.|\\-]+(?:@[^;\\s]+)?");

    /**
     * Both lists are stored as unmodifiable copies, so later changes to the caller's lists do not
     * show through.
     */
    public record Result(List<LegacyArchive> archives, List<LegacyDiagnostic> diagnostics) {
        public Result { archives = List.copyOf(archives); diagnostics = List.copyOf(diagnostics); }
    }

    /**
     * Creates the mod folder if it is absent, so a fresh game directory gives an empty result
     * rather than an error; the listing does not descend into subfolders.
     */
    public Result scan(LegacyPaths paths) throws IOException {
        Files.createDirectories(paths.modDirectory());
        List<LegacyArchive> archives = new ArrayList<>();
        List<LegacyDiagnostic> diagnostics = new ArrayList<>();
        List<Path> candidates;
        try (Stream<Path> files = Files.list(paths.modDirectory())) {
            // The ".jar" test ignores case, and sorting by file name makes the archive order the
            // same on every filesystem.
            candidates = files.filter(Files::isRegularFile)
                    .filter(p -> p.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".jar"))
                    .sorted(Comparator.comparing(p -> p.getFileName().toString())).toList();
        }
        for (Path candidate : candidates) {
            // RuntimeException is caught as well because ASM parse errors and the
            // IllegalArgumentException thrown for a missing modid are unchecked; either way only
            // this jar is skipped.
            try { archives.add(inspect(candidate)); }
            catch (IOException | RuntimeException failure) {
                diagnostics.add(LegacyDiagnostic.error("INVALID_ARCHIVE", candidate.getFileName() + ": " + failure.getMessage()));
            }
        }
        return new Result(archives, diagnostics);
    }

    /**
     * Throws IOException for structural faults. classes keeps class names in entry order,
     * requested gathers dependency strings, requiredClasses comes from dependencies.info, and
     * coreContainers maps a class name to the container class name its getModContainerClass
     * returns.
     */
    public LegacyArchive inspect(Path file) throws IOException {
        List<LegacyMod> annotated = new ArrayList<>();
        List<LegacyMod> metadata = new ArrayList<>();
        Set<String> classes = new LinkedHashSet<>();
        Set<String> requested = new LinkedHashSet<>();
        Set<String> requiredClasses = new LinkedHashSet<>();
        Set<String> entries = new LinkedHashSet<>();
        Map<String, String> coreContainers = new LinkedHashMap<>();
        List<String> ats = new ArrayList<>();
        // The hash is taken before the jar is opened and compared again after it is closed.
        String before = sha256(file), core;
        // Opened with verification off, so signed entries are read without checking their
        // signatures.
        try (JarFile jar = new JarFile(file.toFile(), false)) {
            Manifest manifest = jar.getManifest();
            // A jar without a manifest is handled like an empty one, so core and atList both
            // become "".
            Attributes attributes = manifest == null ? new Attributes() : manifest.getMainAttributes();
            core = value(attributes.getValue("FMLCorePlugin"));
            String atList = value(attributes.getValue("FMLAT"));
            Enumeration<JarEntry> walk = jar.entries();
            while (walk.hasMoreElements()) {
                JarEntry entry = walk.nextElement();
                if (entry.isDirectory()) continue;
                String name = entry.getName();
                // Repeated entry names reject the whole archive, because later lookups by name
                // would be ambiguous.
                if (!entries.add(name)) throw new IOException("duplicate JAR entry " + name);
                // Descriptors of the newer loaders mark the jar as not being a 1.7.10 Forge
                // archive.
                if (name.equals("META-INF/mods.toml") || name.equals("fabric.mod.json")
                        || name.equals("META-INF/neoforge.mods.toml"))
                    throw new IOException("contains a modern loader descriptor; expected a Forge 1.7.10 archive");
                if (name.endsWith(".class")) {
                    ClassReader reader = new ClassReader(read(jar, entry));
                    String className = reader.getClassName().replace('/', '.');
                    // The name comes from the class bytes, not the entry path, so two entries that
                    // declare the same class are caught here.
                    if (!classes.add(className)) throw new IOException("duplicate class " + className);
                    reader.accept(new ClassVisitor(Opcodes.ASM9) {
                        public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                            // Only the FML @Mod annotation is read; returning null makes ASM skip
                            // any other annotation.
                            if (!descriptor.equals("Lcpw/mods/fml/common/Mod;")) return null;
                            Map<String, String> values = new LinkedHashMap<>();
                            return new AnnotationVisitor(Opcodes.ASM9) {
                                @Override public void visit(String key, Object value) {
                                    // Only String-valued elements are kept; arrays, enums and
                                    // numbers are ignored.
                                    if (value instanceof String text) values.put(key, text);
                                }
                                // Runs after every element has been visited; the exception for a
                                // missing modid escapes accept and inspect, and scan records it.
                                @Override public void visitEnd() {
                                    String id = values.getOrDefault("modid", "");
                                    if (id.isBlank()) throw new IllegalArgumentException("missing legacy @Mod.modid in " + className);
                                    // With dependencies "required-after:Forge;after:NEI", explicit
                                    // becomes ["Forge"], which is both stored on the mod and added
                                    // to requested.
                                    List<String> explicit = requiredAnnotationMods(values.getOrDefault("dependencies", ""));
                                    requested.addAll(explicit);
                                    annotated.add(new LegacyMod(id, values.getOrDefault("name", id), values.getOrDefault("version", ""),
                                            values.getOrDefault("acceptedMinecraftVersions", ""), className, "@Mod", explicit));
                                }
                            };
                        }
                        @Override public MethodVisitor visitMethod(int access, String methodName, String methodDescriptor,
                                String signature, String[] exceptions) {
                            // Only these two method names are inspected; returning null skips
                            // every other method body.
                            if (!methodName.equals("getModContainerClass") && !methodName.equals("getRequirements")) return null;
                            return new MethodVisitor(Opcodes.ASM9) {
                                // candidate keeps the last string constant, constantCount counts
                                // string constants, and simple is cleared by any instruction kind
                                // overridden below other than a string constant or ARETURN.
                                String candidate; boolean simple = true; int constantCount;
                                @Override public void visitLdcInsn(Object constant) {
                                    if (constant instanceof String text) {
                                        candidate = text; constantCount++;
                                        // Constants in getRequirements are treated as requests
                                        // only when they carry '@' and match MOD_REFERENCE; this
                                        // holds whether or not the body is simple.
                                        if (methodName.equals("getRequirements") && text.contains("@") && MOD_REFERENCE.matcher(text).matches())
                                            requested.add(text);
                                    } else simple = false;
                                }
                                @Override public void visitVarInsn(int opcode, int variable) { simple = false; }
                                @Override public void visitMethodInsn(int opcode, String owner, String name, String descriptor, boolean isInterface) { simple = false; }
                                @Override public void visitFieldInsn(int opcode, String owner, String name, String fieldDescriptor) { simple = false; }
                                @Override public void visitJumpInsn(int opcode, Label target) { simple = false; }
                                @Override public void visitInsn(int opcode) { if (opcode != Opcodes.ARETURN) simple = false; }
                                @Override public void visitEnd() {
                                    // A container class is recorded only for a ()String method
                                    // whose body pushes exactly one string constant and returns
                                    // it.
                                    if (methodName.equals("getModContainerClass") && methodDescriptor.equals("()Ljava/lang/String;")
                                            && simple && constantCount == 1 && candidate != null)
                                        coreContainers.put(className, candidate);
                                }
                            };
                        }
                    }, ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
                } else if (!name.contains("/") && name.endsWith(".info") && !name.equals("dependencies.info")) {
                    // Top-level ".info" files, other than dependencies.info, are read as mod
                    // metadata.
                    readMetadata(new String(read(jar, entry), StandardCharsets.UTF_8), name, metadata);
                } else if (name.equals("dependencies.info")) {
                    // dependencies.info supplies class names the archive needs, not mod IDs.
                    readLibraryRequirements(parse(new String(read(jar, entry), StandardCharsets.UTF_8)), requiredClasses);
                }
            }
            // A manifest-named core plugin must be one of the classes found in the jar.
            if (!core.isEmpty() && !classes.contains(core)) throw new IOException("FMLCorePlugin class is missing: " + core);
            // FMLAT holds whitespace-separated names relative to META-INF; "a_at.cfg  b_at.cfg"
            // gives META-INF/a_at.cfg and META-INF/b_at.cfg.
            for (String at : atList.isBlank() ? List.<String>of() : List.of(atList.trim().split("\\s+"))) {
                String resource = "META-INF/" + at;
                // Names with "..", a leading slash, or no matching entry reject the archive.
                if (at.contains("..") || at.startsWith("/") || !entries.contains(resource))
                    throw new IOException("missing or invalid FMLAT resource " + resource);
                ats.add(resource);
            }
            // With no core plugin, core is "" and the lookup finds nothing.
            String containerClass = coreContainers.get(core);
            if (containerClass != null) {
                JarEntry containerEntry = jar.getJarEntry(containerClass.replace('.', '/') + ".class");
                if (containerEntry != null) {
                    // A mod described by the container is added only if no metadata file already
                    // claims its ID.
                    LegacyMod containerMod = readContainerMetadata(read(jar, containerEntry), containerClass);
                    if (containerMod != null && metadata.stream().noneMatch(existing -> existing.id().equals(containerMod.id())))
                        metadata.add(containerMod);
                }
            }
        }
        // Any difference from the first hash means the bytes just parsed may not be the file now
        // on disk.
        if (!before.equals(sha256(file))) throw new IOException("archive changed during discovery");
        // Metadata mods fill the map first, in file order; @Mod IDs that metadata does not claim
        // are appended afterwards.
        Map<String, LegacyMod> byId = new LinkedHashMap<>();
        for (LegacyMod mod : metadata) {
            if (byId.putIfAbsent(mod.id(), mod) != null) throw new IOException("duplicate metadata mod ID " + mod.id());
            // Dependencies listed in metadata join those found in annotations and getRequirements.
            requested.addAll(mod.requiredMods());
        }
        for (LegacyMod mod : annotated) {
            LegacyMod existing = byId.get(mod.id());
            // Metadata entries have an empty entryClass, so a second @Mod with the same ID finds a
            // non-empty one and fails.
            if (existing != null && !existing.entryClass().isEmpty()) throw new IOException("duplicate @Mod ID " + mod.id());
            // On a match, blank annotation fields fall back to metadata: a @Mod with version ""
            // and a metadata version "1.2" gives "1.2". The metadata resource is kept, while the
            // required mods come from the annotation.
            byId.put(mod.id(), existing == null ? mod : new LegacyMod(mod.id(),
                    mod.name().isBlank() ? existing.name() : mod.name(),
                    mod.version().isBlank() ? existing.version() : mod.version(),
                    mod.minecraftVersion().isBlank() ? existing.minecraftVersion() : mod.minecraftVersion(),
                    mod.entryClass(), existing.metadataResource(), mod.requiredMods()));
        }
        // The path is made absolute and normalized; the core container is "" when none was
        // recorded.
        return new LegacyArchive(file.toAbsolutePath().normalize().toString(), before, List.copyOf(byId.values()),
                core, coreContainers.getOrDefault(core, ""), ats, classes, List.copyOf(requested), List.copyOf(requiredClasses));
    }

    /**
     * Returns a mod only for a class extending DummyModContainer that has a ()ModMetadata method
     * without jumps or switches, with one new ModMetadata and a non-blank modId; the first such
     * method wins, otherwise null.
     */
    private static LegacyMod readContainerMetadata(byte[] bytes, String containerClass) {
        ClassNode owner = new ClassNode(Opcodes.ASM9);
        new ClassReader(bytes).accept(owner, ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        if (!owner.superName.equals("cpw/mods/fml/common/DummyModContainer")) return null;
        for (MethodNode method : owner.methods) {
            if (!method.desc.equals("()Lcpw/mods/fml/common/ModMetadata;")) continue;
            Map<String, String> values = new LinkedHashMap<>();
            boolean simple = true; int allocations = 0;
            for (AbstractInsnNode instruction : method.instructions) {
                if (instruction instanceof JumpInsnNode || instruction instanceof TableSwitchInsnNode
                        || instruction instanceof LookupSwitchInsnNode) simple = false;
                if (instruction instanceof TypeInsnNode type && type.getOpcode() == Opcodes.NEW
                        && type.desc.equals("cpw/mods/fml/common/ModMetadata")) allocations++;
                // A String field counts only when the instruction before the PUTFIELD is a string
                // constant, e.g. ldc "examplemod" then putfield modId gives modId=examplemod.
                if (instruction instanceof FieldInsnNode field && field.getOpcode() == Opcodes.PUTFIELD
                        && field.owner.equals("cpw/mods/fml/common/ModMetadata") && field.desc.equals("Ljava/lang/String;")
                        && instruction.getPrevious() instanceof LdcInsnNode ldc && ldc.cst instanceof String text)
                    values.put(field.name, text);
            }
            String id = values.getOrDefault("modId", "");
            // entryClass is "" so that a @Mod with the same ID can later merge over this entry.
            if (simple && allocations == 1 && !id.isBlank())
                return new LegacyMod(id, values.getOrDefault("name", id), values.getOrDefault("version", ""),
                        values.getOrDefault("mcversion", ""), "", containerClass + "#ModMetadata", List.of());
        }
        return null;
    }

    /**
     * Keeps only required-after and required-before targets; an empty string splits to one blank
     * token and yields an empty list.
     */
    private static List<String> requiredAnnotationMods(String dependencies) {
        List<String> required = new ArrayList<>();
        for (String token : dependencies.split(";")) {
            String value = token.trim();
            if (value.startsWith("required-after:") || value.startsWith("required-before:"))
                required.add(value.substring(value.indexOf(':') + 1));
        }
        return required;
    }

    private static JsonElement parse(String json) {
        JsonReader reader = new JsonReader(new StringReader(json));
        // Lenient mode lets Gson accept JSON that is not strict, such as unquoted names or
        // comments.
        reader.setLenient(true);
        return JsonParser.parseReader(reader);
    }

    private static void readMetadata(String json, String resource, List<LegacyMod> target) {
        JsonElement parsed = parse(json);
        // Accepts either a bare array or an object whose "modList" is an array; any other shape
        // adds nothing.
        JsonElement array = parsed.isJsonObject() ? parsed.getAsJsonObject().get("modList") : parsed;
        if (array == null || !array.isJsonArray()) return;
        for (JsonElement element : array.getAsJsonArray()) {
            if (!element.isJsonObject()) throw new IllegalArgumentException("invalid mod metadata in " + resource);
            JsonObject object = element.getAsJsonObject();
            String id = string(object, "modid");
            if (id.isBlank()) throw new IllegalArgumentException("missing modid in " + resource);
            List<String> required = new ArrayList<>();
            JsonElement dependencies = object.get("dependencies");
            if (dependencies != null && dependencies.isJsonArray())
                for (JsonElement dependency : dependencies.getAsJsonArray()) required.add(dependency.getAsString());
            target.add(new LegacyMod(id, string(object, "name"), string(object, "version"),
                    string(object, "mcversion"), "", resource, required));
        }
    }

    private static void readLibraryRequirements(JsonElement element, Set<String> classes) {
        // Nested arrays are walked recursively, and each object contributes its non-blank "class"
        // value.
        if (element.isJsonArray()) for (JsonElement item : element.getAsJsonArray()) readLibraryRequirements(item, classes);
        else if (element.isJsonObject()) {
            String required = string(element.getAsJsonObject(), "class");
            if (!required.isBlank()) classes.add(required);
        }
    }

    private static String string(JsonObject object, String name) {
        JsonElement value = object.get(name);
        // A missing field or JSON null gives "".
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static byte[] read(JarFile jar, JarEntry entry) throws IOException {
        // The declared size may be unknown (-1) or wrong, so the bytes actually read are checked
        // as well.
        if (entry.getSize() > MAX_ENTRY_BYTES) throw new IOException("entry is too large: " + entry.getName());
        try (InputStream input = jar.getInputStream(entry)) {
            // Reading one byte past the cap is enough to tell an entry of exactly 8 MiB from a
            // larger one.
            byte[] data = input.readNBytes(Math.toIntExact(MAX_ENTRY_BYTES + 1));
            if (data.length > MAX_ENTRY_BYTES) throw new IOException("entry is too large: " + entry.getName());
            return data;
        }
    }

    /**
     * Streams the file in 32 KiB chunks and returns the SHA-256 as 64 lowercase hex characters.
     */
    public static String sha256(Path path) throws IOException {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            try (InputStream input = Files.newInputStream(path)) {
                byte[] buffer = new byte[32 * 1024]; for (int count; (count = input.read(buffer)) != -1; )
                    digest.update(buffer, 0, count);
            }
            return HexFormat.of().formatHex(digest.digest());
        } catch (NoSuchAlgorithmException impossible) { throw new IllegalStateException(impossible); }
    }

    /**
     * Turns a missing manifest attribute into "" and trims surrounding whitespace.
     */
    private static String value(String value) { return value == null ? "" : value.trim(); }
}

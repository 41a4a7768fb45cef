package github.com.gengyoubo.mfcl.legacy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;

public class LegacyRuntimeServiceTest {
    @TempDir
    Path temp;

    @Test
    void inspectsLegacyJarsAndWritesTheReport() throws IOException {
        Path game = temp.resolve("game");
        // Beta asks for alpha at 1.0 or above, and alpha's 1.2.0 meets that, so no diagnostic is
        // expected.
        jar(game, "alpha.jar", "alpha", "1.2.0", "1.7.10", "");
        jar(game, "beta.jar", "beta", "0.5", "1.7.10", "required-after:alpha@[1.0,)");

        LegacyRuntimeService.Report report = new LegacyRuntimeService().inspect(game);

        assertEquals(LegacyRuntimeService.State.DISCOVERED, report.state());
        assertEquals(List.of("alpha", "beta"),
                report.archives().stream().map(archive -> archive.mods().get(0).id()).toList());
        assertEquals(List.of("1.2.0", "0.5"),
                report.archives().stream().map(archive -> archive.mods().get(0).version()).toList());
        assertEquals(List.of(), report.diagnostics());
        String json = Files.readString(game.resolve("logs/mfcl/legacy-1.7.10.json"));
        // The written report must carry the state and each archive's sha256.
        assertTrue(json.contains("\"DISCOVERED\"") && json.contains(report.archives().get(1).sha256()), json);
    }

    @Test
    void reportsEachBrokenRuleAsADependencyError() throws IOException {
        // Each directory breaks exactly one rule, so each must yield exactly one error code: alpha
        // absent here.
        Path missing = temp.resolve("missing");
        jar(missing, "beta.jar", "beta", "1", "1.7.10", "required-after:alpha");
        Path version = temp.resolve("version");
        // 0.9 is below beta's [1.0,) range.
        jar(version, "alpha.jar", "alpha", "0.9", "1.7.10", "");
        jar(version, "beta.jar", "beta", "1", "1.7.10", "required-after:alpha@[1.0,)");
        Path duplicate = temp.resolve("duplicate");
        // Two jars declare the same modid.
        jar(duplicate, "a.jar", "same", "1", "1.7.10", "");
        jar(duplicate, "b.jar", "same", "2", "1.7.10", "");
        Path minecraft = temp.resolve("minecraft");
        // The mcmod.info names 1.6.4, not 1.7.10.
        jar(minecraft, "old.jar", "old", "1", "1.6.4", "");
        Path notZip = temp.resolve("notzip");
        Files.createDirectories(notZip.resolve("mods/1.7.10"));
        // Plain text under a .jar name, so it cannot be opened as a zip.
        Files.writeString(notZip.resolve("mods/1.7.10/broken.jar"), "not a zip");

        assertEquals(List.of("MISSING_MOD_DEPENDENCY"), errors(missing));
        assertEquals(List.of("DEPENDENCY_VERSION"), errors(version));
        assertEquals(List.of("DUPLICATE_MOD_ID"), errors(duplicate));
        assertEquals(List.of("WRONG_MINECRAFT_VERSION"), errors(minecraft));
        assertEquals(List.of("INVALID_ARCHIVE"), errors(notZip));
    }

    @Test
    void startBootsTheSampleModInTheLegacyRuntime() throws Exception {
        Path game = sampleGame(temp.resolve("boot"), "sample-legacy-mod-1.0.0.jar");
        LegacyRuntimeService service = new LegacyRuntimeService();

        LegacyRuntimeService.Report report = service.start(game, RUNTIME, null);

        // The runtime is closed by try-with-resources even when an assertion fails.
        try (var runtime = service.runtime()) {
            assertEquals(LegacyRuntimeService.State.CLIENT_DATA_AVAILABLE, report.state(), report.diagnostics().toString());
            assertTrue(report.legacyFmlStarted());
            assertEquals("1.0.0", service.loadedModVersions().get("mfclsample"));
            assertTrue(service.loadedModIds().contains("mfclsample"));
            assertTrue(runtime.services().items().registrySummary().toString().contains("mfclsample"));
            assertTrue(Files.readString(game.resolve("logs/mfcl/runtime-1.7.10.json")).contains("\"AVAILABLE\""));
        }
    }

    @Test
    void startWithoutThePreparedMinecraftJarFails() throws IOException {
        Path game = sampleGame(temp.resolve("noruntime"), "sample-legacy-mod-1.0.0.jar");
        LegacyRuntimeService service = new LegacyRuntimeService();

        // An empty directory stands in for a runtime without minecraft-forge-1.7.10-srg.jar. That
        // must give RUNTIME_FAILED and no runtime.
        LegacyRuntimeService.Report report = service.start(game, Files.createDirectories(temp.resolve("empty")), null);

        assertEquals(LegacyRuntimeService.State.RUNTIME_FAILED, report.state());
        assertEquals(null, service.runtime());
        assertTrue(report.diagnostics().stream().anyMatch(diagnostic -> diagnostic.error()
                && diagnostic.message().contains("minecraft-forge-1.7.10-srg.jar")), report.diagnostics().toString());
    }

    /** The runtime directory and sample mod jars that the reactor builds before this module. */
    public static final Path RUNTIME = Path.of("../stubs/minecraft-forge-1.7.10/target/runtime").toAbsolutePath().normalize();

    /**
     * Copies prebuilt sample jars, resolved against the module directory, into mods/1.7.10.
     * Files.copy throws if a jar is not built or already exists in the game.
     */
    public static Path sampleGame(Path game, String... jars) throws IOException {
        Files.createDirectories(game.resolve("mods/1.7.10"));
        for (String jar : jars) {
            Files.copy(Path.of("../tests/sample-legacy-mod/target", jar), game.resolve("mods/1.7.10").resolve(jar));
        }
        return game;
    }

    /**
     * Every broken rule, an unreadable archive included, must leave the state at
     * DEPENDENCY_ERRORS. Only error codes are returned; non-error diagnostics are dropped.
     */
    private static List<String> errors(Path game) {
        LegacyRuntimeService.Report report = new LegacyRuntimeService().inspect(game);
        assertEquals(LegacyRuntimeService.State.DEPENDENCY_ERRORS, report.state());
        return report.diagnostics().stream().filter(LegacyDiagnostic::error).map(LegacyDiagnostic::code).toList();
    }

    /** Writes a Forge 1.7.10 mod jar: one {@code @Mod} class and an {@code mcmod.info}. */
    static Path jar(Path game, String file, String id, String version, String minecraft, String dependencies)
            throws IOException {
        Path target = game.resolve("mods/1.7.10").resolve(file);
        Files.createDirectories(target.getParent());
        // The class name comes from the file and the capitalised id: "beta.jar" with "beta" gives
        // sample/beta/Beta. An empty id throws here.
        String owner = "sample/" + file.replace(".jar", "") + "/" + Character.toUpperCase(id.charAt(0)) + id.substring(1);
        // Flags 0 compute no frames or max stack sizes. That is enough only because the class has
        // no methods.
        ClassWriter writer = new ClassWriter(0);
        writer.visit(Opcodes.V1_6, Opcodes.ACC_PUBLIC, owner, null, "java/lang/Object", null);
        // The annotation is written as runtime-visible, so it lands in RuntimeVisibleAnnotations
        // with the @Mod descriptor.
        AnnotationVisitor mod = writer.visitAnnotation("Lcpw/mods/fml/common/Mod;", true);
        mod.visit("modid", id);
        mod.visit("version", version);
        mod.visit("dependencies", dependencies);
        mod.visitEnd();
        writer.visitEnd();
        // The JSON is concatenated without escaping, so ids and versions must not contain quotes
        // or backslashes.
        String info = "[{\"modid\":\"" + id + "\",\"name\":\"" + id + "\",\"version\":\"" + version
                + "\",\"mcversion\":\"" + minecraft + "\"}]";
        // Resources close in reverse: the jar stream writes its central directory before the file
        // stream closes. No manifest is written.
        try (OutputStream out = Files.newOutputStream(target); JarOutputStream jar = new JarOutputStream(out)) {
            jar.putNextEntry(new JarEntry(owner + ".class"));
            jar.write(writer.toByteArray());
            jar.putNextEntry(new JarEntry("mcmod.info"));
            jar.write(info.getBytes(StandardCharsets.UTF_8));
        }
        return target;
    }
}

package github.com.gengyoubo.mfcl.bridge;

import static org.junit.jupiter.api.Assertions.assertEquals;

import github.com.gengyoubo.mfcl.legacy.LegacyRuntimeServiceTest;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LegacyClientResourcesTest {
    @TempDir
    Path temp;

    @Test
    void aClassesFolderOnTheLegacyClassPathIsPassedOverAndTheArchivesWithAssetsArePacks() throws Exception {
        List<URL> urls = new ArrayList<>();
        try (Stream<Path> jars = Files.list(LegacyRuntimeServiceTest.RUNTIME)) {
            for (Path jar : jars.sorted().toList()) urls.add(jar.toUri().toURL());
        }
        // A directory that holds an assets folder: it must be passed over, not counted as a pack.
        urls.add(Files.createDirectories(temp.resolve("classes/assets")).getParent().toUri().toURL());
        urls.add(Path.of("../tests/sample-legacy-mod/target/sample-legacy-mod-1.0.0.jar").toUri().toURL());

        // The parent is null, so only these URLs are seen.
        try (URLClassLoader loader = new URLClassLoader(urls.toArray(URL[]::new), null);
             LegacyClientResources.Context context = LegacyClientResources.create(loader)) {
            // Only archives with assets count. The classes folder adds none.
            assertEquals(2, context.packs().size());
        }
    }
}

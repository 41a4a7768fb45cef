package github.com.gengyoubo.mfcl.legacy.runtime;

import static org.junit.jupiter.api.Assertions.assertTrue;

import github.com.gengyoubo.mfcl.legacy.LegacyRuntimeServiceTest;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LegacyCoremodProbeTest {
    @Test
    void completesTheCorePluginHandshake(@TempDir Path temp) throws Exception {
        Path game = LegacyRuntimeServiceTest.sampleGame(temp, "sample-legacy-mod-1.0.0-coremod.jar");
        // The probe reports on System.out. The stream is swapped for a buffer and put back in
        // finally, so a failing probe cannot leave later tests printing into it.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            LegacyCoremodProbe.main(new String[] {game.toString(), LegacyRuntimeServiceTest.RUNTIME.toString(), "mfclsamplecore"});
        } finally {
            System.setOut(out);
        }
        String result = printed.toString();
        assertTrue(result.contains("MFCL_COREMOD_RESULT=") && result.contains("\"stage\":\"CORE_PLUGIN_HANDSHAKE\"")
                && result.contains("\"systemClassLoaderUnchanged\":true"), result);
    }
}

package github.com.gengyoubo.mfcl.host;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import github.com.gengyoubo.mfcl.legacy.LegacyRuntimeServiceTest;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A legacy item that keeps its data in its stack's tag, used again after a save and a restart of the host. */
class StackTagTest {
    @TempDir
    Path temp;

    @Test
    void aLegacyItemsStackTagGoesOnAfterSaveAndRestart() throws Exception {
        Path game = LegacyRuntimeServiceTest.sampleGame(temp.resolve("game"), "sample-legacy-mod-1.0.0.jar");
        // The "save" before the host exits is what writes the count of 2 into the stack's tag.
        String first = PlayerActionsTest.host(game, "hold mfclsample:tally", "useitem", "useitem", "save");
        assertTrue(first.contains("Sample: Steve used the tally 2 time(s)"), first);

        String second = PlayerActionsTest.host(game, "useitem");

        // A 3 is possible only if the second host read the saved 2 back from the tag.
        assertTrue(second.contains("Sample: Steve used the tally 3 time(s)"), second);
        assertFalse(second.contains("ERROR"), second);
    }
}

package github.com.gengyoubo.mfcl.host;

import static org.junit.jupiter.api.Assertions.assertTrue;

import github.com.gengyoubo.mfcl.legacy.LegacyRuntimeServiceTest;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The integrated client of the host example drawing the sample legacy mod's blocks and items, as Minecraft calls MFCL. */
class LegacyRenderingTest {
    /**
     * The directory is shared, and each test keeps to its own subdirectory.
     */
    @TempDir
    static Path temp;

    @Test
    void aCustomRenderTypeBlockIsBakedFromItsLegacyRendererATileRendererDrawsAndAnOrdinaryBlockKeepsItsModel() throws Exception {
        Path game = LegacyRuntimeServiceTest.sampleGame(temp.resolve("blocks"), "sample-legacy-mod-1.0.0.jar");

        // The host runs as a separate client process, and its whole output is returned for
        // matching.
        String output = PlayerActionsTest.host(game, List.of("--client"), "hold mfclsample:frame", "place 1 64 0", "render 1 64 0",
                "hold mfclsample:lamp", "place 2 64 0", "render 2 64 0", "hold mfclsample:ore", "place 3 64 0", "render 3 64 0");

        // The texture name after legacy/ can vary, so a regex is used. (?s) lets .* cross the
        // output's newlines.
        assertTrue(output.matches("(?s).*Host: render Block\\{mfclsample:frame}\\{legacy_meta=0} LegacyBlockModel \\[cutout 6 quads \\[mfcl:block/legacy/\\w+]].*"), output);
        // The lamp's model is empty, and its block entity renderer draws the 4 vertices instead.
        assertTrue(output.contains("Host: render Block{mfclsample:lamp}{legacy_meta=0} LegacyBlockModel []; block entity 4 vertices"), output);
        // A block with an ordinary render type keeps a plain model.
        assertTrue(output.contains("Host: render Block{mfclsample:ore}{legacy_meta=0} PlainModel [solid 6 quads [minecraft:item/barrier]]"), output);
    }

    @Test
    void aLegacyItemRendererDrawsTheItemInTheGuiAndTheHandAndALegacyItemTintFollowsItsMetadata() throws Exception {
        Path game = LegacyRuntimeServiceTest.sampleGame(temp.resolve("items"), "sample-legacy-mod-1.0.0.jar");

        String output = PlayerActionsTest.host(game, List.of("--client"), "render mfclsample:wand gui", "render mfclsample:wand hand",
                "render mfclsample:paint gui 0", "render mfclsample:paint gui 2");

        // The same item draws 4 vertices in the GUI and 8 in the hand.
        assertTrue(output.contains("Host: render 1 mfclsample:wand (metadata 0) GUI: 4 vertices, tint #FFFFFF"), output);
        assertTrue(output.contains("Host: render 1 mfclsample:wand (metadata 0) FIRST_PERSON_RIGHT_HAND: 8 vertices, tint #FFFFFF"), output);
        // The tint changes with metadata alone: 0 and 2 give different colours.
        assertTrue(output.contains("Host: render 1 mfclsample:paint (metadata 0) GUI: no custom renderer (the stand-in has no item models), tint #CC3333"), output);
        assertTrue(output.contains("Host: render 1 mfclsample:paint (metadata 2) GUI: no custom renderer (the stand-in has no item models), tint #3333CC"), output);
    }
}

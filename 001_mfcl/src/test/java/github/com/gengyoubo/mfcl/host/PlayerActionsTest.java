package github.com.gengyoubo.mfcl.host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import github.com.gengyoubo.mfcl.legacy.LegacyRuntimeServiceTest;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraftforge.api.distmarker.Dist;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The player of the host example acting on the sample legacy mod's blocks and items, as Minecraft calls MFCL. */
class PlayerActionsTest {
    /**
     * start() builds one shared player on a dedicated server. The tests that call host() each use
     * their own subdirectory and process instead.
     */
    @TempDir
    static Path temp;
    private static HostPlayer player;

    @BeforeAll
    static void start() throws Exception {
        Path game = LegacyRuntimeServiceTest.sampleGame(temp.resolve("game"), "sample-legacy-mod-1.0.0.jar");
        System.setProperty("mfcl.legacyRuntimeDir", LegacyRuntimeServiceTest.RUNTIME.toString());
        player = HostPlayer.join(ForgeHost.start(game, Dist.DEDICATED_SERVER), "Steve");
    }

    @Test
    void aLegacyItemIsRightClickedUsedOverTicksAndReleased() {
        player.act("hold mfclsample:gear");
        // Right-clicking starts a 20-tick use, so 6 ticks leave 14.
        assertEquals("Host: useitem CONSUME, holding 1 mfclsample:gear, using for 20 ticks", player.act("useitem"));
        assertEquals("Host: ticked 6, using for 14 more ticks", player.act("tick 6"));
        assertEquals("Host: release done, holding 1 mfclsample:gear", player.act("release"));
        // A second release finds nothing in use and keeps the held stack as it is.
        assertEquals("Host: release nothing in use, holding 1 mfclsample:gear", player.act("release"));
    }

    @Test
    void aPlacedLegacyBlockKeepsItsMetadataAndBreaksIntoItsLegacyDrops() {
        // Two are held, so placing one leaves 1.
        player.act("hold mfclsample:ore 2");
        assertEquals("Host: place CONSUME -> Block{mfclsample:ore}{legacy_meta=0}, holding 1 mfclsample:ore", player.act("place 5 64 5"));
        // The ore drops its legacy drop, a gear, and the block turns to air.
        assertEquals("Host: break Block{mfclsample:ore}{legacy_meta=0} -> drops [1 mfclsample:gear]", player.act("break 5 64 5"));
        assertEquals("Host: Block{minecraft:air}{}", player.act("look 5 64 5"));
    }

    @Test
    void legacyCraftingAndSmeltingGiveTheirOutputsAndAWrongGridNothing() {
        String g = "mfclsample:gear ";
        // The grid is read row by row: eight gears around a central ore make a counter.
        assertTrue(player.act("craft " + g + g + g + g + "mfclsample:ore " + g + g + g + g).endsWith(" -> 1 mfclsample:counter"));
        // "-" marks an empty slot.
        assertTrue(player.act("craft mfclsample:ore - mfclsample:ore").endsWith(" -> 2 mfclsample:gear"));
        // An unmatched grid yields 0 air rather than failing.
        assertEquals("Host: craft no recipe -> 0 minecraft:air", player.act("craft " + g + g + g + g + g + g + g + g + g));
        assertTrue(player.act("smelt mfclsample:ore").endsWith(" -> 1 mfclsample:gear"));
        assertEquals("Host: smelt no recipe -> 0 minecraft:air", player.act("smelt mfclsample:gear"));
        // This looks the smelting up in the host's own recipe manager, not the legacy furnace.
        ItemStack ore = new ItemStack(BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation("mfclsample:ore")));
        assertEquals(0.5F, player.player().m_9236_().m_7465_().m_44015_(RecipeType.f_44108_, new SimpleContainer(ore),
                player.player().m_9236_()).orElseThrow().m_43750_()); // the experience the legacy mod gave its smelting
    }

    @Test
    void aLegacyModsBiomeChangeIsSavedWithItsChunkAndKeptAfterRestart() throws Exception {
        Path game = LegacyRuntimeServiceTest.sampleGame(temp.resolve("biome"), "sample-legacy-mod-1.0.0.jar");
        Files.copy(Path.of("../stubs/thaumcraft-4/target/thaumcraft-4-stub-1.0.0.jar"), game.resolve("mods/1.7.10/thaumcraft.jar"));
        // The biome is changed and saved in one process. Only the saved chunk can bring Magical
        // Forest into the second one.
        host(game, "hold thaumcraft:block_biome_shift", "place 9 64 9", "use 9 64 9", "save");

        String second = host(game, "hold mfclsample:counter", "place 9 65 9", "use 9 65 9");

        assertTrue(second.contains("Sample: Steve clicked the counter to 1 after 0 updates in Magical Forest"), second);
    }

    @Test
    void aLegacyBlockCountsItsUsesAndTicksAndKeepsThemAfterSaveAndRestart() throws Exception {
        Path game = LegacyRuntimeServiceTest.sampleGame(temp.resolve("restart"), "sample-legacy-mod-1.0.0.jar");
        // The first use reports 1 after 0 updates. After tick 3 the second reports 2 after 3.
        String first = host(game, "hold mfclsample:counter", "place 0 64 0", "use 0 64 0", "tick 3", "use 0 64 0", "save");
        assertTrue(first.contains("Sample: Steve clicked the counter to 1 after 0 updates in Plains"), first);
        assertTrue(first.contains("Sample: Steve clicked the counter to 2 after 3 updates in Plains"), first);

        // The count resumes at 3 and the updates stay at 3, so both came back from the save.
        String second = host(game, "look 0 64 0", "use 0 64 0");

        // The host block entity data carries the legacy block key.
        assertTrue(second.contains("Host: Block{mfclsample:counter}{legacy_meta=0} {") && second.contains("mfcl_legacy_block:\"mfclsample:counter\""), second);
        assertTrue(second.contains("Sample: Steve clicked the counter to 3 after 3 updates in Plains"), second);
    }

    @Test
    void aLegacyBlockPlaysItsSoundAndItsScheduledTickRunsAfterItsDelayAndSeesTheHostsPlayersAndBlocks() throws Exception {
        Path game = LegacyRuntimeServiceTest.sampleGame(temp.resolve("schedule"), "sample-legacy-mod-1.0.0.jar");

        // The ore placed above at 2 65 0 is what turns "air above" false on the second scheduled
        // tick.
        String output = host(game, "hold mfclsample:counter", "place 2 64 0", "use 2 64 0", "tick 4", "tick 1",
                "hold mfclsample:ore", "place 2 65 0", "use 2 64 0", "tick 5");

        // The sound is played at the centre of block 2 64 0.
        assertTrue(output.contains("Host: sound minecraft:block.lever.click at 2.5 64.5 0.5"), output);
        // The tick fires during the fifth tick, between the outputs of tick 4 and tick 1, so the
        // delay is 5 ticks.
        assertTrue(output.contains("Host: ticked 4\nSample: the counter ticked at 5 with 1 player(s) near and air above true\nHost: ticked 1"), output);
        assertTrue(output.contains("Sample: the counter ticked at 10 with 1 player(s) near and air above false"), output);
    }

    @Test
    void aLegacyGuiBlockOpensItsMenuWhoseStacksStayAfterCloseSaveAndRestart() throws Exception {
        Path game = LegacyRuntimeServiceTest.sampleGame(temp.resolve("menu"), "sample-legacy-mod-1.0.0.jar");
        // The 5 held gears start in slot 36. Clicking 36 and then 0 moves them to box slot 0,
        // which must survive close, save and a new process.
        String first = host(game, "hold mfclsample:box", "place 1 64 0", "hold mfclsample:gear 5", "use 1 64 0", "click 36", "click 0", "close", "save");
        assertTrue(first.contains("Host: menu LegacyDeviceMenu [36=5 mfclsample:gear], carried 0 minecraft:air"), first);
        assertTrue(first.contains("Host: menu LegacyDeviceMenu [0=5 mfclsample:gear], carried 0 minecraft:air"), first);

        String second = host(game, "use 1 64 0");

        assertTrue(second.contains("Host: menu LegacyDeviceMenu [0=5 mfclsample:gear], carried 0 minecraft:air"), second);
    }

    @Test
    void aLegacyMenuMovesStacksByShiftClickDropsOutsideIgnoresClicksOnceClosedAndItsBlockDropsItsStacks() {
        player.act("hold mfclsample:box");
        player.act("place -2 64 0");
        player.act("hold mfclsample:gear 4");
        player.act("use -2 64 0");
        // A shift-click on 36 sends all 4 gears straight to slot 0.
        assertEquals("Host: menu LegacyDeviceMenu [0=4 mfclsample:gear], carried 0 minecraft:air", player.act("click 36 0 shift"));
        assertEquals("Host: menu LegacyDeviceMenu [], carried 4 mfclsample:gear", player.act("click 0"));
        // Slot -999 with button 1 drops one carried gear outside the menu, so 4 become 3.
        assertEquals("Host: menu LegacyDeviceMenu [], carried 3 mfclsample:gear", player.act("click -999 1"));
        assertEquals("Host: menu LegacyDeviceMenu [0=3 mfclsample:gear], carried 0 minecraft:air", player.act("click 0"));
        assertEquals("Host: menu closed, inventory []", player.act("close"));
        assertEquals("Host: no menu open", player.act("click 0"));
        assertEquals("Host: no menu open", player.act("close"));
        // Breaking the box drops the box and the 3 gears it holds.
        assertEquals("Host: break Block{mfclsample:box}{legacy_meta=0} -> drops [1 mfclsample:box, 3 mfclsample:gear]", player.act("break -2 64 0"));
    }

    @Test
    void onTheIntegratedClientTheLegacyScreenFollowsTheServersTicksMovesStacksByMousePressesRunsItsButtonAndALegacyItemOpensItsOwnScreen() throws Exception {
        Path game = LegacyRuntimeServiceTest.sampleGame(temp.resolve("client"), "sample-legacy-mod-1.0.0.jar");

        // The mouse coordinates are in the 427x240 screen. There the 176x132 box screen sits at
        // (427 - 176) / 2 = 125 and (240 - 132) / 2 = 54, both rounded down.
        String output = host(game, List.of("--client"), "hold mfclsample:box", "place 1 64 0", "hold mfclsample:gear 5",
                "use 1 64 0", "mouse 140 170", "mouse 134 73", "tick", "tick 3", "mouse 200 100 1", "mouse 260 60", "tick", "close",
                "hold mfclsample:note", "useitem", "mouse 213 125", "key escape");

        assertTrue(output.contains("Sample: box screen laid out at 125 54 in 427x240"), output);
        assertTrue(output.contains("Host: screen LegacyDeviceScreen showing mfcl.sample.BoxBlock$Screen 176x132"), output);
        assertTrue(output.contains("Sample: box screen shows slot 0 holding 5\nHost: ticked 1\nSample: box screen shows slot 0 holding 4\nHost: ticked 3"), output);
        assertTrue(output.contains("Sample: box screen pressed at 200 100 with button 1"), output);
        assertTrue(output.contains("Sample: box screen button 0 pressed"), output);
        assertTrue(output.contains("Sample: client sees box slot 0 holding 0\nSample: box screen shows slot 0 holding 0"), output);
        assertTrue(output.contains("Sample: box screen closed"), output);
        // The note opens on the client before the server handles the use, and the use returns
        // PASS.
        assertTrue(output.contains("Sample: Steve reads the note on the client\nSample: note screen laid out in 427x240\nSample: Steve reads the note on the server\n"
                + "Host: useitem PASS, holding 1 mfclsample:note\nHost: screen HostedScreen showing mfcl.sample.NoteItem$Screen 427x240"), output);
        assertTrue(output.contains("Sample: note screen button 7 pressed"), output);
        assertTrue(output.contains("Sample: note screen closed\nHost: key escape on HostedScreen\n"), output);
        // The output merges stderr, so any error log line fails the test.
        assertFalse(output.contains("ERROR"), output);
    }

    @Test
    void onTheIntegratedClientARenderedFrameDrawsTheLegacyScreensTextureTitleButtonSlotItemsAndHoveredTooltip() throws Exception {
        Path game = LegacyRuntimeServiceTest.sampleGame(temp.resolve("render"), "sample-legacy-mod-1.0.0.jar");

        String output = host(game, List.of("--client"), "hold mfclsample:box", "place 1 64 0", "hold mfclsample:gear 5",
                "use 1 64 0", "click 36", "click 0", "tick", "render 140 80", "close", "hold mfclsample:note", "useitem", "render");

        // The box texture spans 125 54 to 301 186, 176x132 from the laid-out origin.
        assertTrue(output.contains("Host: render LegacyDeviceScreen\n  texture minecraft:dynamic/mfcl/legacy_gui_1 at 125 54 to 301 186\n"
                + "  texture minecraft:dynamic/mfcl/legacy_gui_2 at 251 58 to 273 70\n  texture minecraft:dynamic/mfcl/legacy_gui_2 at 273 58 to 295 70\n"
                + "  text \"Empty\" at 271 60\n  item [Sample Gear] at 133 72\n  fill 133 72 to 149 88 color 80ffffff\n  text \"Sample Box\" at 133 60\n"
                + "  fill 149 65 to 193 91 color f0100010\n  text \"Sample Gear\" at 152 68\n  text \"Wind it up, then let go\" at 152 80\n"), output);
        assertTrue(output.contains("Host: render HostedScreen\n  text \"A note for Steve\" at 201 100\n"
                + "  texture minecraft:dynamic/mfcl/legacy_gui_2 at 163 120 to 213 140\n"), output);
        assertFalse(output.contains("ERROR"), output);
    }

    /** Runs the host example's main in its own process, as the README does, with {@code lines} as standard input. */
    static String host(Path game, String... lines) throws IOException, InterruptedException {
        return host(game, List.of(), lines);
    }

    /**
     * This uses the same java and classpath as the tests. The runtime directory goes in as -D
     * because a new process does not inherit System properties.
     */
    static String host(Path game, List<String> flags, String... lines) throws IOException, InterruptedException {
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Dmfcl.legacyRuntimeDir=" + LegacyRuntimeServiceTest.RUNTIME, "-cp", System.getProperty("java.class.path"),
                ForgeHost.class.getName(), game.toString(), "Steve"));
        // Flags such as --client follow the game directory and the player name.
        command.addAll(flags);
        // stderr is merged into stdout so the output checks see both.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Every line, the last included, ends in a newline so each one reaches the host as a whole
        // command.
        process.getOutputStream().write(String.join("\n", List.of(lines)).concat("\n").getBytes(StandardCharsets.UTF_8));
        // Closing stdin ends the input, which lets the host finish.
        process.getOutputStream().close();
        // Reading all output before waitFor keeps the child from blocking on a full pipe.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // A nonzero exit fails the test with the whole output as its message.
        assertEquals(0, process.waitFor(), output);
        return output;
    }
}

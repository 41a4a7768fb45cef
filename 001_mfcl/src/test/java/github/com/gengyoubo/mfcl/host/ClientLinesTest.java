package github.com.gengyoubo.mfcl.host;

import static org.junit.jupiter.api.Assertions.assertEquals;

import github.com.gengyoubo.mfcl.legacy.LegacyRuntimeServiceTest;

import java.nio.file.Path;

import net.minecraftforge.api.distmarker.Dist;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** What the integrated client of the host example shows a player of the sample legacy mod. */
class ClientLinesTest {
    /**
     * The directory and the player are static and made once in start(), so every test shares one
     * game. What one test changes can reach the next.
     */
    @TempDir
    static Path temp;
    private static HostPlayer player;

    @BeforeAll
    static void start() throws Exception {
        Path game = LegacyRuntimeServiceTest.sampleGame(temp.resolve("game"), "sample-legacy-mod-1.0.0.jar");
        System.setProperty("mfcl.legacyRuntimeDir", LegacyRuntimeServiceTest.RUNTIME.toString());
        player = HostPlayer.join(ForgeHost.start(game, Dist.CLIENT), "Alex");
    }

    @Test
    void theTitleScreenCountsTheLegacyModsBesideTheModernOnes() {
        // The counts are the host's own mod on 1.20.1 and the sample mod on 1.7.10.
        assertEquals("Host: title [2 mods loaded (1.20.1: 1, 1.7.10: 1), Forge 47, Minecraft 1.20.1]", player.act("title"));
    }

    @Test
    void theModListHoldsTheLegacyModsFindsThemBySearchAndShowsTheirDetails() {
        assertEquals("Host: mods LegacyModListScreen [ModernForgeConnectLoader 1.0.0, MFCL Sample 1.0.0]", player.act("mods"));
        // Search text keeps only the mods whose entries match.
        assertEquals("Host: mods LegacyModListScreen [MFCL Sample 1.0.0]", player.act("mods sample"));
        assertEquals("Host: mod details [MFCL Sample, Version: 1.0.0, Minecraft: 1.7.10, Mod ID: mfclsample, Status: Loaded, "
                + "Loaded by MFCL from mods/1.7.10, File: sample-legacy-mod-1.0.0.jar]", player.act("mods select mfclsample"));
    }

    @Test
    void aLegacyTooltipFollowsTheGameLanguage() {
        // The advanced tooltip also shows the numeric id and metadata and a version line with the
        // registry key.
        assertEquals("Host: tooltip [Sample Gear (#4096/0), Wind it up, then let go, 1.7.10 · mfclsample:gear @ 0]", player.act("tooltip mfclsample:gear advanced"));
        player.act("language zh_cn");
        assertEquals("Host: tooltip [示例齿轮, 上紧发条后松开]", player.act("tooltip mfclsample:gear"));
        // This restores English for the other tests sharing this player, since JUnit does not fix
        // their order.
        player.act("language en_us");
    }

    @Test
    void theLegacyTabShowsItsIconAndItemsInTheLegacyOrderAndTheRestGoToMfclsTab() {
        // The legacy tab keeps the mod's own order. Items without a tab go to the second tab,
        // listed here in name order.
        assertEquals("Host: tabs MFCL Sample (icon Sample Gear) [Sample Gear, Sample Copper Ore, Sample Tin Ore, Sample Silver Ore, "
                + "Sample Lead Ore] | Other 1.7.10 items (icon Sample Box) [Sample Box, Sample Counter, Sample Frame, Sample Lamp, Sample Note, Sample Paint, Sample Tally, Sample Wand]", player.act("tabs"));
    }
}
